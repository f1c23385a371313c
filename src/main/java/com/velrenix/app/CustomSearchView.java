/*
 * A search panel that wraps the platform SearchView and switches between a history and hot-tag
 * area, a result list and an empty-state view as the query changes. The two-argument constructor
 * inflates the layout and wires the tag groups and listeners. updateActivity must be called next:
 * it loads stored history and supplies the activity used for preferences, result display and the
 * cancel button. Submitting a query records it in history and preferences and fetches results over
 * HTTP. The response decides whether results or the empty state appear, and clearing the text
 * brings the history area back.
 */
package com.velrenix.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.bean.SerchBean;
import com.velrenix.app.flow.SearchResultLayout;
import com.velrenix.app.flow.TagGroupLayout;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.SPUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class CustomSearchView extends LinearLayout implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    private SearchResultLayout searchResultLayout;//结果
    private TextView search_cancel;//取消
    private TagGroupLayout historyLayout;//历史搜索
    private TagGroupLayout hotLayout;//热門搜索
    private LayoutInflater mInflater;
    private Activity activity;
    private ConstraintLayout search_default;
    private LinearLayout searchRecord;
    /**
     * History entries as loaded from preferences in updateActivity; a null array leaves the record
     * area's visibility as the layout set it.
     */
    private String[] data;
    private SearchView searchView;
    /**
     * Replaced by each successful response's list, so it holds only the latest search's results.
     */
    private List<SerchBean.ResultBean> searchData = new ArrayList<>();
    private Context mContext;
    private TextView searchTextView;

    /**
     * Views are looked up only in the two-argument constructor, the one used when inflating from
     * XML; this constructor and the two below set no view fields.
     */
    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.search_layout, this);

        searchView = findViewById(R.id.search_edit);
        // Must follow the lookup of searchView, since it reaches into that view's children.
        updateSearchText();
        historyLayout = findViewById(R.id.history_layout);
        search_default = findViewById(R.id.search_default);

        hotLayout = findViewById(R.id.hot_layout);
        searchRecord = findViewById(R.id.search_record);
        searchResultLayout = findViewById(R.id.search_result);

        historyLayout.bindSearchView(this, searchView);
        hotLayout.bindSearchView(this, searchView);

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);//一些事件监听

        search_cancel = findViewById(R.id.serch_cancel);

        mContext = context;
    }

    public CustomSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Must run after construction and before any submit, because it supplies the activity that
     * submit, history clearing and result display pass on to SPUtils and the result layout.
     */
    public void updateActivity(Activity activity) {
        this.activity = activity;
        data = SPUtils.getInstance(activity).getHistoryList();
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                historyLayout.addItem(data[i]);
            }
            searchRecord.setVisibility(View.VISIBLE);
        }

        // The cancel text closes the whole hosting activity rather than just clearing the query.
        search_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    private void updateSearchText() {
        // The platform SearchView exposes its icon and text field only through framework ids, so
        // they are resolved by name at runtime; the casts below assume their parent is a
        // LinearLayout.
        int iconId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = searchView.findViewById(iconId);
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) searchIcon.getLayoutParams();

        int textId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchTextView = searchView.findViewById(textId);
        // setTextSize with a single float uses scaled pixels, so this is 13sp.
        searchTextView.setTextSize(13);
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) searchTextView.getLayoutParams();
        textParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // A negative left margin of 24 pixels pulls the text toward the magnifier icon.
        textParams.leftMargin = -24;
        searchTextView.setLayoutParams(textParams);


    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i("CustomSearchView", "点击了提交搜索" + query);
        // The record area is shown first and hidden again below when the query is non-empty, so it
        // stays visible only for an empty query, which also triggers no fetch.
        searchRecord.setVisibility(View.VISIBLE);
        if (query != null || !"".equals(query)) {
            historyLayout.addItem(query);
            SPUtils.getInstance(activity).save(query);
        }
        if (query != null && !query.equals("")) {
            searchRecord.setVisibility(View.GONE);
            getData(query);
        }
        // Returning false lets the SearchView carry out its default submit action.
        return false;
    }

    private void getData(final String query) {
        try {
            // The query is sent with the fixed arguments 1 and 20; network failures and the
            // encoding or digest exceptions from building the request are only logged, leaving the
            // panels as they are.
            JYMHttpService.webcastapi_getsearchwebcast(query, 1, 20,
                    new OkHttpUtils.HttpCallBack() {
                        @Override
                        public void onError(Request request, IOException e) {

                            Log.d("SerchrequestError", request.toString());
                        }

                        @Override
                        public void onSuccess(Request request, String result) {
                            Log.d("SerchrequestData", result);
                            //解析返回数据
                            HttpResultCommBean resultObjBean = HttpResultCommBean.objectFromData(result);
                            // A missing body or a non-zero code ends here with no panel change:
                            // the record area stays hidden from the submit, and earlier results or
                            // the empty state remain.
                            if (resultObjBean == null || resultObjBean.getCode() != 0) {
                                return;
                            }
                            // The full response is parsed a second time into the typed bean to
                            // read its result list.
                            SerchBean searchBean = new Gson().fromJson(result, SerchBean.class);
                            searchData = searchBean.getResult();
                            // An empty result list shows the empty-state layout instead of the
                            // results, and results hide an earlier empty state.
                            if (searchBean.getResult().size() != 0) {
                                searchResultLayout.getData(searchData, query, activity);
                                searchResultLayout.setVisibility(View.VISIBLE);
                                search_default.setVisibility(View.GONE);
                            } else {
                                search_default.setVisibility(View.VISIBLE);
                                searchResultLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only a fully cleared field restores the record area and hides both result and empty
        // views; any other edit leaves the last results in place until the next submit.
        if ("".equals(newText)) {
            searchRecord.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
            search_default.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Hides the record area and clears stored history through SPUtils, so it needs updateActivity
     * to have run; the tags already in historyLayout are not removed here.
     */
    public void setVisibility() {
        searchRecord.setVisibility(View.GONE);
        SPUtils.getInstance(activity).cleanHistory();
    }

    @Override
    public boolean onClose() {
        Log.d("HAHAHA","关闭");
        return false;
    }


}
