/*
 * Imitates the app's backend with no outside service behind it: WeChat sign-in codes come from the
 * seed, and payment prepay ids and storage credentials come from random UUIDs, not from WeChat or
 * a storage provider.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The stand-in's HTTP API: every path of the app's JYMHttpService, answered in the envelope
 * {code, message, result} from the in-memory state seeded from seed.json. All state is per instance and guarded
 * by this object's lock (the WebSocket hub locks it too).
 */
public class Api {
    static final List<String> LISTS = Arrays.asList("/webcastapi/getindex", "/webcastapi/getsearchwebcast",
            "/webcastapi/getwaitwebcastteacher", "/webcastapi/getcoursewarelist", "/webcastapi/getwebcastcoursewares",
            "/webcastapi/getmateriallist", "/webcastapi/getgiftlist", "/webcastapi/getconnectmiclist",
            "/schoolapi/getschoollist", "/schoolapi/getcitylist");
    /** The sign key, the same placeholder as the app's SignHelper unless the setting says otherwise. */
    static final String SIGN_KEY = System.getProperty("server.signKey", "YOUR_HTTP_SIGN_KEY");

    final StandInServer srv;
    public final JsonObject seed;
    /** Orders by out_trade_no; status 99 = unpaid (nothing here ever pays them). */
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** Connect-mic requests: webcast id to the requesting user ids, in request order. */
    public final Map<Integer, LinkedHashSet<Integer>> mic = new HashMap<>();
    /** Barrage batches uploaded by commentinsert, each line with the uploader's id. */
    public final JsonArray comments = new JsonArray();

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    Api(StandInServer srv, JsonObject seed) {
        this.srv = srv;
        this.seed = seed;
    }

    synchronized JsonObject call(String path, Map<String, String> p, String token) {
        JsonObject env = new JsonObject();
        try {
            JsonObject me = byKey("users", "token", token);
            if (me == null && !path.equals("/userapi/loginwechat")) throw new Fail(1001, "登录已过期，请重新登录");
            if (!sign(p).equals(p.get("sign"))) throw new Fail(1002, "签名错误");
            JsonElement result = run(path, p, me);
            env.addProperty("code", 0);
            env.addProperty("message", "ok");
            env.add("result", result);
        } catch (Fail f) {
            env.addProperty("code", f.code);
            env.addProperty("message", f.getMessage());
            env.add("result", LISTS.contains(path) ? new JsonArray() : new JsonObject());
        }
        return env;
    }

