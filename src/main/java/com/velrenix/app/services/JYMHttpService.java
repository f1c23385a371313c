/*
 * Builds and sends the app's HTTP requests to a fixed set of server paths, one static method per
 * request, each returning nothing and passing the caller's callback to OkHttpUtils. Each request
 * method joins HttpConst.getBaseUrl() with a path constant and puts the request fields into a map.
 * Every method except webcastapi_getcreatewebcast starts from a fresh map made by createParams().
 * It then runs that map through SignHelper.HttpSign, passes the result through
 * EncryptHelper.getSHA256, stores that under "sign" and sends the request. Some requests go out
 * through asyncGet with the map, the rest through asyncPost with a form body made by
 * HttpConst.createFormBody. Three further helpers send nothing and only build links by adding
 * query parameters to a given URL.
 */
package com.velrenix.app.services;

import android.net.Uri;

import com.velrenix.app.encrypt.EncryptHelper;
import com.velrenix.app.http.HttpConst;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.SignHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no state of its own: every member is static, and each request method builds its own
 * parameter map, so calls share no data through this class.
 */
public class JYMHttpService {

    /**
     * Each path is appended as it stands to HttpConst.getBaseUrl() and keeps its leading slash;
     * most sit under /webcastapi, while the user, pay and school calls use their own prefixes.
     */
    private static final String wechat_login = "/userapi/loginwechat";
    private static final String getgiftlist = "/webcastapi/getgiftlist";
    private static final String getwebcastcoursewares = "/webcastapi/getwebcastcoursewares";
    private static final String getcreatewebcast = "/webcastapi/createwebcast";
    private static final String getwaitwebcastteacher = "/webcastapi/getwaitwebcastteacher";
    private static final String getwebcastsee = "/webcastapi/getwebcastsee";
    private static final String getsearchwebcast = "/webcastapi/getsearchwebcast";
    private static final String getwebcastdetail = "/webcastapi/getwebcastdetail";
    private static final String getcoursewarelist = "/webcastapi/getcoursewarelist";
    private static final String getmateriallist = "/webcastapi/getmateriallist";
    private static final String getindex = "/webcastapi/getindex";
    private static final String getmyinfo = "/userapi/getmyinfo";
    private static final String getconnectmiclist = "/webcastapi/getconnectmiclist";
    private static final String getwebcastmaxnum = "/webcastapi/getwebcastmaxnum";
    private static final String startedatwebcast = "/webcastapi/startedatwebcast";
    private static final String finishedatwebcast = "/webcastapi/finishedatwebcast";
    private static final String setconnectmicstatus = "/webcastapi/setconnectmicstatus";
    private static final String requestconnectmic = "/webcastapi/requestconnectmic";
    private static final String disposeconnectmic = "/webcastapi/disposeconnectmic";
    private static final String getattestationstatus = "/userapi/getattestationstatus";
    /**
     * Unlike the other paths, this one has no API prefix, so it is joined straight onto the base
     * URL.
     */
    private static final String refresh_token = "/refreshaccesstoken";
    private static final String getandroidtoken = "/webcastapi/getandroidtoken";
    private static final String payapi_payment = "/payapi/payment";
    private static final String verifyintowebcaststudent = "/webcastapi/verifyintowebcaststudent";
    private static final String payapi_payreward = "/payapi/payreward";
    private static final String payapi_getorder = "/payapi/getorder";
    private static final String commentinsert = "/webcastapi/commentinsert";
    private static final String schoolapi_getschoollist = "/schoolapi/getschoollist";
    private static final String schoolapi_getschooldetail = "/schoolapi/getschooldetail";
    private static final String schoolapi_getcitylist = "/schoolapi/getcitylist";

    /**
     * Returns a new, empty HashMap on every call, so no request inherits fields from another.
     * HashMap also accepts null values, which the methods below store as given when they receive a
     * null argument.
     */
    public static Map<String, String> createParams() {
        return new HashMap<>();
    }


