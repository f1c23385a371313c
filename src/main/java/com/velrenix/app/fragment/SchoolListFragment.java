/*
 * Shows a paged list of nearby schools that can be filtered by a search word and a city. Once both
 * location permissions are granted, initData starts a location request and getCityName looks the
 * city up from an IP-location reply. Every new query goes through queryData. Search submit,
 * clearing the search, a new city from the lookup and a city picked in CityListActivity all reset
 * the paging to page 1, clear mList and ask for that page again. Load-more asks for the next page,
 * and replies are appended to mList, which the single lazily created adapter displays. The fields
 * mstrSearchCondition, mstrCity and pageIndex are shared state. Each reply is checked against
 * them, so that a reply for a replaced search, city or page is dropped.
 */
package com.velrenix.app.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrenix.app.R;
import com.velrenix.app.SchoolDetailsActivity;
import com.velrenix.app.activity.CityListActivity;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.bean.SchoolListItemBean;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.ClickUtils;
import com.velrenix.app.utils.LocationUtils;
import com.velrenix.app.utils.LogUtil;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.ToastHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolListFragment extends KeyControlFragment {

    private final String TAG =  "__school_list__";

    private Context mContext;
    private SearchView searchView;
    private RecyclerView mRecyclerView;
    private LinearLayout mSearchBar;
    private CommonAdapter myAdapter;
    /**
     * This same list instance is the adapter's backing data. It is only ever cleared and refilled
     * in place, never reassigned, so notifyDataSetChanged shows the changes.
     */
    List<SchoolListItemBean.ResultBean> mList = new ArrayList<>();
    private RefreshLayout mRefreshLayout;
    private TextView mtvSchoolCity;

    private String mstrSearchCondition = "";
    /**
     * The page last requested. Load-more raises it, a failed request for that page lowers it
     * again, and every new search or city sets it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Every reset in this class sets it back to 20, so every request asks for 20 rows.
     */
    private int pageSize = 20;
    /**
     * Sent as text through string concatenation, so the server receives "10000000".
     */
    private final long mlRadius = 10000000;
    /**
     * Empty until getCityName or a city pick sets it. It is sent as given with each query and
     * compared against when a reply arrives.
     */
    private String mstrCity = "";
    /**
     * Used both as the request code passed to startActivityForResult and as the code checked in
     * onActivityResult.
     */
    private static final int CITY_RESULT_CODE = 1;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_school_city:
                    //校区城市点击事件
                    //快速点击检查
                    if(ClickUtils.isFastDoubleClick(v.getId())){
                        return;
                    }
                    Log.i(TAG, "onBtnClick: 校区城市被点击了");
                    Intent intent = new Intent(mContext, CityListActivity.class);
                    startActivityForResult(intent, CITY_RESULT_CODE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is captured here, before onCreateView runs, because initData uses it for the
        // permission checks.
        mContext = getActivity();
        Log.i(TAG, "onCreate: ============");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus moves to the bar container each time the page resumes, so the SearchView's text
        // field is not left as the focused view when the container can take focus.
        mSearchBar.requestFocus();
        Log.i(TAG, "onResume: ==============");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_school_list, container, false);
        mRefreshLayout = convertView.findViewById(R.id.school_search_refreshlayout);
        mRecyclerView = convertView.findViewById(R.id.school_search_recyclerView);
        searchView = convertView.findViewById(R.id.school_search_edit);
        mSearchBar = convertView.findViewById(R.id.linearLayout6);
        mtvSchoolCity = convertView.findViewById(R.id.school_city);
        convertView.findViewById(R.id.ll_school_city).setOnClickListener(mOnClickListener);

        //此处设置搜索框自定义样式
        if(searchView != null){
            // The inner views of SearchView are found by resource name through getIdentifier. The
            // magnifier icon's left margin is reduced by 24 px from its current value (for example
            // 0 becomes -24), and the text view's margin is set to exactly -24 px.
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon",null,null);
            ImageView searchIcon = searchView.findViewById(id);
            LinearLayout.LayoutParams editLp = (LinearLayout.LayoutParams) searchIcon.getLayoutParams();
            editLp.leftMargin -= 24;
            if(searchIcon != null)
                searchIcon.setLayoutParams(editLp);

            id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text",null,null);
            TextView textView = searchView.findViewById(id);
            // setTextSize(int) uses scaled pixels, so the query text is 13 sp.
            textView.setTextSize(13);
            editLp = (LinearLayout.LayoutParams) textView.getLayoutParams();
            editLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            editLp.leftMargin = -24;
            textView.setLayoutParams(editLp);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        Log.i(TAG, "setLayoutManager: ============");

        // Pull-to-refresh is off; the only gesture left is load-more at the bottom of the list.
        mRefreshLayout.setEnableRefresh(false);

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The counter is raised before sending, so after page 1 the first load-more asks
                // for page 2. finishLoadmore is called as soon as the request is sent, not when
                // the reply arrives.
                pageIndex++;
                queryData(mstrSearchCondition,mstrCity,
                        LocationUtils.getInstance(mContext).getLon()+"",
                        LocationUtils.getInstance(mContext).getLat()+"",
                        mlRadius + "", pageIndex, pageSize);
                refreshLayout.finishLoadmore();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting starts a new search. The text is trimmed, paging is reset, and the
                // rows are cleared and refreshed so old results vanish before the reply arrives.
                // Returning false lets SearchView keep its default submit handling.
                mstrSearchCondition = query.trim();
                pageIndex = 1;
                pageSize = 20;
                mList.clear();
                if( myAdapter != null ) {
                    myAdapter.notifyDataSetChanged();
                }
                queryData(mstrSearchCondition,mstrCity,
                        LocationUtils.getInstance(mContext).getLon()+"",
                        LocationUtils.getInstance(mContext).getLat()+"",
                        mlRadius + "", pageIndex, pageSize);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an empty or whitespace-only text triggers a query here, bringing back the
                // unfiltered list. Any other typing waits for submit.
                if(TextUtils.equals(newText.trim(),"")){
                    mstrSearchCondition = "";
                    pageIndex = 1;
                    pageSize = 20;
                    mList.clear();
                    if( myAdapter != null ) {
                        myAdapter.notifyDataSetChanged();
                    }
                    queryData(mstrSearchCondition,mstrCity,
                            LocationUtils.getInstance(mContext).getLon()+"",
                            LocationUtils.getInstance(mContext).getLat()+"",
                            mlRadius + "", pageIndex, pageSize);
                }
                return false;
            }
        });

        //此处设置编辑框点击事件
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the SearchView expands it, not only its icon.
                searchView.onActionViewExpanded();
            }
        });

        initData();
        return convertView;
    }

    /**
     * Resets paging and clears the rows. If both location permissions are held, it starts a
     * location request and the city lookup, which then runs the first query. Otherwise it asks for
     * only the missing permissions under request code 2.
     */
    private void initData(){
        pageIndex = 1;
        pageSize = 20;
        mList.clear();
        ArrayList<String> notGrantedPermissions = new ArrayList<String>();
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notGrantedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notGrantedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (notGrantedPermissions.size() == 0) {
            LocationUtils.getInstance(mContext).requestLocation();
            //此处重新获取城市名称, 并查询附近校区
            getCityName();
            //此处设置城市名称
            if(!mstrCity.equals("")){
                mtvSchoolCity.setText(mstrCity);
            }
        }else {
            String[] permissions = notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]);
            requestPermissions(permissions, 2);
            LogUtil.d(TAG, "没有定位权限, 开始申请");
        }
    }

    /**
     * All arguments are fixed when the request is sent, and the reply is judged against them. For
     * example, if "a" is searched and "b" is submitted before the reply comes, the reply's key "a"
     * no longer matches mstrSearchCondition, so it is dropped. Likewise, if page 3 is pending when
     * a new search resets pageIndex to 1, the reply for page 3 is dropped because 3 > 1.
     */
    private void queryData(String key, String city, String lon, String lat,String radius, int pageNo, int pageSize){
        // A first page starts a new list, so load-more is on again until a page comes back empty.
        if( pageNo == 1 ) {
            mRefreshLayout.setEnableLoadmore(true);
        }

        JYMHttpService.schoolapi_getschoollist(key, city, lon, lat, radius, pageNo, pageSize, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {
                Log.d(TAG, "onError: " + e.toString());
                // A failed further page is asked for again by the next load-more.
                if( pageNo > 1 && pageNo == pageIndex ) {
                    pageIndex--;
                }
                ToastHelper.showToast(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(Request request, String json) {
                Log.i(TAG, "result = " + json);
                // A reply for a search, city or page since replaced is dropped.
                if( !key.equals(mstrSearchCondition) || !city.equals(mstrCity) || pageNo > pageIndex ) {
                    return;
                }
                HttpResultCommBean resultBean = HttpResultCommBean.objectFromData(json);
                // A non-zero code shows the server's message and leaves the rows and load-more
                // state as they were.
                if(resultBean.getCode() != 0){
                    ToastHelper.showToast(mContext,resultBean.getMessage(),Toast.LENGTH_SHORT);
                    return;
                }

                // The reply is parsed a second time into the list bean. If that yields null, the
                // raw JSON is shown in a toast.
                SchoolListItemBean schoolListItemBean = SchoolListItemBean.objectFromData(json);
                if(schoolListItemBean == null){
                    ToastHelper.showToast(mContext,json,Toast.LENGTH_SHORT);
                    return;
                }
                List<SchoolListItemBean.ResultBean> list = schoolListItemBean.getResult();
                if(list != null && list.size() > 0) {
                    // The adapter is created once, on the first non-empty page. Later pages,
                    // including those of new searches, append to the same mList and notify,
                    // because resets clear that list in place.
                    if(myAdapter == null){
                        mList.addAll(list);
                        myAdapter = new CommonAdapter<SchoolListItemBean.ResultBean>(mContext,
                                R.layout.school_list_item, mList) {
                            @Override
                            protected void convert(ViewHolder holder, SchoolListItemBean.ResultBean s, int position) {
                                TextView name = holder.getView(R.id.school_name);
                                TextView time = holder.getView(R.id.tv_school_time);
                                TextView phone = holder.getView(R.id.school_phone);
                                TextView dis = holder.getView(R.id.school_distance);
                                ImageView imgCover = holder.getView(R.id.img_cover);
                                Glide.with(mContext).load(s.getCoverImgUrl()).into(imgCover);

                                StringBuilder bui = new StringBuilder();
                                // The time text has two lines: a morning label with the morning
                                // hours, then an afternoon label with the afternoon hours.
                                bui.append("上午").append(s.getConsultAm()).append("\n");
                                bui.append("下午").append(s.getConsultPm());

                                name.setText(s.getName());
                                time.setText(bui.toString());
                                phone.setText(s.getPhone());
                                dis.setText(s.getDistance());
                            }
                        };
                        mRecyclerView.setAdapter(myAdapter);

                        // The click listener is attached once, together with the adapter. It reads
                        // mList.get(position) at the time of the click, so it follows the list's
                        // current content.
                        if( myAdapter != null ) {
                            myAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    //跳转到学校详情界面
                                    //快速点击检查
                                    if(ClickUtils.isFastDoubleClick(view.getId())){
                                        return;
                                    }
                                    Intent intent = new Intent(mContext, SchoolDetailsActivity.class);
                                    // The school's id is passed to SchoolDetailsActivity under the
                                    // extra "school_id".
                                    intent.putExtra("school_id", mList.get(position).getId());
                                    mContext.startActivity(intent);
                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    return false;
                                }
                            });
                        }
                    }else{
                        mList.addAll(list);
                        if( myAdapter != null ) {
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    // An empty page with no rows yet means no results, and the refresh clears any
                    // rows still shown. An empty page after earlier rows means everything has been
                    // loaded.
                    if(mList.size() < 1){
                        Toast.makeText(mContext, "没有搜索内容!", Toast.LENGTH_LONG).show();
                        if( myAdapter != null ) {
                            myAdapter.notifyDataSetChanged();
                        }
                    }else{
                        Toast.makeText(mContext, "已经加载全部!", Toast.LENGTH_LONG).show();
                    }

                    // Load-more is switched off once a page comes back empty, until queryData
                    // starts a new list at page 1.
                    if( mRefreshLayout != null ) {
                        mRefreshLayout.setEnableLoadmore(false);
                    }
                }

                Log.d(TAG, "onSuccess: result");
            }
        });
    }

    //获取当前所在城市, 并查询一次附近学校
    public void getCityName(){
        // The base address comes from the system property velrenix.server, with a built-in
        // default. The GET is sent with no parameters or headers.
        final String url = System.getProperty("velrenix.server", "http://apis.map.qq.com") + "/ws/location/v1/ip?key=YOUR_QQ_MAP_KEY";
        OkHttpUtils.getInstance().asyncGet(url, null, null, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onSuccess(Request request, String json) {
                Log.i(TAG, "onSuccess: " + json);
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // org.json's get methods throw JSONException when a key is missing, which
                    // lands in the catch below. That case and a non-zero status both leave the
                    // city, the rows and the query untouched.
                    int nStatus = jsonObj.getInt("status");
                    if(nStatus != 0){
                        return;
                    }

                    JSONObject result = jsonObj.getJSONObject("result");
                    if(result == null){
                        return;
                    }

                    JSONObject adInfo = result.getJSONObject("ad_info");
                    if(adInfo == null){
                        return;
                    }

                    String city = adInfo.getString("city");
                    if(city == null || city.equals("")){
                        return;
                    }
                    // mstrCity is set before queryData so that the reply check compares against
                    // the new city, and paging restarts at page 1 with the rows cleared.
                    mtvSchoolCity.setText(city);
                    mstrCity = city;

                    pageIndex = 1;
                    pageSize = 20;
                    mList.clear();
                    if( myAdapter != null ) {
                        myAdapter.notifyDataSetChanged();
                    }
                    queryData(mstrSearchCondition,mstrCity,
                            LocationUtils.getInstance(mContext).getLon()+"",
                            LocationUtils.getInstance(mContext).getLat()+"",
                            mlRadius + "", pageIndex, pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the answer to request code 2 is handled, and only the first grant result is
        // checked. initData then checks both permissions again and asks once more if either is
        // still missing.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();

            } else {
                // Permission Denied
                Log.d(TAG, "onRequestPermissionsResult: 未获取到定位权限");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result goes on only with request code CITY_RESULT_CODE, result code 0 and non-null
        // data; the chosen city is read from the extra "result".
        if(data == null || requestCode != CITY_RESULT_CODE || resultCode != 0){
            return;
        }

        String city = data.getStringExtra("result");
        // Picking the city already in use keeps the current rows and sends no query.
        if(city == null || city.equals("") || city.equals(mstrCity)){
            return;
        }

        mtvSchoolCity.setText(city);
        // The new city is stored before the query, so any reply still pending for the old city
        // fails the city check and is dropped.
        mstrCity = city;

        mList.clear();
        if( myAdapter != null ) {
            myAdapter.notifyDataSetChanged();
        }
        pageIndex = 1;
        pageSize = 20;
        queryData(mstrSearchCondition,mstrCity,
                LocationUtils.getInstance(mContext).getLon()+"",
                LocationUtils.getInstance(mContext).getLat()+"",
                mlRadius + "", pageIndex, pageSize);
    }

    //设置遮罩透明度
    public void backgroundAlpha(float bgAlpha) {
        // This changes the alpha of the whole host window, so everything on screen fades, not just
        // this fragment. getActivity() must be non-null, so call it only while the fragment is
        // attached.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
}
