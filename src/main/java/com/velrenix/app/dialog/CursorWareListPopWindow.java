/*
 * Bottom-anchored popup listing a course's wares. request_cursor fetches the list over HTTP,
 * parses it and hands it to the adapter. Tapping a row marks it as playing and posts an
 * EventBusPlayMp3 with its ID, name and URL on the default EventBus. playControl lets the owner
 * move the play marker or change the playing flag from outside. After a load, the popup and the
 * adapter hold the same list object, so click positions index the rows shown.
 */
package com.velrenix.app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velrenix.app.R;
import com.velrenix.app.bean.GetWebCastCourseWaresBean;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.data.EventBusPlayMp3;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.ToastHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class CursorWareListPopWindow extends PopupWindow implements CursorWareListAdapter.OnClickListener , SearchView.OnQueryTextListener ,
        SearchView.OnCloseListener  {
    private CursorWareListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private  List<GetWebCastCourseWaresBean.ResultBean>   mList   ;
    static final String TAG= "__my__";
    private  View  mPopWindow = null;
    private  SearchView                         mSearchView;

    /**
     * The adapter is created and its listener wired before initPopWindow, because initPopWindow
     * binds that adapter to the RecyclerView.
     */
    public CursorWareListPopWindow(Context context) {
        super(context);
        mContext =  context ;
        mAdapter = new CursorWareListAdapter(context);
        mAdapter.setOnClickListener(this);
        initPopWindow();
    }

    private void initPopWindow()  {
        mPopWindow = LayoutInflater.from(mContext).inflate(R.layout.dialog_coursewarelist_layout , null);
        mRecyclerView = mPopWindow.findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        //绑定数据
        mRecyclerView.setAdapter(mAdapter);
        mSearchView = mPopWindow.findViewById(R.id.search_edit);
        // Listeners are attached only when the layout contains the search box.
        if (null != mSearchView) {
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnCloseListener(this);
        }
        setPopWindow();
    }

    /**
     * Full width and content height. Focusable so the popup takes input and back presses, over a
     * translucent dark background drawable.
     */
    private  void setPopWindow()  {
        setContentView(mPopWindow);
        // 设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可获取焦点
        this.setFocusable(true);
        //设置动画
        this.setAnimationStyle(R.style.gift_dialog_anim_style);
        // 设置弹出窗体显示时的背景色
        this.setBackgroundDrawable(new ColorDrawable(0x99000000));
    }

    public  void show(View parent) {
        // Bottom-centre of the window that holds parent, with no offset.
        this.showAtLocation(parent , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Asynchronous; the callbacks below update the adapter, and each successful load replaces the
     * list rather than appending to it.
     */
    public  void request_cursor(String mCourseID) {
        JYMHttpService.webcastapi_getwebcastcoursewares(mCourseID, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException ex) {
                // A network failure shows a generic error toast and leaves the current list as it
                // is.
                ToastHelper.showToast(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(Request request, String result) {
                // The body is first read as the common envelope to check its code; only code 0
                // leads to a second parse of the same text as the full courseware bean.
                HttpResultCommBean commResultBean = HttpResultCommBean.objectFromData(result);
                if (commResultBean == null) {
                    // When the envelope can't be read, the raw body becomes the toast text.
                    ToastHelper.showToast(mContext, result, Toast.LENGTH_SHORT);
                    return;
                } else {
                    if (commResultBean.getCode() == 0) {
                        try {
                            GetWebCastCourseWaresBean bean = new Gson().fromJson(result, GetWebCastCourseWaresBean.class);
                            if (mAdapter != null) {
                                // Kept in the popup too, because OnClickItem looks rows up in
                                // mList rather than asking the adapter.
                                mList =  bean.getResult() ;
                                mAdapter.setList(mList);
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (JsonSyntaxException e) {
                            ToastHelper.showToast(mContext, result, Toast.LENGTH_SHORT);
                        }
                    } else {
                        // Any non-zero code shows the server's message.
                        ToastHelper.showToast(mContext, commResultBean.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
                Log.d(TAG, "onSuccess: 111");
            }
        });
    }

    /**
     * Moves the play marker to the item with this ID and sets whether its button shows as
     * selected. The full refresh redraws every row, so the previous marker clears.
     */
    public  void playControl (int  id ,  boolean is_playing) {
       if (mAdapter == null)   return;
       mAdapter.setPlayID(id);
       mAdapter.setPlaying(is_playing);
       mAdapter.notifyDataSetChanged();
    }
    @Override
    public void OnClickItem(View view, int position) {
        // Ignores a click that arrives before the list has loaded; an out-of-range position is
        // ignored as well.
        if (mList== null) return;
        if(mList.size()>position) {
            GetWebCastCourseWaresBean.ResultBean  courseWare = mList.get(position);
            Log.d(TAG, "OnClickItem:b " + position) ;
            // The tapped row is marked as playing here, without waiting for a playControl call.
            mAdapter.setPlayID(courseWare.getId());
            mAdapter.setPlaying(true);
            // Posted on the default bus, so every subscriber registered for EventBusPlayMp3
            // receives it.
            EventBus.getDefault().post(new EventBusPlayMp3(courseWare.getId() , courseWare.getName(), courseWare.getUrl()));
            Log.d(TAG, "OnClickItem:e " + position) ;
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            ToastHelper.showToast(mContext,  courseWare.getName(), Toast.LENGTH_SHORT);
        }
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        Log.d(TAG, "onQueryTextSubmit: " + s );
        // Returning false leaves the SearchView's default handling in place; the list itself is
        // never filtered.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        Log.d(TAG, "onQueryTextChange: " + s);
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView clear and close itself as usual.
        return false;
    }
}
