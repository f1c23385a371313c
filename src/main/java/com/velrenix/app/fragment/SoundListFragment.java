/*
 * Fetches a paged list of courseware entries (type 1, classify 1) through JYMHttpService, shows
 * them in a RecyclerView, and lets the user search, load more pages, and tick entries into a
 * selection map owned by the host SelectTrackListActivity. The first page is requested from
 * onCreate. Later requests come from the load-more and search listeners. Each request passes a
 * snapshot of searchName and pageIndex, and onSuccess compares that snapshot with the live fields
 * so stale replies are dropped. A reply that is kept is appended to mList, the adapter is built on
 * the first non-empty reply, and refreshList then copies the host's selection into each entry's
 * check flag.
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

public class SoundListFragment extends KeyControlFragment {
    private  String TAG = "_SoundListFragment_";
    private SearchView searchView;
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    /**
     * 1-based number of the highest page requested so far; load-more raises it, a new search
     * resets it to 1, and a failed further page steps it back.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Null until the first non-empty reply arrives, then kept and reused for every later page and
     * search.
     */
    private CommonAdapter myAdapter;
    /**
     * type and classify are fixed filter values sent unchanged with every request.
     */
    private int type = 1;
    private int classify = 1;
    /**
     * Backing list shared with the adapter; pages are appended in arrival order and the list is
     * cleared when a new search starts.
     */
    List<SoundTrainingBean.ResultBean> mList = new ArrayList<>();
    /**
     * Current trimmed query, where "" means unfiltered; onSuccess compares it with the request's
     * copy.
     */
    private String searchName = "";

    /**
     * Returns the host's selection map keyed by entry id, or null when the host is not a
     * SelectTrackListActivity or the fragment is detached, since the cast or the call throws and
     * is caught.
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
        // Sent before onCreateView runs, with an empty query and page 1.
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
                // Bumped before the request so the reply's pageIndex equals the field; for
                // example, after page 1 the next load-more sets 2 and asks for page 2.
                pageIndex++;
                initData(type, classify, searchName, pageIndex, pageSize);
                // Ends the loading indicator at once, without waiting for the reply.
                refreshlayout.finishLoadmore();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Re-enabled because an earlier empty page may have switched load-more off.
                mRefreshLayout.setEnableLoadmore(true);
                searchName = query.trim();
                // searchName and pageIndex are updated before the request, so replies still in
                // flight for the old query fail the check in onSuccess.
                pageIndex = 1;
                mList.clear();
                if (myAdapter != null) {
                    // Shows the emptied list immediately rather than waiting for the new reply.
                    myAdapter.notifyDataSetChanged();
                }
                initData(type, classify, searchName, pageIndex, pageSize);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the text reloads. For example, changing "abc" to "" restores the
                // unfiltered list from page 1, while typing non-empty text waits for submit.
                if(TextUtils.equals(newText.trim(), "")) {//全部显示
                    mRefreshLayout.setEnableLoadmore(true);
                    searchName = newText.trim();
                    LogUtil.e(TAG, "搜索条件=="+newText);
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
        return view;
    }

    /**
     * The parameters shadow the fields on purpose: the callback reads them as the request's own
     * values and compares them with the live fields.
     */
    private void initData(int type, int classify, String searchName, int pageIndex, int pageSize) {
        JYMHttpService.webcastapi_getcoursewarelist(type, classify, searchName, pageIndex, pageSize, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {
                LogUtil.e(TAG, e.getMessage());
                // A failed further page is asked for again by the next load-more.
                if (pageIndex > 1 && pageIndex == SoundListFragment.this.pageIndex) {
                    SoundListFragment.this.pageIndex--;
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Request request, String result) {
                // A reply that comes after the screen is left, or for a search or page since
                // replaced, is dropped.
                if (getActivity() == null || !searchName.equals(SoundListFragment.this.searchName)
                        || pageIndex > SoundListFragment.this.pageIndex) {
                    // For example, if page 3 is in flight when a search resets the field to 1, the
                    // reply has 3 > 1 and is ignored.
                    return;
                }
                // The common envelope is checked first. Any reply that cannot be read or has a
                // code other than 0 is ignored without a message.
                HttpResultCommBean data = HttpResultCommBean.objectFromData(result);
                if(data != null && data.getCode() == 0) {
                    SoundTrainingBean soundTrainingBean = new Gson().fromJson(result, SoundTrainingBean.class);
                    final List<SoundTrainingBean.ResultBean> resultBeans = soundTrainingBean.getResult();
                    // A non-empty page is stored; an empty page marks the end of the results.
                    if(resultBeans.size() > 0) {//存数据
                        if(myAdapter == null) {
                            mList.addAll(resultBeans);
                            // The host map is fetched once and captured by every row binding, so
                            // all rows edit the same map.
                            final SparseArray<SoundTrainingBean.ResultBean> arr = getActivityResArray();
                            mRecyclerView.setAdapter(myAdapter = new CommonAdapter<SoundTrainingBean.ResultBean>(getActivity(), R.layout.item_frag_sound_train, mList) {
                                @Override
                                protected void convert(ViewHolder holder, final SoundTrainingBean.ResultBean resultBean, int position) {
                                    ((TextView) holder.getView(R.id.item_frag_sound_train_tv)).setText(resultBean.getName());
                                    ((RelativeLayout) holder.getView(R.id.item_frag_sound_train_parent_rl)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!resultBean.getCheck()) {
                                                // The limit counts every entry in the host map, not
                                                // just this list, so 20 stored ids block any further
                                                // selection.
                                                if(arr.size() >= 20) {
                                                    Toast.makeText(mContext, "选择歌曲不能超过20首!", Toast.LENGTH_LONG).show();
                                                } else {
                                                    // The flag, the icon and the host map are updated
                                                    // together, then refreshNum lets the host update its
                                                    // count.
                                                    resultBean.setCheck(true);
                                                    ((ImageView) holder.getView(R.id.item_frag_sound_train_img)).setImageResource(R.mipmap.item_farg_sound_select);
                                                    if (null != arr) {
                                                        arr.put(resultBean.getId(), resultBean);
                                                    }
                                                    refreshNum();
                                                }
                                            } else {
                                                resultBean.setCheck(false);
                                                ((ImageView) holder.getView(R.id.item_frag_sound_train_img)).setImageResource(R.mipmap.item_frag_sound_select_normal);
                                                if (null != arr) {
                                                    arr.remove(resultBean.getId());
                                                }
                                                refreshNum();
                                            }

                                        }
                                    });
                                    // The icon follows membership in the host map rather than the
                                    // flag, so a recycled row shows the state the host holds.
                                    if(arr.get(resultBean.getId()) != null) {
                                        ((ImageView) holder.getView(R.id.item_frag_sound_train_img)).setImageResource(R.mipmap.item_farg_sound_select);
                                    } else {
                                        ((ImageView) holder.getView(R.id.item_frag_sound_train_img)).setImageResource(R.mipmap.item_frag_sound_select_normal);
                                    }
                                }
                            });
                        } else {
                            mList.addAll(resultBeans);
                            myAdapter.notifyDataSetChanged();
                        }
                        // Re-derives the check flags for all entries, including the new page, from
                        // the host map.
                        refreshList();
                    } else {//搜索无结果
                        // An empty first page means the search found nothing; an empty later page
                        // means everything has been loaded. Either way load-more stays off until
                        // the next search or clear.
                        if(mList.size()<1) {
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
     * Public so the host can resync this list after the selection changes elsewhere; it does
     * nothing while the host map is unavailable.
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
     * Asks the host to update its selected-count display; exceptions from a missing or different
     * host are swallowed.
     */
    private void refreshNum() {
        try {
            ((SelectTrackListActivity) getActivity()).refreshCountNumber();
        } catch (Exception e) {

        }
    }
}
