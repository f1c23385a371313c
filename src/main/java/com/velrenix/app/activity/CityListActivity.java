/*
 * Shows a searchable list of cities, with a letter side bar that jumps to an initial. queryData
 * sends the current search condition to the server and, on a good reply, refills mlistBean and
 * either creates the CityAdapter or passes it the new list. Submitting a query, or clearing the
 * search text, resets mlistBean and runs the request again. The side bar reports letters through
 * onLetterSelected, which asks the adapter for that letter's row and scrolls to it. The adapter
 * exists only after the first non-empty reply, so letter jumps do nothing before then.
 */
package com.velrenix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrenix.app.AutoSizeAppCompatActivity;
import com.velrenix.app.HomeActivity;
import com.velrenix.app.R;
import com.velrenix.app.adapter.CityAdapter;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.bean.SchoolCityListBean;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.ToastHelper;
import com.velrenix.app.view.LetterSideBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class CityListActivity extends AutoSizeAppCompatActivity implements LetterSideBar.OnTouchLetterListener{
    private static final String TAG = "CityListActivity";
    public RecyclerView mRecyclerView;
    private TextView mTvMask;
    private LetterSideBar mLsSidebar;

    private LinearLayoutManager mLinearLayoutManager;
    private CityAdapter mAdapter;
    /**
     * Condition sent with the next request; it starts empty, so the first load from initView asks
     * with an empty condition.
     */
    private String mstrSearchCondition = "";
    /**
     * Backing list shared with the adapter: the same object is passed to the CityAdapter
     * constructor and to changeData, and it is cleared before each new query.
     */
    private List<SchoolCityListBean.ResultBean> mlistBean = new ArrayList<>();
    private LinearLayout zhibo_fanhui_imag_lin;
    private SearchView mSearchView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        initView();

    }

    private void initView() {
        mTvMask = findViewById(R.id.tv_letter_mask);
        mLsSidebar = findViewById(R.id.letter_side_bar);
        // The side bar shows the touched letter in tv_letter_mask and reports the selection to
        // this activity.
        mLsSidebar.setOverLayTextView(mTvMask);
        mLsSidebar.setOnTouchLetterListener(this);
        mRecyclerView = findViewById(R.id.city_search_recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mSearchView = findViewById(R.id.city_search_edit);
        //修改searchview
        if(mSearchView != null){
            //修改search图标
            int iconId =  mSearchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
            ImageView searchicon = mSearchView.findViewById(iconId);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchicon.getLayoutParams();
            params.leftMargin -= 24;
            if(searchicon != null) searchicon.setLayoutParams(params);
            //修改输入框文字,提示字体
            int mTextViewId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView mEditText = mSearchView.findViewById(mTextViewId);
            mEditText.setTextSize(13);
            LinearLayout.LayoutParams textparams = (LinearLayout.LayoutParams)mEditText.getLayoutParams();
            textparams.height = LinearLayout.LayoutParams.WRAP_CONTENT ;
            textparams.leftMargin = -24;
            mEditText.setLayoutParams(textparams);
        }
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting trims the query, clears the list and queries again; returning false
                // keeps the SearchView's default submit handling.
                mstrSearchCondition = query.trim();
                mlistBean.clear();
                initData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing triggers a request only when the trimmed text becomes empty, which
                // reloads with an empty condition; other edits wait for submit. For example, "  "
                // trims to "" and reloads.
                String strtext = newText.trim();
                if(TextUtils.equals(strtext, "")){
                    mstrSearchCondition = newText.trim();
                    mlistBean.clear();
                    initData();
                }
                return false;
            }
        });
        zhibo_fanhui_imag_lin=findViewById(R.id.zhibo_fanhui_imag_lin);
        zhibo_fanhui_imag_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back row opens HomeActivity and then finishes this screen.
                Intent intent = new Intent(CityListActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // Every load goes through here and always uses the stored mstrSearchCondition.
        queryData(mstrSearchCondition);
    }

    /**
     * 查询数据
     * @param strSearch    查询条件
     */
    private void queryData(String strSearch){
        JYMHttpService.schoolapi_getcitylist(strSearch, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.i(TAG, "result = " + result);
                final HttpResultCommBean ret = HttpResultCommBean.objectFromData(result);

                // A reply that does not parse shows the network error, and any non-zero code the
                // server message; both leave the current list untouched.
                if (ret == null) {
                    ToastHelper.showToast(CityListActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT);
                } else if (ret.getCode() != 0) {
                    ToastHelper.showToast(CityListActivity.this, ret.getMessage(), Toast.LENGTH_SHORT);
                } else {
                    // The reply is parsed a second time into SchoolCityListBean; if that fails,
                    // the raw reply text is shown as the toast.
                    SchoolCityListBean bean = SchoolCityListBean.objectFromData(result);
                    if(bean == null){
                        ToastHelper.showToast(CityListActivity.this, result, Toast.LENGTH_SHORT);
                    }else{
                        //当次获取的数据
                        List<SchoolCityListBean.ResultBean> newdata = bean.getResult();
                        // A non-empty result replaces the list contents in place; the first such
                        // reply creates the adapter and attaches it, later ones pass the list to
                        // changeData.
                        if(newdata != null && newdata.size() > 0){
                            mlistBean.clear();
                            mlistBean.addAll(newdata);
                            if(mAdapter == null){
                                mAdapter = new CityAdapter(CityListActivity.this, mlistBean);
                                mRecyclerView.setAdapter(mAdapter);
                            }else{
                                mAdapter.changeData(mlistBean);
                            }

                        }else{
                            // An empty result leaves the list and adapter as they are; one toast
                            // is shown when mlistBean has no rows and a different one when it
                            // still holds rows.
                            if(mlistBean.size() < 1){
                                Toast.makeText(CityListActivity.this, "没有搜索内容!", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(CityListActivity.this, "已经加载全部!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                Log.d(TAG, "onSuccess: "+"result");


            }

            @Override
            public void onError(Request request, IOException e) {

                // IO errors are only logged; the list and screen stay as they were.
                Log.d(TAG, "onError: "+e.toString());

            }
        });

    }




    @Override
    public void onLetterSelected(String letter) {
        // Letter touches are ignored until a non-empty reply has created the adapter.
        if (mAdapter == null || mLinearLayoutManager == null || mRecyclerView == null){
            return;
        }
        // getPosition gives -1 when no row matches the letter, and then nothing scrolls.
        int position = mAdapter.getPosition(letter);
        if (position != -1) {
            int firstPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
            int lastPosition = mLinearLayoutManager.findLastVisibleItemPosition();
            // A target at or above the first visible row is scrolled to directly; for example,
            // with row 10 first visible, a target of 4 is brought to the top edge.
            if (position <= firstPosition) {
                mRecyclerView.scrollToPosition(position);
            } else if (position <= lastPosition) {
                // Within the visible range, the child index is the position minus firstPosition,
                // and scrolling by that child's top lifts it to the top. For example, with row 10
                // first visible and target 13, child 3 with top 240 px gives scrollBy(0, 240).
                int top = mRecyclerView.getChildAt(position - firstPosition).getTop();
                mRecyclerView.scrollBy(0, top);
            } else {
                // Below the visible rows, scrollToPosition would only bring the item into view at
                // the bottom edge, so it is placed at offset 0 from the top.
                mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }

    }
}