    /** As SignHelper.HttpSign + EncryptHelper.getSHA256: non-empty params sorted by key, k=v joined by '&', key appended. */
    static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue().isEmpty()) continue;
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sha256(sb + SIGN_KEY);
    }

    static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement run(String path, Map<String, String> p, JsonObject me) {
        switch (path) {
            case "/refreshaccesstoken": {
                JsonObject r = new JsonObject();
                r.addProperty("user_type", "" + userType(me));
                r.addProperty("access_token", str(me, "token"));
                return r;
            }
            // The auth code is looked up in the seed's "wechat" list, not exchanged with WeChat,
            // so only codes listed there sign in; any other code fails with code 1.
            case "/userapi/loginwechat": {
                JsonObject wx = byKey("wechat", "code", p.get("auth_code"));
                if (wx == null) throw new Fail(1, "微信登录失败");
                JsonObject u = wx.has("user_id") ? byKey("users", "id", str(wx, "user_id")) : null;
                JsonObject r = new JsonObject();
                r.addProperty("access_token", u == null ? "" : str(u, "token"));
                r.addProperty("type", u == null ? 2 : 1);
                r.addProperty("user_type", u == null ? 1 : userType(u));
                r.addProperty("oauth", u == null ? str(wx, "openid") : "");
                return r;
            }
            case "/userapi/getmyinfo": {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"id", "nickname", "headimgurl", "phone", "status"}) r.add(k, me.get(k));
                r.addProperty("user_type", userType(me));
                return r;
            }
            case "/userapi/getattestationstatus": {
                JsonObject r = new JsonObject();
                r.add("status", me.get("status"));
                return r;
            }
            case "/webcastapi/getindex": {
                List<JsonObject> all = sortedWebcasts();
                JsonArray banner = seed.has("banners") ? seed.getAsJsonArray("banners").deepCopy() : new JsonArray(), hot = new JsonArray();
                for (JsonObject w : all) {
                    if (banner.size() < 4 && state(w) < 3) banner.add(item(w));
                    if (hot.size() < 20) hot.add(item(w));
                }
                // Module types in order (banner 1, search bar 3, hot live 2), unless the seed lists others.
                JsonArray r = new JsonArray(), types = seed.has("index_modules") ? seed.getAsJsonArray("index_modules")
                        : JsonParser.parseString("[1, 3, 2]").getAsJsonArray();
                for (JsonElement t : types) {
                    int type = t.getAsInt();
                    r.add(type == 2 ? module(2, "热门直播", "正在直播和即将开始的课程", hot)
                            : module(type, "", "", type == 1 ? banner : new JsonArray()));
                }
                return r;
            }
            case "/webcastapi/getsearchwebcast": {
                List<JsonElement> l = new ArrayList<>();
                String kw = p.getOrDefault("condition", "");
                for (JsonObject w : sortedWebcasts()) if (str(w, "title").contains(kw)) l.add(item(w));
                return page(l, p.get("page"), p.get("pagesize"));
            }
            case "/webcastapi/getwaitwebcastteacher": {
                JsonArray r = new JsonArray();
                for (JsonObject w : sortedWebcasts())
                    if (state(w) == 1 && str(w, "anchor_id").equals(str(me, "id"))) r.add(item(w));
                return r;
            }
            case "/webcastapi/getwebcastdetail": {
                JsonObject w = webcast(p), r = item(w);
                for (String k : new String[]{"description", "content_img1_url", "content_img2_url", "content_img3_url",
                        "content_img4_url", "content_img5_url"})
                    r.add(k, w.has(k) ? w.get(k) : new JsonPrimitive(""));
                r.addProperty("apply_num", w.has("apply_num") ? w.get("apply_num").getAsInt() : 0);
                r.addProperty("oss_status", 0);
                if (paid(me, w)) r.addProperty("charge_type", 4);
                return r;
            }
            case "/webcastapi/getwebcastsee": {
                JsonObject w = webcast(p), a = byKey("users", "id", str(w, "anchor_id"));
                JsonObject r = new JsonObject();
                r.addProperty("anchor_id", str(a, "id"));
                r.addProperty("anchor_nickname", str(a, "nickname"));
                r.addProperty("anchor_headimgurl", str(a, "headimgurl"));
                r.addProperty("user_id", str(me, "id"));
                r.addProperty("user_nickname", str(me, "nickname"));
                r.addProperty("channelId", channel(w));
                r.addProperty("headcount", "" + srv.hub.headcount(str(w, "id")));
                r.addProperty("connectmicStatus", "" + micStatus(w));
                r.addProperty("isTip", w.has("is_tip") ? str(w, "is_tip") : "2");
                return r;
            }
            case "/webcastapi/createwebcast": {
                if (userType(me) != 2) throw new Fail(1, "只有认证主播可以开课");
                int type = num(p.get("charge_type"));
                String title = p.getOrDefault("title", ""), cover = p.getOrDefault("cover_img_url", "");
                if (title.isEmpty() || cover.isEmpty() || type < 1 || type > 3) throw new Fail(1, "请填写标题、封面和收费方式");
                String price = "0.00";
                if (type == 2) {
                    price = p.getOrDefault("charge_price", "");
                    if (!price.matches("\\d{1,5}(\\.\\d{1,2})?") || new BigDecimal(price).signum() <= 0)
                        throw new Fail(1, "价格应在0.01到99999.99之间");
                }
                if (type == 3 && p.getOrDefault("charge_password", "").isEmpty()) throw new Fail(1, "请填写密码");
                JsonArray ids = new JsonArray();
                for (String s : p.getOrDefault("courseware_ids", "").split(",")) {
                    if (s.isEmpty()) continue;
                    if (byKey("coursewares", "id", s) == null) throw new Fail(1, "曲目不存在: " + s);
                    ids.add(num(s));
                }
                int id = 0;
                for (JsonElement e : seed.getAsJsonArray("webcasts")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
                JsonObject w = new JsonObject();
                w.addProperty("id", ++id);
                w.add("anchor_id", me.get("id"));
                w.addProperty("title", title);
                w.addProperty("cover_img_url", cover);
                w.addProperty("charge_type", type);
                w.addProperty("charge_price", price);
                if (type == 3) w.addProperty("charge_password", p.get("charge_password"));
                w.addProperty("expected_started_at", now("yyyy-MM-dd HH:mm"));
                w.add("courseware_ids", ids);
                seed.getAsJsonArray("webcasts").add(w);
                JsonObject r = new JsonObject();
                r.addProperty("webcast_id", "" + id);
                return r;
            }
            case "/webcastapi/startedatwebcast": {
                JsonObject w = mine(p, me);
                if (state(w) == 3) throw new Fail(1, "直播已结束");
                if (state(w) == 1) w.addProperty("started_at", now("yyyy-MM-dd HH:mm:ss"));
                return new JsonObject();
            }
            case "/webcastapi/finishedatwebcast": {
                JsonObject w = mine(p, me);
                if (state(w) != 3) {
                    w.addProperty("finished_at", now("yyyy-MM-dd HH:mm:ss"));
                    mic.remove(w.get("id").getAsInt());
                    JsonObject c = new JsonObject();
                    c.addProperty("anchor_id", str(me, "id"));
                    c.addProperty("webcast_id", str(w, "id"));
                    srv.hub.pushRoom(str(w, "id"), 6, str(me, "id"), c.toString());
                }
                return new JsonObject();
            }
            case "/webcastapi/getwebcastmaxnum": {
                JsonObject r = new JsonObject();
                r.addProperty("max_num", webcast(p).has("max_num") ? webcast(p).get("max_num").getAsInt() : 200);
                return r;
            }
            case "/webcastapi/getcoursewarelist": {
                List<JsonElement> l = new ArrayList<>();
                String kw = p.getOrDefault("keyword", ""), classify = p.getOrDefault("classify", "");
                for (JsonElement e : seed.getAsJsonArray("coursewares")) {
                    JsonObject c = e.getAsJsonObject();
                    if ((classify.isEmpty() || classify.equals(str(c, "classify"))) && str(c, "name").contains(kw)) l.add(track(c));
                }
                return page(l, p.get("page"), p.get("pagesize"));
            }
            case "/webcastapi/getwebcastcoursewares": {
                JsonArray r = new JsonArray();
                JsonObject w = webcast(p);
                if (w.has("courseware_ids"))
                    for (JsonElement id : w.getAsJsonArray("courseware_ids")) r.add(track(byKey("coursewares", "id", id.getAsString())));
                return r;
            }
            case "/webcastapi/getmateriallist": {
                JsonArray r = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("materials"))
                    if (str(e.getAsJsonObject(), "type").equals(p.getOrDefault("type", "1"))) r.add(e);
                return r;
            }
            case "/webcastapi/getgiftlist":
                return seed.getAsJsonArray("gifts");
            case "/webcastapi/getconnectmiclist": {
                List<JsonElement> l = new ArrayList<>();
                for (int uid : mic.getOrDefault(webcast(p).get("id").getAsInt(), new LinkedHashSet<>())) {
                    JsonObject u = byKey("users", "id", "" + uid), r = new JsonObject();
                    for (String k : new String[]{"id", "nickname", "headimgurl"}) r.add(k, u.get(k));
                    l.add(r);
                }
                return page(l, p.get("page"), p.get("pagesize"));
            }
            case "/webcastapi/setconnectmicstatus": {
                JsonObject w = mine(p, me);
                String status = p.getOrDefault("status", "");
                if (!status.equals("0") && !status.equals("1")) throw new Fail(1, "状态错误");
                w.addProperty("connectmic_status", num(status));
                if (status.equals("1")) mic.remove(w.get("id").getAsInt());
                return new JsonObject();
            }
            case "/webcastapi/requestconnectmic": {
                JsonObject w = webcast(p);
                if (str(w, "anchor_id").equals(str(me, "id"))) throw new Fail(1, "主播不能申请连麦");
                if (state(w) == 3) throw new Fail(1, "直播已结束");
                if (micStatus(w) != 0) throw new Fail(1, "主播未开启连麦");
                mic.computeIfAbsent(w.get("id").getAsInt(), k -> new LinkedHashSet<>()).add(me.get("id").getAsInt());
                JsonObject c = new JsonObject();
                c.addProperty("webcast_id", str(w, "id"));
                srv.hub.pushUser(str(w, "anchor_id"), 4, str(me, "id"), c.toString());
                return new JsonObject();
            }
            case "/webcastapi/disposeconnectmic": {
                JsonObject w = mine(p, me);
                String uid = p.getOrDefault("user_id", "");
                LinkedHashSet<Integer> l = mic.get(w.get("id").getAsInt());
                if (l == null || !uid.matches("\\d{1,9}") || !l.remove(Integer.valueOf(uid))) throw new Fail(1, "该用户已不在连麦申请列表中");
                if ("1".equals(p.get("type"))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("anchor_id", str(me, "id"));
                    c.addProperty("webcast_id", str(w, "id"));
                    c.addProperty("channel_id", channel(w));
                    srv.hub.pushUser(uid, 3, str(me, "id"), c.toString());
                }
                return new JsonObject();
            }
            case "/webcastapi/verifyintowebcaststudent": {
                JsonObject w = webcast(p);
                int type = w.get("charge_type").getAsInt();
                if (str(w, "anchor_id").equals(str(me, "id")) || type == 1) return new JsonObject();
                if (type == 2 && !paid(me, w)) throw new Fail(3, "该课程需要购买后观看");
                if (type == 3 && !str(w, "charge_password").equals(p.getOrDefault("password", ""))) throw new Fail(2, "密码错误");
                return new JsonObject();
            }
            case "/webcastapi/commentinsert": {
                JsonArray batch;
                try {
                    batch = JsonParser.parseString(p.getOrDefault("data", "")).getAsJsonArray();
                } catch (RuntimeException e) {
                    throw new Fail(1, "数据格式错误");
                }
                for (JsonElement e : batch) {
                    JsonObject c = new JsonObject();
                    c.add("uploader_id", me.get("id"));
                    c.add("comment", e);
                    comments.add(c);
                }
                JsonObject r = new JsonObject();
                r.addProperty("count", batch.size());
                return r;
            }
            case "/webcastapi/getandroidtoken": {
                JsonObject oss = seed.getAsJsonObject("oss"), r = new JsonObject();
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Unlike real temporary storage credentials, the token, key id and secret are
                // random strings, and the endpoint is this server's own base address from
                // srv.base().
                r.addProperty("SecurityToken", "sts-" + UUID.randomUUID());
                r.addProperty("AccessKeyId", "STS." + rand().substring(0, 16));
                r.addProperty("AccessKeySecret", rand());
                r.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000)));
                r.addProperty("Endpoint", srv.base());
                r.addProperty("Bucket", str(oss, "bucket"));
                r.addProperty("Dir", str(oss, "dir"));
                return r;
            }
            case "/payapi/payment": {
                JsonObject w = webcast(p);
                if (w.get("charge_type").getAsInt() != 2) throw new Fail(1, "该课程无需购买");
                if (paid(me, w)) throw new Fail(1, "您已购买该课程");
                return order(me, w, "class", str(w, "charge_price"), null, 0);
            }
            case "/payapi/payreward": {
                JsonObject w = webcast(p), g = byKey("gifts", "id", p.get("gift_id"));
                if (g == null) throw new Fail(1, "礼物不存在");
                int n = num(p.get("gift_num"));
                if (n < 1 || n > g.get("max_num").getAsInt()) throw new Fail(1, "礼物数量错误");
                String price = new BigDecimal(str(g, "price")).multiply(BigDecimal.valueOf(n)).toPlainString();
                return order(me, w, "reward", price, str(g, "id"), n);
            }
            case "/payapi/getorder": {
                JsonObject o = orders.get(p.getOrDefault("out_trade_no", ""));
                if (o == null || !str(o, "user_id").equals(str(me, "id"))) throw new Fail(1, "订单不存在");
                JsonObject r = new JsonObject();
                r.add("status", o.get("status"));
                r.add("out_trade_no", o.get("out_trade_no"));
                return r;
            }
            case "/schoolapi/getschoollist":
                return schools(p);
            case "/schoolapi/getschooldetail": {
                JsonObject s = byKey("schools", "id", p.get("school_id"));
                if (s == null) throw new Fail(1, "学校不存在");
                return school(s, "");
            }
            case "/schoolapi/getcitylist": {
                JsonArray r = new JsonArray();
                String kw = p.getOrDefault("keyword", "");
                for (JsonElement e : seed.getAsJsonArray("cities")) {
                    JsonObject g = e.getAsJsonObject(), o = new JsonObject();
                    JsonArray names = new JsonArray();
                    for (JsonElement c : g.getAsJsonArray("city"))
                        if (c.getAsString().contains(kw) || str(g, "letter").equalsIgnoreCase(kw)) names.add(c);
                    o.add("letter", g.get("letter"));
                    o.add("city", names);
                    if (names.size() > 0) r.add(o);
                }
                return r;
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private JsonArray schools(Map<String, String> p) {
        double lon = dbl(p.get("longitude")), lat = dbl(p.get("latitude")), radius = dbl(p.get("radius"));
        boolean located = lon != 0 || lat != 0;
        String kw = p.getOrDefault("keyword", ""), city = p.getOrDefault("city", "");
        TreeMap<Double, List<JsonElement>> found = new TreeMap<>();
        for (JsonElement e : seed.getAsJsonArray("schools")) {
            JsonObject s = e.getAsJsonObject();
            if (!city.isEmpty() && !city.equals(str(s, "city"))) continue;
            if (!(str(s, "name") + str(s, "address")).contains(kw)) continue;
            double d = located ? meters(lat, lon, dbl(str(s, "latitude")), dbl(str(s, "longitude"))) : 0;
            if (located && radius > 0 && d > radius) continue;
            String dist = !located ? "" : d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000);
            found.computeIfAbsent(d, k -> new ArrayList<>()).add(school(s, dist));
        }
        List<JsonElement> l = new ArrayList<>();
        found.values().forEach(l::addAll);
        return page(l, p.get("page"), p.get("per_page"));
    }

    /** A school with the keys the app's beans read. */
    private static JsonObject school(JsonObject s, String distance) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "name", "address", "phone", "latitude", "longitude", "cover_img_url", "consult_am",
                "consult_pm", "content_img1_url", "content_img2_url", "content_img3_url", "content_img4_url", "content_img5_url"}) {
            r.add(k, s.has(k) ? s.get(k) : new JsonPrimitive(""));
        }
        r.addProperty("distance", distance);
        return r;
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private JsonObject order(JsonObject me, JsonObject w, String kind, String price, String giftId, int giftNum) {
        String no = "SI" + now("yyyyMMddHHmmss") + String.format("%04d", orders.size() + 1);
        JsonObject o = new JsonObject();
        o.addProperty("out_trade_no", no);
        o.add("user_id", me.get("id"));
        o.add("webcast_id", w.get("id"));
        o.addProperty("kind", kind);
        o.addProperty("price", price);
        if (giftId != null) {
            o.addProperty("gift_id", giftId);
            o.addProperty("gift_num", giftNum);
        }
        o.addProperty("status", 99);
        orders.put(no, o);
        JsonObject pay = seed.getAsJsonObject("pay");
        Map<String, String> req = new TreeMap<>();
        req.put("appid", str(pay, "appid"));
        req.put("partnerid", str(pay, "partnerid"));
        // The prepay id is a random string with a "wx" prefix, not one issued by WeChat Pay.
        req.put("prepayid", "wx" + rand().substring(0, 30));
        req.put("noncestr", rand());
        req.put("timestamp", "" + System.currentTimeMillis() / 1000);
        req.put("package", "Sign=WXPay");
        req.put("sign", sign(req));
        req.put("out_trade_no", no);
        JsonObject r = new JsonObject();
        req.forEach(r::addProperty);
        return r;
    }

    private boolean paid(JsonObject me, JsonObject w) {
        for (JsonObject o : orders.values())
            if (str(o, "kind").equals("class") && str(o, "user_id").equals(str(me, "id"))
                    && str(o, "webcast_id").equals(str(w, "id")) && o.get("status").getAsInt() == 1) return true;
        return false;
    }

    private JsonObject webcast(Map<String, String> p) {
        JsonObject w = byKey("webcasts", "id", p.get("webcast_id"));
        if (w == null) throw new Fail(1, "直播不存在");
        return w;
    }

    /** The webcast, only for its own anchor. */
    private JsonObject mine(Map<String, String> p, JsonObject me) {
        JsonObject w = webcast(p);
        if (!str(w, "anchor_id").equals(str(me, "id"))) throw new Fail(1, "只有本课程的主播可以操作");
        return w;
    }

    /** Live first, then waiting, then ended; newest first within each. */
    private List<JsonObject> sortedWebcasts() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("webcasts")) l.add(e.getAsJsonObject());
        l.sort((a, b) -> {
            int rankA = state(a) == 2 ? 0 : state(a), rankB = state(b) == 2 ? 0 : state(b);
            return rankA != rankB ? rankA - rankB : b.get("id").getAsInt() - a.get("id").getAsInt();
        });
        return l;
    }

    /** A webcast as the list beans read it (index AllBean, search/wait items); the detail adds to it. */
    private static JsonObject item(JsonObject w) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "expected_started_at", "cover_img_url", "charge_type"}) o.add(k, w.get(k));
        o.addProperty("charge_price", w.has("charge_price") ? str(w, "charge_price") : "0.00");
        o.add("started_at", w.has("started_at") ? w.get("started_at") : JsonNull.INSTANCE);
        o.add("finished_at", w.has("finished_at") ? w.get("finished_at") : JsonNull.INSTANCE);
        o.addProperty("type", state(w));
        o.add("cover", w.get("cover_img_url"));
        o.addProperty("goto_type", "1");
        o.addProperty("goto_value", str(w, "id"));
        return o;
    }

    private static JsonObject module(int type, String title, String describe, JsonArray data) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("module_title", title);
        m.addProperty("module_describe", describe);
        m.add("data", data);
        return m;
    }

    private static JsonObject track(JsonObject c) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "name", "url"}) r.add(k, c.get(k));
        return r;
    }

    /** 1 not started, 2 live, 3 ended. */
    static int state(JsonObject w) {
        return w.has("finished_at") ? 3 : w.has("started_at") ? 2 : 1;
    }

    static String channel(JsonObject w) {
        return "" + (1000 + w.get("id").getAsInt());
    }

    /** 0 = connect-mic enabled, 1 = disabled (the default). */
    static int micStatus(JsonObject w) {
        return w.has("connectmic_status") ? w.get("connectmic_status").getAsInt() : 1;
    }

    static int userType(JsonObject u) {
        return u.get("status").getAsInt() == 1 ? 2 : 1;
    }

    static JsonArray page(List<JsonElement> l, String page, String size) {
        int n = Math.max(1, num(size)), from = (Math.max(1, num(page)) - 1) * n;
        JsonArray r = new JsonArray();
        for (int i = from; i < Math.min(l.size(), from + n); i++) r.add(l.get(i));
        return r;
    }

    synchronized JsonObject byKey(String list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : seed.getAsJsonArray(list))
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    /** Signs in a seeded user with phone and password (the login page). */
    synchronized JsonObject login(String phone, String password) {
        JsonObject u = byKey("users", "phone", phone);
        return u != null && !str(u, "password").isEmpty() && str(u, "password").equals(password) ? u : null;
    }

    /** Binds a phone to a WeChat sign-in (the bindingphone page): the phone's user, or a new one, gets the WeChat id. */
    synchronized JsonObject bindPhone(String oauth, String phone) {
        JsonObject wx = byKey("wechat", "openid", oauth);
        if (wx == null || !phone.matches("1\\d{10}")) return null;
        JsonObject u = wx.has("user_id") ? byKey("users", "id", str(wx, "user_id")) : byKey("users", "phone", phone);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", 100 + seed.getAsJsonArray("users").size());
            u.add("nickname", wx.get("nickname"));
            u.add("headimgurl", wx.get("headimgurl"));
            u.addProperty("phone", phone);
            u.addProperty("password", "");
            u.addProperty("token", "token-" + rand());
            u.addProperty("status", 0);
            seed.getAsJsonArray("users").add(u);
        }
        wx.add("user_id", u.get("id"));
        return u;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String s) {
        try {
            // ASCII digits only, as a server's parser reads them (parseInt alone takes any script's digits).
            return s.matches("-?[0-9]+") ? Integer.parseInt(s) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static String rand() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
