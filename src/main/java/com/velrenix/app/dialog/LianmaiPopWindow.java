/*
 * Shows a bottom popup that lists users asking to connect to the mic for one webcast, and lets the
 * host connect one of them at a time. request_lianmailist fills mResultList from the server and
 * hands it to the adapter. The adapter's last-connected entry (an id of -1 means nobody) is the
 * marker that OnClickItem, closeLianMai and the list refresh all read or reset. A tap either ends
 * the current connection through the activity's Handler or starts a new one through
 * webcastapi_disposeconnectmic. The checkbox posts the switch state on the EventBus, and
 * switchLianMai sets it from outside.
 */
package com.velrenix.app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrenix.app.LiveRoomActivity;
import com.velrenix.app.R;
import com.velrenix.app.bean.ConnectMicListBean;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.data.EventBusSetConnectMicStatus;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.services.ZegoService;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.ToastHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class LianmaiPopWindow extends PopupWindow implements LianMaiListAdapter.OnClickListener, View.OnClickListener {
    private static String TAG = "__my__";
    private Context mContext = null;
    private View mPopWindow = null;
    private LianMaiListAdapter mAdapter = null;
    private RecyclerView mRecyclerView = null;
    /**
     * Receives LiveRoomActivity.Handler_Bottom_Control messages: arg1 4 with the tapped entry as
     * obj when a connection is ended, and arg1 2 with arg2 1 when the server accepts a connection;
     * when null, no message is sent.
     */
    Handler mHandler;
    /**
     * Minimum gap in milliseconds between accepted item taps; the test is strictly greater, so a
     * tap exactly 3000 ms after the last accepted one is still rejected with the warning toast.
     */
    private final long MAX_CLICK_MIN_DURATION = 3000;

    /**
     * Time of the last accepted tap; starting at 0 lets the first tap through, since the current
     * time is far larger than 3000.
     */
    private long mLastClick = 0;

    /**
     * Used only for the connect request in OnClickItem; request_lianmailist takes its own webcast
     * id argument.
     */
    private String mWebCastID = "";
    private CheckBox mLianMaiSwitch;

    public LianmaiPopWindow(Context context, String webCastId, Handler handler) {
        super(context);
        mHandler = handler;
        mContext = context;
        // The adapter and its click listener are set up before initPopWindow, because
        // initPopWindow attaches this adapter to the RecyclerView.
        mAdapter = new LianMaiListAdapter(mContext);
        mAdapter.setOnClickListener(this);
        mWebCastID = webCastId;
        initPopWindow();
    }

    private void initPopWindow() {
        mPopWindow = LayoutInflater.from(mContext).inflate(R.layout.dialog_lianmai_layout, null);
        mRecyclerView = mPopWindow.findViewById(R.id.mRecyclerView);
        mLianMaiSwitch = mPopWindow.findViewById(R.id.dialog_lianmai_switch);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);

        mRecyclerView.setAdapter(mAdapter);

        setPopWindow();
        mLianMaiSwitch.setOnClickListener(this);
    }

    /**
     * Removes the first entry whose id matches and clears the connected marker, so the list no
     * longer shows anyone as connected.
     */
    public void closeLianMai(int id){
        if (mAdapter != null) {
            int nDeleteIndex = -1;
            for (int i = 0; i < mResultList.size(); i++) {
                if (mResultList.get(i).getId() == id) {
                    nDeleteIndex = i;
                    break;
                }
            }
            if (nDeleteIndex != -1) {
                mResultList.remove(nDeleteIndex);
                mAdapter.setList(mResultList);
            }

            // Cleared even when the id was not found, so a close for an unknown id still frees the
            // connection slot for the next tap.
            mAdapter.setLastLianMaiData(null);
            mAdapter.notifyDataSetChanged();
        }
    }
    private void setPopWindow(){
        this.setContentView(mPopWindow);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopFromBottomview弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.gift_dialog_anim_style);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable background = new ColorDrawable(0x99000000);//把背景做灰色处理
        // 设置SelectPicPopFromBottomview弹出窗体的背景
        this.setBackgroundDrawable(background);
    }

    public void show(View parent){
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    List<ConnectMicListBean.ResultBean> mResultList;
    ConnectMicListBean mConnectData = null;
    public void request_lianmailist(String webCastId, int page, int row){
        // The response is parsed twice: first as the common bean so that only code 0 is accepted,
        // then as the list bean for the entries.
        JYMHttpService.webcastapi_getconnectmiclist(webCastId, page, row, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                Log.d(TAG, "onSuccess: lianmai  "+result);
                HttpResultCommBean commBean = HttpResultCommBean.objectFromData(result);
                if(commBean != null && commBean.getCode() == 0) {
                    ConnectMicListBean listData = ConnectMicListBean.objectFromData(result);
                    if(listData != null){
                        // The list object from the parsed bean replaces the previous one, so
                        // earlier edits to mResultList are dropped on each refresh.
                        mResultList = listData.getResult();
                        if(mAdapter != null){
                            if(mAdapter.mLastLianMaiData.getId() != -1) {
                                //当前有连麦用户时，如果它不在新请求的列表中，则插入该数据到第0个位置
                                boolean exists = false;
                                for (ConnectMicListBean.ResultBean data : mResultList) {
                                    if (data.getId() == mAdapter.mLastLianMaiData.getId()) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    // Keeps the connected user visible at the top, e.g. connected
                                    // id 7 with server ids [3, 5] gives [7, 3, 5]; a copy is
                                    // inserted so the list and the marker are different objects.
                                    mResultList.add(0, mAdapter.mLastLianMaiData.copy());
                                    Log.d(TAG, "onSuccess: 把连麦用户添加到列表");
                                }
                                mAdapter.setList(mResultList);
                            }else{
                                mAdapter.setList(mResultList);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(Request request, IOException e) {

            }
        });
    }

    @Override
    public void OnClickItem(View view, int position) {
        if(mResultList != null) {
            long click = System.currentTimeMillis();
            // Debounce: a tap is handled only if more than MAX_CLICK_MIN_DURATION has passed since
            // the last accepted tap; otherwise the else branch shows a warning toast.
            if (click - mLastClick > MAX_CLICK_MIN_DURATION) {
                mLastClick = click;
                ConnectMicListBean.ResultBean data = mResultList.get(position);
                // Tapping the entry that is already connected ends the connection, but only when
                // the Zego engine exists; if the engine is null, control falls through and the
                // connect request below is sent again for the same entry.
                if(mAdapter.getLastLianMaiData().getId() == data.getId()){
                    Log.d(TAG, "OnClickItem: 结束按钮");
                    if(ZegoService.getInstance().getEngine() != null){
                        mAdapter.setLastLianMaiData(null);
                        // Removed by object reference, then the activity is told through the
                        // handler to take down that user's stream.
                        mResultList.remove(data);
                        //将连麦UI 流移除掉
                        mAdapter.notifyDataSetChanged();
                        if (mHandler != null) {
                            Message msg = new Message();
                            msg.what = LiveRoomActivity.Handler_Bottom_Control;
                            msg.arg1 = 4;
                            msg.obj = data;
                            mHandler.sendMessage(msg);
                        }
                        return;
                    }
                }else if(mAdapter.getLastLianMaiData().getId() != -1 ){
                    ToastHelper.showToast(mContext, mContext.getString(R.string.zhengzailianmaizhong), Toast.LENGTH_SHORT);
                    return ;
                }
                //按钮状态设置为结束
                mAdapter.setLastLianMaiData(data);
                JYMHttpService.webcastapi_disposeconnectmic(mWebCastID, "" + data.getId(), "1", new OkHttpUtils.HttpCallBack() {
                    @Override
                    public void onSuccess(Request request, String result) {
                        HttpResultCommBean commBean = HttpResultCommBean.objectFromData(result);
                        Log.d(TAG, "onSuccess: 2222222"+result);
                        if (commBean != null) {
                            // On a non-zero code the entry is dropped from the list, the marker is
                            // cleared and the server's message is shown.
                            if (commBean.getCode() != 0) {
                                int nDeleteIndex = -1;
                                for (int i = 0; i <mResultList.size(); i++) {
                                    if (mResultList.get(i).getId() == data.getId()) {
                                        nDeleteIndex = i;
                                        break;
                                    }
                                }
                                if (nDeleteIndex != -1) {
                                    mResultList.remove(nDeleteIndex);
                                    mAdapter.setList(mResultList);
                                    mAdapter.notifyDataSetChanged();
                                }
                                mAdapter.setLastLianMaiData(null);
                                ToastHelper.showToast(LianmaiPopWindow.this.mContext, commBean.getMessage(), Toast.LENGTH_SHORT);
                                return;
                            }else{
                                //连接成功
                                //按钮状态设置为结束
                                if(mAdapter.getLastLianMaiData().getId() == data.getId()) {
                                    mAdapter.setLastLianMaiData(data);
                                    if (mHandler != null ) {
                                        Message msg = new Message();
                                        msg.what = LiveRoomActivity.Handler_Bottom_Control;
                                        msg.arg1 = 2;
                                        msg.arg2 = 1;
                                        mHandler.sendMessage(msg);
                                    }
                                }else{
                                    mAdapter.setLastLianMaiData(null);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Request request, IOException e) {
                        // Not connected: the marker set above is cleared, so this user or another
                        // can be tapped again.
                        mAdapter.setLastLianMaiData(null);
                        mAdapter.notifyDataSetChanged();
                        ToastHelper.showToast(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_SHORT);
                    }
                });
            }else{
                // Taps rejected by the debounce end here.
                ToastHelper.showToast(mContext, mContext.getString(R.string.lianmaiwaring), Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * Empties the current list in place and does nothing before the first successful load; the
     * connected marker is left as it is.
     */
    public void clear() {
        if(mResultList != null ) {
            mResultList.clear();
            if(mAdapter != null) {
                mAdapter.setList(mResultList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(mLianMaiSwitch != null) {
            if (view.getId() == mLianMaiSwitch.getId()) {
                Log.d(TAG, "onClick: 222  " + mLianMaiSwitch.isChecked());
                // The checkbox flips its state before the click listener runs, so ticking it posts
                // 0 and unticking it posts 1.
                EventBus.getDefault().post(new EventBusSetConnectMicStatus(!mLianMaiSwitch.isChecked() ? 1 : 0));
            }
        }
    }

    /**
     * 设置连麦开关状态
     */
    public void switchLianMai(boolean open) {
        // setChecked does not fire the click listener, so switching from code posts no EventBus
        // event; turning it off also empties the list but leaves the connected marker untouched.
        if(mLianMaiSwitch != null) {
            mLianMaiSwitch.setChecked(open);
            //如果关闭，则清除所有
            if(open == false){
                if(mAdapter != null && mResultList != null ) {
                    mResultList.clear();
                    mAdapter.setList(mResultList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
