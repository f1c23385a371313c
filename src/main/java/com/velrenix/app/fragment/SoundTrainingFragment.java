/*
 * Loads pages of courseware entries (type 1, classify 0) through JYMHttpService into a
 * RecyclerView, with search and load-more. Entries the user taps are recorded in the selection map
 * held by the host SelectTrackListActivity. The first page is requested in onCreate, and the
 * search and load-more listeners then drive further requests by changing searchName and pageIndex.
 * Each request carries copies of those two values, and the callback compares them with the live
 * fields to drop stale replies. Kept replies are appended to mList, the adapter is created on the
 * first non-empty page, and refreshList syncs each entry's check flag with the host map.
 */
package com.velrenix.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velrenix.app.R;
import com.velrenix.app.SelectTrackListActivity;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.bean.SoundTrainingBean;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.LogUtil;
import com.velrenix.app.utils.OkHttpUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class SoundTrainingFragment extends KeyControlFragment {
    private String TAG = "_SoundTrainingFragment_";
    private SearchView searchView;
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    /**
     * Page counter starting at 1; raised by load-more, reset by a new search, and decremented when
     * a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Number of entries asked for per request.
     */
    private int pageSize = 20;
    /**
     * Created lazily on the first non-empty page and reused afterwards; null before that.
     */
    private CommonAdapter myAdapter;
    private int type = 1;
    /**
     * type and classify are constant filters forwarded with each request.
     */
    private int classify = 0;
    /**
     * Adapter-backed list that grows page by page and is emptied at the start of each new search.
     */
    List<SoundTrainingBean.ResultBean> mList = new ArrayList<>();
    /**
     * Trimmed active query, "" for no filter; onSuccess rejects replies whose query differs from
     * it.
     */
    private String searchName = "";

    /**
     * Gives the host's id-keyed selection map, or null if the cast fails or the fragment has no
     * activity, because the exception is caught.
     */
    public SparseArray<SoundTrainingBean.ResultBean> getActivityResArray() {
        try {
            SelectTrackListActivity activity = (SelectTrackListActivity) getActivity();
            return activity.getSelectResArr();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first unfiltered page is requested here, before the view is inflated.
        initData(type, classify, "", pageIndex, pageSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sound_training, container, false);
        mRecyclerView = view.findViewById(R.id.frag_sound_train_search_recyclerView);
        mRefreshLayout = view.findViewById(R.id.frag_sound_train_search_refreshlayout);
        searchView = view.findViewById(R.id.frag_sound_train_search_edit);

        //初始化数据
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //设置刷新和加载的监听
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Incremented before sending so the reply's page number can be matched against the
                // field. For example, going from 2 to 3 requests page 3.
                pageIndex++;
                initData(type, classify, searchName, pageIndex, pageSize);
                // Stops the loading animation right away; the reply is handled separately.
                refreshlayout.finishLoadmore();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {//点击确定时触发
                // Load-more is switched back on because an earlier empty page may have turned it
                // off.
                mRefreshLayout.setEnableLoadmore(true);
                searchName = query.trim();
                LogUtil.e(TAG, "搜索条件==" + query);
                // Resetting the fields before sending ensures that older replies, which carry the
                // previous query or page, are discarded.
                pageIndex = 1;
                mList.clear();
                if (myAdapter != null) {
                    // Redraws the now-empty list at once.
                    myAdapter.notifyDataSetChanged();
                }
                initData(type, classify, searchName, pageIndex, pageSize);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {//输入值时触发
                // Only an emptied box triggers a reload of the full list; any non-empty text waits
                // until it is submitted.
                if (TextUtils.equals(newText.trim(), "")) {
                    mRefreshLayout.setEnableLoadmore(true);
                    searchName = newText.trim();
                    LogUtil.e(TAG, "搜索条件==" + newText);
                    pageIndex = 1;
                    mList.clear();
                    if (myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    }
                    initData(type, classify, searchName, pageIndex, pageSize);
                }
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search box expands it for input.
                searchView.onActionViewExpanded();

            }
        });
        return view;
    }

    /**
     * The parameters deliberately hide the same-named fields, so the callback sees the request's
     * own values for comparison.
     */
    private void initData(int type, int classify, String searchName, int pageIndex, int pageSize) {
        JYMHttpService.webcastapi_getcoursewarelist(type, classify, searchName, pageIndex, pageSize, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {
                LogUtil.e(TAG, e.getMessage());
                // A failed further page is asked for again by the next load-more.
                if (pageIndex > 1 && pageIndex == SoundTrainingFragment.this.pageIndex) {
                    SoundTrainingFragment.this.pageIndex--;
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Request request, String result) {
                // A reply that comes after the screen is left, or for a search or page since
                // replaced, is dropped.
                if (getActivity() == null || !searchName.equals(SoundTrainingFragment.this.searchName)
                        || pageIndex > SoundTrainingFragment.this.pageIndex) {
                    // For example, if page 2 is pending and a new search sets the field to 1, the
                    // reply for page 2 is discarded because 2 > 1.
                    return;
                }
                LogUtil.e(TAG, result);
                HttpResultCommBean data = HttpResultCommBean.objectFromData(result);
                // Replies whose envelope is unreadable or whose code is not 0 are dropped
                // silently.
                if (data != null && data.getCode() == 0) {
                    SoundTrainingBean soundTrainingBean = new Gson().fromJson(result, SoundTrainingBean.class);
                    final List<SoundTrainingBean.ResultBean> resultBeans = soundTrainingBean.getResult();
                    // A page with entries is stored; an empty page means there are no more
                    // results.
                    if (resultBeans.size() > 0) {//存数据
                        if (myAdapter == null) {
                            mList.addAll(resultBeans);
                            final SparseArray<SoundTrainingBean.ResultBean> arr = getActivityResArray();
                            // Every row binding captures the single host map fetched just before
                            // this, so toggles write straight into the host's selection.
                            mRecyclerView.setAdapter(myAdapter = new CommonAdapter<SoundTrainingBean.ResultBean>(getActivity(), R.layout.item_frag_sound_train, mList) {
                                @Override
                                protected void convert(ViewHolder holder, final SoundTrainingBean.ResultBean resultBean, int position) {
                                    ((TextView) holder.getView(R.id.item_frag_sound_train_tv)).setText(resultBean.getName());
                                    ((RelativeLayout) holder.getView(R.id.item_frag_sound_train_parent_rl)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!resultBean.getCheck()) {
                                                // At 20 entries in the host map a new selection is
                                                // refused, whichever list added the entries.
                                                if (arr.size() >= 20) {
                                                    Toast.makeText(mContext, "选择歌曲不能超过20首!", Toast.LENGTH_LONG).show();
                                                } else {
                                                    // Marks the entry, swaps the icon and stores it by
                                                    // id, then tells the host to recount.
                                                    resultBean.setCheck(true);
                                                    ((ImageView) holder.getView(R.id.item_frag_sound_train_img)).setImageResource(R.mipmap.item_farg_sound_select);
                                                    if (null != arr) {
                                                        arr.put(resultBean.getId(), resultBean);
                                                    }
                                                    refreshNum();
                                                }
                                            } else {
                                                // Unmarks the entry, restores the icon and removes
                                                // its id from the host map.
                                                resultBean.setCheck(false);
                                                ((ImageView) holder.getView(R.id.item_frag_sound_train_img)).setImageResource(R.mipmap.item_frag_sound_select_normal);
                                                if (null != arr) {
                                                    arr.remove(resultBean.getId());
                                                }
                                                refreshNum();
                                            }
                                        }
                                    });
                                    // The icon is chosen from the host map rather than the local
                                    // flag, which keeps recycled rows in line with the host.
                                    if (arr.get(resultBean.getId()) != null) {
                                        ((ImageView) holder.getView(R.id.item_frag_sound_train_img)).setImageResource(R.mipmap.item_farg_sound_select);
                                    } else {
                                        ((ImageView) holder.getView(R.id.item_frag_sound_train_img)).setImageResource(R.mipmap.item_frag_sound_select_normal);
                                    }
                                }
                            });
                        } else {
                            mList.addAll(resultBeans);
                            //更新数据
                            myAdapter.notifyDataSetChanged();
                        }
                        // Recomputes every entry's check flag from the host map after the list
                        // grows.
                        refreshList();
                    } else {//搜索无结果
                        // An empty page with nothing shown means no matches; with entries already
                        // shown it means all pages are loaded. Load-more is disabled until a
                        // search or clear re-enables it.
                        if (mList.size() < 1) {
                            Toast.makeText(getActivity(), "没有搜索内容!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "已经加载全部!", Toast.LENGTH_LONG).show();
                        }
                        mRefreshLayout.setEnableLoadmore(false);
                    }
                }
            }
        });
    }

    /**
     * Callable by the host to resync check flags after the selection changes; it is skipped when
     * the host map cannot be obtained.
     */
    public void refreshList() {
        SparseArray<SoundTrainingBean.ResultBean> selResArr = getActivityResArray();
        if (selResArr != null) {
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                SoundTrainingBean.ResultBean bean = mList.get(i);
                if (selResArr.get(bean.getId()) != null) {
                    bean.setCheck(true);
                } else {
                    bean.setCheck(false);
                }
            }
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Tells the host to refresh its selection count, ignoring any exception when the host is
     * absent or of another type.
     */
    private void refreshNum() {
        try {
            ((SelectTrackListActivity) getActivity()).refreshCountNumber();
        } catch (Exception e) {

        }
    }
}