    public static void webcastapi_getwebcastcoursewares(String id, final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + getwebcastcoursewares;
        Map<String, String> params = createParams();
        params.put("webcast_id",id);
        // Signing runs over the fields alone, before "sign" is added, so the sign never covers
        // itself; a field put after this step would be sent but not signed.
        String signstr = SignHelper.HttpSign(params);
        // The stored sign is the HttpSign result passed through getSHA256; every request method
        // below repeats this same two-step order.
        params.put("sign", EncryptHelper.getSHA256(signstr));

        // A GET: the map, now including "sign", is handed to asyncGet together with the proxy
        // header and back.
        OkHttpUtils.getInstance().asyncGet(url,HttpConst.createProxyHttpHeader(), params, back);

    }


    /**
     * No fields are put before signing, so the map that is sent holds only "sign".
     */
    public static void refresh_token(final OkHttpUtils.HttpCallBack back) {

        String url = HttpConst.getBaseUrl() + refresh_token;
        Map<String, String> params = createParams();
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);

    }

    /**
     * Callers must catch or declare both checked exceptions because of this throws clause, even
     * though userapi_getattestationstatus makes the same calls without one.
     */
    public static void webcastapi_getindex(final OkHttpUtils.HttpCallBack back) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String url = HttpConst.getBaseUrl() + getindex;
        Map<String, String> params = createParams();
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);

    }

    /**
     * This is the same field-less signed GET as webcastapi_getindex; only the path differs.
     */
    public static void userapi_getmyinfo(final OkHttpUtils.HttpCallBack back) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String url = HttpConst.getBaseUrl() + getmyinfo;
        Map<String, String> params = createParams();
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);

    }

    public static void userapi_getattestationstatus(final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + getattestationstatus;
        Map<String, String> params = createParams();
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);

    }


    /**
     * keyword is sent under "condition". p and page_size become decimal strings by joining to "",
     * so p = 2 and page_size = 20 give page "2" and pagesize "20".
     */
    public static void webcastapi_getsearchwebcast(String keyword, int p, int page_size, final OkHttpUtils.HttpCallBack back) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String url = HttpConst.getBaseUrl() + getsearchwebcast;
        Map<String, String> params = createParams();
        params.put("condition", keyword);
        params.put("page", "" + p);
        params.put("pagesize", "" + page_size);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url,HttpConst.createProxyHttpHeader(), params, back);
    }


    /**
     * Unlike the other request methods, this one signs the caller's own map in place, so after the
     * call that map also holds the new "sign" entry.
     */
    public static void webcastapi_getcreatewebcast(Map<String, String> params, final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + getcreatewebcast;
        // The caller's map is reused on a retry: the sign of the earlier attempt must not be signed.
        params.remove("sign");
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        // Sent as a POST whose form body is built from the signed map, so "sign" travels with the
        // other fields.
        OkHttpUtils.getInstance().asyncPost(url, HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);
    }

    /**
     * A field-less signed GET like webcastapi_getindex.
     */
    public static void webcastapi_getwaitwebcastteacher(final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + getwaitwebcastteacher;
        Map<String, String> params = createParams();
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url,HttpConst.createProxyHttpHeader(), params, back);
    }


    /**
     * Builds a link by adding six query parameters to url in a fixed order. Uri.Builder
     * percent-encodes each key and value, and any query already on url stays in front of them.
     */
    public static String ecodeUrl(String url, String status, String cover, String title, String livestarttime, String discussid) {

        // time gets a fixed label and a space in front of livestarttime, and from is always
        // "singlemessage"; the other four values go in as given before encoding.
        Uri.Builder uri_builder = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("status", status)
                .appendQueryParameter("cover", cover)
                .appendQueryParameter("title", title)
                .appendQueryParameter("time", "直播时间 " + livestarttime)
                .appendQueryParameter("roomid", discussid)
                .appendQueryParameter("from","singlemessage");
        // replaceAll takes a regex, but "%3A" has no special characters, so it turns every encoded
        // colon in the whole URL back into ":". For example, a start time 10:30 that was encoded
        // as 10%3A30 comes back as 10:30; only the uppercase form is matched.
        return uri_builder.build().toString().replaceAll("%3A", ":");
    }

    /**
     * Follows the same steps as ecodeUrl: four values in a fixed order plus from =
     * "singlemessage", with encoded colons restored the same way.
     */
    public static String ecodeUrl_schooldetail(String url, String schoolname, String cover, String address, String schoolid) {

        Uri.Builder uri_builder = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("schoolname", schoolname)
                .appendQueryParameter("cover", cover)
                .appendQueryParameter("address", address)
                .appendQueryParameter("schoolid", schoolid)
                .appendQueryParameter("from","singlemessage");
        return uri_builder.build().toString().replaceAll("%3A", ":");
    }

    /**
     * A general form of the two helpers above: every entry of params becomes a query parameter,
     * encoded by Uri.Builder.
     */
    public static String encodeUrl(String url, HashMap<String, String> params) {
        Uri.Builder uri_builder = Uri.parse(url).buildUpon();
        // HashMap iteration order is not defined, so the parameters may be appended in a different
        // order from the one they were put in; an empty map adds no parameters.
        for (String key : params.keySet()) {
            uri_builder.appendQueryParameter(key, params.get(key));
        }
        // Colons are restored here as in ecodeUrl, so the caller gets the same link form from
        // either helper.
        return uri_builder.build().toString().replaceAll("%3A", ":");
    }


    public static void webcastapi_getwebcastdetail(String webcastId, final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + getwebcastdetail;
        Map<String, String> params = createParams();
        // webcastId goes out under "webcast_id", the key that every per-webcast call in this class
        // uses.
        params.put("webcast_id", webcastId);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);
    }


    /**
     * A field-less signed GET; like webcastapi_getindex, it declares the two checked exceptions
     * that callers must handle.
     */
    public static void webcastapi_getgiftlist(final OkHttpUtils.HttpCallBack back) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        String url = HttpConst.getBaseUrl() + getgiftlist;
        Map<String, String> params = createParams();

        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url,HttpConst.createProxyHttpHeader(), params, back);
    }


    /**
     * The numbers are turned into strings by joining them to "". keyword is put as given, and
     * pageSize is sent under "pagesize".
     */
    public static void webcastapi_getcoursewarelist(int type, int classify,String keyword,int page, int pageSize, final OkHttpUtils.HttpCallBack back) {

        String url = HttpConst.getBaseUrl() + getcoursewarelist;
        Map<String, String> params = createParams();

        // type and classify arrive as ints here, unlike webcastapi_getmateriallist, which takes
        // type as a String and puts it unchanged.
        params.put("type", "" + type);
        params.put("classify", "" + classify);
        params.put("page", ""+page);
        params.put("keyword",keyword);
        params.put("pagesize", ""+pageSize);

        // All five fields are in the map before signing, so each of them is covered by the sign.
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);

    }

    /**
     * type is put as the caller's string, with no conversion or check.
     */
    public static void webcastapi_getmateriallist(String type, final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + getmateriallist;
        Map<String, String> params = createParams();
        params.put("type", type);

        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);
    }


    /**
     * The same single-field signed GET as webcastapi_getwebcastdetail; only the path differs.
     */
    public static void webcastapi_getwebcastsee(String webcastId, final OkHttpUtils.HttpCallBack back) {

        String url = HttpConst.getBaseUrl() + getwebcastsee;
        Map<String, String> params = createParams();
        params.put("webcast_id", webcastId);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);
    }

    /**
     * This is again one signed webcast_id field sent by GET, to the max-number path.
     */
    public static void webcastapi_getwebcastmaxnum(String webcastId, final OkHttpUtils.HttpCallBack back) {

        String url = HttpConst.getBaseUrl() + getwebcastmaxnum;
        Map<String, String> params = createParams();
        params.put("webcast_id", webcastId);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);
    }

    /**
     * Paged like the search, but keyed by webcast: page 1 with pagesize 200 goes out as page "1"
     * and pagesize "200".
     */
    public static void webcastapi_getconnectmiclist(String webcastid, int page, int pagesize, final OkHttpUtils.HttpCallBack back) {

        String url = HttpConst.getBaseUrl() + getconnectmiclist;
        Map<String, String> params = createParams();
        params.put("webcast_id", webcastid);
        params.put("page", ""+page);
        params.put("pagesize",""+pagesize);

        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);
    }

    /**
     * The POST form of this request; webcastapi_startedatwebcast_get sends the same signed field
     * to the same path as a GET.
     */
    public static void webcastapi_startedatwebcast(String webcastId, final OkHttpUtils.HttpCallBack back) {

        String url = HttpConst.getBaseUrl() + startedatwebcast;
        Map<String, String> params = createParams();
        params.put("webcast_id",webcastId);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncPost(url, HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);
    }

    /**
     * The fields and signing are identical to webcastapi_startedatwebcast; only the transport
     * differs, since the map is handed to asyncGet rather than built into a form body.
     */
    public static void webcastapi_startedatwebcast_get(String webcastId, final OkHttpUtils.HttpCallBack back) {

        String url = HttpConst.getBaseUrl() + startedatwebcast;
        Map<String, String> params = createParams();
        params.put("webcast_id",webcastId);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(), params, back);
    }

    /**
     * Posts one signed webcast_id field, in the same way as webcastapi_startedatwebcast, to the
     * finishing path.
     */
    public static void webcastapi_finishedatwebcast(String webcastid, final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + finishedatwebcast;
        Map<String, String> params = createParams();
        params.put("webcast_id", webcastid);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncPost(url, HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);
    }

    public static void webcastapi_setconnectmicstatus(String webcastid, String enable, final OkHttpUtils.HttpCallBack back) {

        String url = HttpConst.getBaseUrl() + setconnectmicstatus;
        Map<String, String> params = createParams();
        params.put("webcast_id", webcastid);
        // enable is put under "status" as a string, not a boolean, so its exact text is up to the
        // caller.
        params.put("status", enable);

        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncPost(url, HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);

    }

    /**
     * Only webcast_id is a field here; no user id is put in the map, unlike
     * webcastapi_disposeconnectmic.
     */
    public static void webcastapi_requestconnectmic(String webcastid, final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + requestconnectmic;
        Map<String, String> params = createParams();
        params.put("webcast_id", webcastid);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncPost(url, HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);
    }

    /**
     * userId goes under "user_id", and type is passed through as given; all three fields are
     * signed together.
     */
    public static void webcastapi_disposeconnectmic(String webcastid, String userId,String type, final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + disposeconnectmic;
        Map<String, String> params = createParams();
        params.put("webcast_id", webcastid);
        params.put("user_id",userId);
        params.put("type",type);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncPost(url, HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);
    }

    /**
     * A POST with type as its only field, signed before the form body is built.
     */
    public static void webcastapi_getandroidtoken(String type, final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + getandroidtoken;
        Map<String, String> params = createParams();
        params.put("type", type);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncPost(url,HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);
    }


    /**
     * price is taken as a string and sent unchanged, so its format is the caller's choice; all
     * four fields are signed together.
     */
    public static void payapi_payment(String type, String webcast_id, String webcast_type, String price, final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + payapi_payment;
        Map<String, String> params = createParams();
        params.put("type", type);
        params.put("webcast_id", webcast_id);
        params.put("webcast_type", webcast_type);
        params.put("price", price);

        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncPost(url, HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);

    }

    /**
     * password is put into the signed field map and sent in the POST form body together with
     * webcast_id.
     */
    public static void webcastapi_verifyintowebcaststudent(String webcastid, String password, final OkHttpUtils.HttpCallBack back) {
        String url = HttpConst.getBaseUrl() + verifyintowebcaststudent;
        Map<String, String> params = createParams();
        params.put("webcast_id", webcastid);
        params.put("password", password);

        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncPost(url, HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);


    }

    /**
     * The whole comment goes under the single key "data" as one string.
     */
    public static void webcastapi_commentinsert(String comment, final OkHttpUtils.HttpCallBack back) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String url = HttpConst.getBaseUrl() + commentinsert;
        Map<String, String> params = createParams();
        params.put("data",comment);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncPost(url, HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);
    }


    /**
     * auth_code is the only field. This method declares the same two checked exceptions as
     * webcastapi_getindex, so callers must handle them.
     */
    public static void wechat_login(String auth_code, final OkHttpUtils.HttpCallBack back) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String url = HttpConst.getBaseUrl() + wechat_login;
        Map<String, String> params = createParams();
        params.put("auth_code", auth_code);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncPost(url, HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);
    }

    /**
     * Posts to the payapi_payreward path; five fields are signed, with giftNum and price kept as
     * strings exactly as the caller gives them.
     */
    public static void payapi_payward(String type, String webcastId, String giftId, String giftNum, String price, final OkHttpUtils.HttpCallBack back) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String url = HttpConst.getBaseUrl() + payapi_payreward;
        Map<String, String> params = createParams();

        params.put("type", type);
        params.put("webcast_id", webcastId);
        params.put("gift_id", giftId);
        params.put("gift_num", giftNum);
        params.put("price", price);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncPost(url,HttpConst.createProxyHttpHeader(), HttpConst.createFormBody(params).build(), back);


    }

    /**
     * A GET to the payapi_getorder path with out_trade_no as its only signed field.
     */
    public static void payapi_getorder_f(String out_trade_no, final OkHttpUtils.HttpCallBack back){
        String url = HttpConst.getBaseUrl() + payapi_getorder;
        Map<String, String> params = createParams();
        params.put("out_trade_no", out_trade_no);

        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));

        OkHttpUtils.getInstance().asyncGet(url, HttpConst.createProxyHttpHeader(),params,back);
    }

    /**
     * radius is sent under the key "radius", and pagesize under "per_page" rather than the
     * "pagesize" key used by the webcast lists. currentpage and pagesize go out as decimal
     * strings.
     */
    public  static void schoolapi_getschoollist(String school_keyword,String city,String longitude,String latitude,String radius,int currentpage,int pagesize,final OkHttpUtils.HttpCallBack back){
        // longitude, latitude and radius arrive as strings and are put unchanged, so any number
        // formatting is the caller's; school_keyword goes under the plain key "keyword".
        String url=HttpConst.getBaseUrl()+schoolapi_getschoollist;
        Map<String,String> params=createParams();
        params.put("keyword",school_keyword);
        params.put("city",city);
        params.put("longitude",longitude);
        params.put("latitude",latitude);
        params.put("radius",radius);
        params.put("page",""+currentpage);
        params.put("per_page",""+pagesize);
        String signstr = SignHelper.HttpSign(params);
        // All seven fields are in the map before signing, so the sign covers the paging and
        // location fields as well.
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncGet(url,HttpConst.createProxyHttpHeader(),params,back);
    }


    /**
     * schoolid is sent under "school_id" as the single signed field of this GET.
     */
    public static void schoolapi_getschooldetail(String schoolid,final OkHttpUtils.HttpCallBack back){
        String url=HttpConst.getBaseUrl()+schoolapi_getschooldetail;
        Map<String,String> params=createParams();
        params.put("school_id",schoolid);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncGet(url,HttpConst.createProxyHttpHeader(),params,back);
    }

    public static void schoolapi_getcitylist(String keywords,final OkHttpUtils.HttpCallBack back){
        String url=HttpConst.getBaseUrl()+schoolapi_getcitylist;
        Map<String,String> params=createParams();
        // keywords is sent under the singular key "keyword", the same key that
        // schoolapi_getschoollist uses.
        params.put("keyword",keywords);
        String signstr = SignHelper.HttpSign(params);
        params.put("sign", EncryptHelper.getSHA256(signstr));
        OkHttpUtils.getInstance().asyncGet(url,HttpConst.createProxyHttpHeader(),params,back);
    }



}
