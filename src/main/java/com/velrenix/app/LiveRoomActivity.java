/*
 * Runs one live room screen: it reads the webcast id, title and role flag from the intent, asks
 * the server for room data, then creates the Zego engine, logs into the room named by the channel
 * id and plays or publishes video streams as the engine reports them. Engine callbacks, server
 * replies and button presses become Message codes on mHandler, which HandleCommandObs routes to
 * the Command fields bound in initHandleCommand. Websocket and other app events arrive through
 * EventBus subscribers and drive co-streaming requests, gift display with a queued full-screen
 * animation, stop notices and head counts. Barrage lines are shown in a capped list and, for the
 * IDENTIFY_ZHUBO role, buffered and uploaded in batches of 100 by a five-second handler loop.
 * onDestroy releases streams, the room, timers and that loop in a fixed order.
 */
package com.velrenix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velrenix.app.bean.ConnectMicListBean;
import com.velrenix.app.bean.GetWebCastSeeBean;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.bean.WebCastDetailBean;
import com.velrenix.app.bean.WebSocketLoginBean;
import com.velrenix.app.bean.WebSocketMessageType3;
import com.velrenix.app.bean.WebSocketMessageType4;
import com.velrenix.app.bean.WebSocketMessageType5;
import com.velrenix.app.bean.WebSocketMessageType6;
import com.velrenix.app.command.HandleCommandObs;
import com.velrenix.app.config.ZegoBeautifyOptionData;
import com.velrenix.app.danmaku.DanmaServerSendBean;
import com.velrenix.app.danmaku.DanmakuListAdapter;
import com.velrenix.app.danmaku.DanmakuListItemInfo;
import com.velrenix.app.data.EventBusLiveRoomData;
import com.velrenix.app.data.EventBusMeiYanUpdate;
import com.velrenix.app.data.EventBusMessageNotifyService;
import com.velrenix.app.data.EventBusMessageWebSocket;
import com.velrenix.app.data.EventBusPlayMp3;
import com.velrenix.app.data.EventBusSetConnectMicStatus;
import com.velrenix.app.data.EventBusZegoData;
import com.velrenix.app.data.GlobalData;
import com.velrenix.app.dialog.CursorWareListPopWindow;
import com.velrenix.app.dialog.LianmaiPopWindow;
import com.velrenix.app.dialog.LiveDanmakuEditPopWindow;
import com.velrenix.app.dialog.MeiYanPopWindow;
import com.velrenix.app.dialog.WXSharePopWindow;
import com.velrenix.app.gift.GiftGroupLayout;
import com.velrenix.app.http.HttpConst;
import com.velrenix.app.live.ZegoCodecConfigure;
import com.velrenix.app.reward.DanmakuGiftBean;
import com.velrenix.app.reward.GiftPopupWindow;
import com.velrenix.app.reward.GiftResult;
import com.velrenix.app.services.ConstData;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.services.WebSocketService;
import com.velrenix.app.services.ZegoService;
import com.velrenix.app.utils.DateUtils;
import com.velrenix.app.utils.MessageCreate;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.SharedPreferencesUtil;
import com.velrenix.app.utils.ToastHelper;
import com.velrenix.app.view.AnimationsContainer;
import com.velrenix.app.view.LiveRoomGuide;
import com.velrenix.app.view.LiveRoomViewMgr;

import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoIMSendBarrageMessageCallback;
import im.zego.zegoexpress.callback.IZegoIMSendBroadcastMessageCallback;
import im.zego.zegoexpress.callback.IZegoIMSendCustomCommandCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerSeekToCallback;
import im.zego.zegoexpress.constants.ZegoBeautifyFeature;
import im.zego.zegoexpress.constants.ZegoMediaPlayerNetworkEvent;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.constants.ZegoPlayerMediaEvent;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRemoteDeviceState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoViewMode;
import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo;
import im.zego.zegoexpress.entity.ZegoBeautifyOption;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality;
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoStreamRelayCDNInfo;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import me.jessyan.autosize.AutoSizeCompat;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/*直播间*/
public class LiveRoomActivity extends AutoSizeAppCompatActivity implements View.OnClickListener, LiveDanmakuEditPopWindow.EditTextSendListener {

    /**
     * mAudience takes one of these three values. It is 1 for a viewer, 2 when the intent
     * flag is false, and 3 after a viewer starts publishing. Only IDENTIFY_TINGZHONG is passed on,
     * as the websocket code on first connect.
     */
    private final int IDENTIFY_TINGZHONG = 1;
    private final int IDENTIFY_ZHUBO = 2;
    private final int IDENTIFY_TINGZHONG_LAIMAI = 3;

    public static final String LIVE_ROOM_GIFT_PAY = "liveRoomGiftPay";

    private boolean mRetryComming = false;
    /**
     * Set when the websocket reports close or error. The next connect event then logs in with code
     * 8 instead of the viewer code and clears the flag, so only a reconnect after a failure uses
     * code 8.
     */
    private boolean mWebSocketErr = false;
    /**
     * Stamped with the current time each time a reconnect login with code 8 is sent.
     */
    private long mFirstSendIdentifyTimeStamp = 0;
    private final long MAX_RETRY_INTERVAL = 5000;

    private Timer mAutoSendTimer = new Timer();
    /**
     * Webcast id from the intent. It keys every server call made here and filters websocket
     * messages of types 3, 5 and 6 to this room.
     */
    private String mWebCastID = "";
    private int mAudience = IDENTIFY_TINGZHONG;
    private String mTitle = "";
    private static final String TAG = "__LiveRoomActivity__";

    /**
     * Called from danmakuHandler about every five seconds. Only when at least 100 lines are
     * buffered does it send the first 100 as a pretty-printed JSON array: with 250 buffered, one
     * round sends 100 and leaves 150, the next leaves 50, which then wait for more. Every path
     * shown, success, network error, encoding error and below threshold, schedules the next check
     * once, so a single loop stays alive.
     */
    private void sendDanmakuToServer() {

        if (sendTempDanmakuList != null && sendTempDanmakuList.size() >= 100) {
            // subList is a view over the copy-on-write list; Gson serialises it on the next lines,
            // so the JSON holds the first 100 entries as they are at this moment.
            final List<DanmaServerSendBean> sendList = sendTempDanmakuList.subList(0, 100);
            GsonBuilder builder = new GsonBuilder();
            builder.setPrettyPrinting();
            final String resultStr = builder.create().toJson(sendList);
            try {
                // The request runs asynchronously; its callbacks schedule the next round, so
                // nothing after this call does.
                JYMHttpService.webcastapi_commentinsert(resultStr, new OkHttpUtils.HttpCallBack() {
                    @Override
                    public void onError(Request request, IOException e) {
                        // The batch stays buffered and goes again on the next check.
                        danmakuHandler.sendEmptyMessageDelayed(0, 5000);
                    }

                    @Override
                    public void onSuccess(Request request, String result) {
                        // Removes the first 100 entries, the ones sent, from sendTempDanmakuList
                        // itself. A fresh view is taken: the snapshot's view fails once lines were
                        // added meanwhile, and those lines stay in the buffer for the next round.
                        sendTempDanmakuList.subList(0, 100).clear();
                        Log.d("上传弹幕成功：--->",resultStr);
                        // The next check is scheduled only after the server answers, so uploads
                        // never overlap.
                        danmakuHandler.sendEmptyMessageDelayed(0, 5000);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // A failure while building the request leaves the buffer untouched and the same
                // batch is tried again five seconds later.
                e.printStackTrace();
                danmakuHandler.sendEmptyMessageDelayed(0, 5000);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                danmakuHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }else
            danmakuHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Entry point for other screens: puts the webcast id, title and role flag into the intent
     * under the keys onCreate reads back. true for user_identity opens the room as
     * IDENTIFY_TINGZHONG, false as IDENTIFY_ZHUBO.
     */
    public static void JumpToLiveRoom(Activity activity,String web_cast_id,String title,boolean user_identity) {
        Intent i = new Intent(activity, LiveRoomActivity.class);
        i.putExtra(WEB_CAST_ID,web_cast_id);
        i.putExtra(AUDIENCE,user_identity);
        i.putExtra(ZHIBO_TITLE,title);
        activity.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Any role other than plain viewer goes through the confirm dialog, whose OK button
        // finishes the activity for both of those roles; a plain viewer leaves at once.
        if(mAudience != IDENTIFY_TINGZHONG) {
            show_close_zhibo_room_confirm(true);
        }else
            super.onBackPressed();
    }

    /**
     * Holds the room's overlay controls and their state flags; created in init_view and handed
     * mHandler.
     */
    LiveRoomViewMgr mViewMgr = null;
    /**
     * Main video surface. It shows the local preview for IDENTIFY_ZHUBO and the stream flagged as
     * the anchor's for others; its layout switches between full screen and the left layout params
     * copied from mLianmaiLeftViewLayout.
     */
    SurfaceView mZhuboTextureView = null;
    /**
     * Read only for its layout params, which mZhuboTextureView copies when two videos share the
     * screen.
     */
    TextView mLianmaiLeftViewLayout = null;
    /**
     * Second surface: the local preview of a co-streaming viewer, or a non-anchor stream played by
     * this device.
     */
    SurfaceView mLianmaiRightView = null;
    /**
     * Stream ids in use, where an empty string means none; onDestroy stops only the non-empty
     * ones. mPublishStreamID is built as channelId_userId when publishing starts, and
     * updateStreamUI reads its emptiness to tell a plain viewer from a publisher.
     */
    private String mPublishStreamID = "", mPlayZhuBoStreamID = "", mPlayAudienceStreamID = "";
    private ListView danmakuList = null;
    private GiftGroupLayout giftShowList;
    private TextView danmakuEdit;
    private ImageView bigGiftAnim;

    /**
     * Backing list given to danmakuListAdapter; lines are appended here and setDanmuList is called
     * again after each change.
     */
    private List<DanmakuListItemInfo> danmuInfoList;
    private WXSharePopWindow wxSharePopWindow;
    private LiveDanmakuEditPopWindow liveDanmakuEditPopWindow;
    /**
     * Remote streams this device is playing, added and removed by the stream commands. Its size
     * picks the layout in updateStreamUI, and a non-empty list re-shows the co-stream request
     * button in closeLianMaiZhibo.
     */
    List<RoomStreamInfo> mRoomStreamInfos = new ArrayList<>();
    private GiftPopupWindow giftPopupWindow = null;
    private DanmakuListAdapter danmakuListAdapter = null;

    /**
     * Upload buffer of barrage lines, filled only for the IDENTIFY_ZHUBO role. As a
     * CopyOnWriteArrayList, any iteration works on a snapshot and never sees a change made during
     * it.
     */
    private CopyOnWriteArrayList<DanmaServerSendBean> sendTempDanmakuList = new CopyOnWriteArrayList<>();


    /**
     * Finds the views, builds the popups and barrage adapter, and starts the upload loop with an
     * immediate message 0. The bottom bar stays hidden until the room data arrives or the engine
     * reports the room connected. Must run after setContentView and after mWebCastID and mTitle
     * are read, since both are used here.
     */
    private void init_view() {
        mViewMgr = new LiveRoomViewMgr();
        mViewMgr.create(this,findViewById(R.id.live_room_view_group),mHandler);

        mZhuboTextureView = findViewById(R.id.zhubo_view);
        mLianmaiLeftViewLayout = findViewById(R.id.left_preview);
        mLianmaiRightView = findViewById(R.id.right_preview);
        danmakuList = findViewById(R.id.live_danmaku_layout).findViewById(R.id.live_danmaku_list);
        giftShowList = findViewById(R.id.live_danmaku_layout).findViewById(R.id.live_giftmsg_list);
        bigGiftAnim = findViewById(R.id.ac_live_room_big_gift_animation);

        wxSharePopWindow = new WXSharePopWindow(this, this);

        danmuInfoList = new ArrayList<>();
        danmakuListAdapter = new DanmakuListAdapter(danmuInfoList, this);
        danmakuList.setAdapter(danmakuListAdapter);
        danmakuEdit = findViewById(R.id.tv_comment);
        danmakuEdit.setOnClickListener(this);
        // The gift catalogue fetched here is where isBigGift and the type 5 gift handler look up
        // names, images and types.
        giftPopupWindow = new GiftPopupWindow().initPopWindow(this);
        giftPopupWindow.getInfoList(mWebCastID);
        liveDanmakuEditPopWindow = new LiveDanmakuEditPopWindow();
        liveDanmakuEditPopWindow.initPopWindow(this).setSendListener(this);
        initGiftAddAnimation();

        // Both popups share one dismiss listener that brings back the bottom bar, which is hidden
        // whenever a popup opens.
        giftPopupWindow.setOnDismissListener(mOnDismissListener);
        liveDanmakuEditPopWindow.setOnDismissListener(mOnDismissListener);

        updateTitleAndPeopleCount(mTitle,0);

        mViewMgr.getBottomLinearLayout().setVisibility(View.INVISIBLE);
        // Starts the five-second barrage upload loop; it keeps rescheduling itself until onDestroy
        // removes the handler's messages.
        danmakuHandler.sendEmptyMessage(0);
        mCursorWareListPopWindow = new CursorWareListPopWindow(this);

        // Shows the status cover with the status held in GlobalData when an instance exists;
        // updateImageBK maps 1, 2 and 3 to drawables.
        GlobalData gd = GlobalData.getInstance();
        if(gd != null)
            updateImageBK(View.VISIBLE,gd.getZhiboStatus());
    }

    /**
     * Each child added to the gift message list animates in with gift_list_animate, in normal
     * order and staggered by 0.2 of the animation's duration.
     */
    private void initGiftAddAnimation() {
        Animation animation = AnimationUtils.loadAnimation(LiveRoomActivity.this, R.anim.gift_list_animate);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.2f);
        giftShowList.setLayoutAnimation(controller);
    }

    /**
     * Order matters here: commands are bound before any message is sent, the layout is set before
     * views are looked up, and the intent extras are read before init_view uses mWebCastID and
     * mTitle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mHandler forwards every message to this object, so it must exist before the first
        // message below.
        mHandleCommand = new HandleCommandObs(mHandler);
        initHandleCommand();
        setContentView(R.layout.activity_live_room);

        // Registers the @Subscribe methods of this class; onDestroy unregisters them.
        EventBus.getDefault().register(this);

        mWebCastID = getIntent().getStringExtra(WEB_CAST_ID);
        // A missing flag defaults to true, which means IDENTIFY_TINGZHONG.
        mAudience = getIntent().getBooleanExtra(AUDIENCE, true) ? IDENTIFY_TINGZHONG : IDENTIFY_ZHUBO;
        mTitle = getIntent().getStringExtra(ZHIBO_TITLE);
        Log.d("venson","进入直播房间mWebCastID:" + mWebCastID + ",mTitle:" + mTitle + ",mAudience:" + mAudience);
        init_view();

        mMeiYanPopWindow = new MeiYanPopWindow(this);
        // Both callbacks are empty; this class applies beauty settings only in
        // getEventBusMeiYanUpdate and when publishing starts.
        mMeiYanPopWindow.setOnMeiYanListener(new MeiYanPopWindow.onMeiYanListener() {
            @Override
            public void onChangeSelectType(int type) {
            }
            @Override
            public void onChangeSelectValue(int type, int value) {
            }
        });
        mMeiYanPopWindow.setOnDismissListener(mOnDismissListener);

        // IDENTIFY_ZHUBO first tells the server the webcast has started and requests room data
        // only after that succeeds; a viewer requests room data at once. Both paths reach
        // cmdHandler_GetWebCastSee, which creates the engine and logs in.
        if(mAudience == IDENTIFY_ZHUBO) {
            mLianmaiPopWindow = new LianmaiPopWindow(this, mWebCastID, mHandler);
            mLianmaiPopWindow.setOnDismissListener(mOnDismissListener);
            Log.d(TAG, "onCreate: 老师开启直播通知");
            Message message = new Message();
            message.what = Handler_Teacher_StartedtWebCast;
            mHandler.sendMessage(message);
        }else {
            Message message = new Message();
            message.what = Handler_GetWebCastSee;
            mHandler.sendMessage(message);
        }

        // Fetches webcast details for the share link and the elapsed-time counter; nothing is sent
        // if MessageCreate gives null.
        Message message = MessageCreate.createMessage(Handler_GetCurrentClassStatus,null);
        if(message != null)
            mHandler.sendMessage(message);

    }

    /**
     * Sends a line as a barrage message in the room named by the channel id. On error code 0 the
     * method itself appends the line to the on-screen list, built as a message from this user with
     * the returned id and the current time. Needs mBean, which is set only by the room data reply.
     */
    private void sendDanmakuInfo(final String danmaku) {
        ZegoService.getInstance().getEngine().sendBarrageMessage("" + mBean.getChannelId(), danmaku, new IZegoIMSendBarrageMessageCallback() {
            @Override
            public void onIMSendBarrageMessageResult(int errorCode, String messageID) {
                if (errorCode == 0) {
                    Log.d(TAG, "onIMSendBarrageMessageResult: 842 发送弹幕成功，是否是主播身份：" + mAudience);
                    List<DanmakuListItemInfo> temp_danmuInfoList = new ArrayList<>();
                    ZegoBarrageMessageInfo msg = new ZegoBarrageMessageInfo();
                    msg.message = danmaku;
                    msg.messageID = messageID;
                    Log.d(TAG, "onIMSendBarrageMessageResult当前用户信息" + mBean.getUser_id() + "," + mBean.getUser_nickname());
                    msg.fromUser = new ZegoUser(String.valueOf(mBean.getUser_id()), mBean.getUser_nickname());
                    msg.sendTime = System.currentTimeMillis();
                    // The flag passed to the list item is true only for the IDENTIFY_ZHUBO role.
                    temp_danmuInfoList.add(new DanmakuListItemInfo(msg, mAudience == IDENTIFY_ZHUBO));
                    // Only IDENTIFY_ZHUBO buffers lines for upload: its own lines enter here,
                    // lines from others in onIMRecvBarrageMessage.
                    if (mAudience == IDENTIFY_ZHUBO) {
                        ArrayList<ZegoBarrageMessageInfo> infos = new ArrayList<>();
                        infos.add(msg);
                        addDanmuToTempArray(infos);
                    }
                    danmuInfoList.addAll(temp_danmuInfoList);
                    // Caps the list: on reaching 500 entries the oldest 300 are dropped, leaving
                    // 200, so it grows from 200 back to 500 before the next trim.
                    if (danmuInfoList.size() >= 500) {
                        danmuInfoList.subList(0, 300).clear();
                    }
                    danmakuListAdapter.setDanmuList(danmuInfoList);
                    danmakuList.setSelection(danmakuListAdapter.getCount() - 1);// 将ListView定位到最后一行
                    danmakuListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");
    }

    /**
     * Teardown order: role-specific close, a websocket leave message with code 2, the co-stream
     * popup, Zego room logout, publish and play stops, engine destruction, EventBus unregistration
     * and a room-exit notice, then the animation flag, timers and the upload loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        Log.d(TAG, "Live Room onDestroy: ");
        // IDENTIFY_ZHUBO runs the full closeZhibo path, which also posts what 1 with the webcast
        // id to the application handler; a co-streaming viewer only stops its own publishing.
        if(mAudience == IDENTIFY_ZHUBO)  { /*老师结束直播*/
            closeZhibo(mWebCastID);
        }else if(mAudience == IDENTIFY_TINGZHONG_LAIMAI) { /*连麦结束直播*/
            closeLianMaiZhibo(mWebCastID);
        }


        // The leave message needs the user id from mBean; if the room data never arrived, none is
        // sent.
        if(mBean != null) {
            /*请求退出房间*/
            WebSocketLoginBean ws = WebSocketLoginBean.createInstance(Integer.toString(mBean.getUser_id()), 2, mWebCastID);
            if (ws != null)
                WebSocketService.getInstance().sendText(ws.toJson());

        }

        if (mLianmaiPopWindow != null)
            mLianmaiPopWindow.clear();
        mLianmaiPopWindow = null;

        if (mBean != null) {
            /*退出房间*/
            ZegoService.getInstance().logoutRoom("" + mBean.getChannelId());
        }
        // Stops are guarded by the engine check and by non-empty ids, and all run before the
        // engine is destroyed below.
        if (ZegoService.getInstance().getEngine() != null) {
            if (!mPublishStreamID.isEmpty()) {
                ZegoService.getInstance().getEngine().stopPublishingStream();
                ZegoService.getInstance().getEngine().stopPreview();
            }
            if (!mPlayZhuBoStreamID.isEmpty())
                ZegoService.getInstance().getEngine().stopPlayingStream(mPlayZhuBoStreamID);
            if (!mPlayAudienceStreamID.isEmpty())
                ZegoService.getInstance().getEngine().stopPlayingStream(mPlayAudienceStreamID);
        }
        ZegoService.getInstance().destory();
        EventBus.getDefault().unregister(this);
        // Tells listeners the user has left the room, the counterpart of COMEIN_ROOM posted after
        // login.
        EventBus.getDefault().post(new EventBusMessageNotifyService(EventBusMessageNotifyService.COMEOUT_ROOM));
        // Clearing the volatile flag makes the large-gift thread leave its loop the next time it
        // checks it.
        isBigAnimRun = false;
        if (animation != null) {
            animation.stop();
            animation.setOnAnimStopListener(null);
        }
        if (mAutoSendTimer != null) {
            mAutoSendTimer.cancel();
        }
        // The elapsed-time counter runs for viewers too; nulled so that a class status reply
        // still in flight starts no new one.
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        // Ends the barrage upload loop; a reply still in flight finds the activity destroyed.
        danmakuHandler.removeCallbacksAndMessages(null);

    }

    /*美颜*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusMeiYanUpdate(EventBusMeiYanUpdate msg) {
        if (ZegoService.getInstance().getEngine() != null) {
            ZegoBeautifyOption data = ZegoBeautifyOptionData.getCurrentData();
            Log.d(TAG, "getEventBusMeiYanUpdate: " + data.sharpenFactor);
            ZegoService.getInstance().getEngine().setBeautifyOption(data);
        }
    }

    /**
     * Dispatches websocket messages by type: 3 accepts co-streaming for this device, 4 reports a
     * change in the request list, 5 carries a gift, 6 stops the webcast and 7 gives the head
     * count. Types 3, 5 and 6 check ids against this room before acting; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusLiveRoom(EventBusLiveRoomData msg) {
        int what = msg.getMessageType();
        if(what == 3) {
            WebSocketMessageType3 w3 = WebSocketMessageType3.objectFromData(msg.getMessageContent());
            if(w3 != null) {
                // All three ids must match: anchor id, webcast id, and the channel id compared as
                // a string. Only then does the viewer hide its request button and start preview
                // and publishing through Handler_StartPreviewAndPublising.
                if(w3.getAnchorId().equals(mBean.getAnchor_id()) && mWebCastID.equals(w3.getWebcastId()) && w3.getChannelId().equals("" + mBean.getChannelId())) {
                    Log.d(TAG, "getEventBusLiveRoom: 同意连麦了");
                    mViewMgr.getMstudent_lianmai().setVisibility(View.GONE);
                    mViewMgr.setMstudent_show_lianmai(true);
                    mHandler.sendEmptyMessage(Handler_StartPreviewAndPublising);
                }else
                    Log.d(TAG, "getEventBusLiveRoom: " + String.format("%s:%s  castid %s:%s",w3.getAnchorId(),mBean.getAnchor_id(),mWebCastID,w3.getWebcastId()));
            }
        }else if(what == 4) {
            /*老师发送连麦列表变化 */
            WebSocketMessageType4 w4 = WebSocketMessageType4.objectFromData(msg.getMessageContent());
            if(w4 != null) {
                // The red dot shows only while the view manager's co-streaming flag is false; an
                // open request list is reloaded from its first page.
                if(mViewMgr.isMzhubo_is_lianmai())
                    mViewMgr.getMred_points().setVisibility(View.GONE);
                else
                    mViewMgr.getMred_points().setVisibility(View.VISIBLE);

                /*更新连麦列表*/
                if(mLianmaiPopWindow != null && mLianmaiPopWindow.isShowing()) {
                    mLianmaiPopWindow.request_lianmailist(mWebCastID,0,ConstData.LIANMAI_PAGE_SIZE);
                }
            }
        }else if(what == 5) { /*服务器移送的礼物*/
            WebSocketMessageType5 w5 = WebSocketMessageType5.objectFromData(msg.getMessageContent());
            Log.d("venson0513","接收到礼物的消息：===" + msg.getMessageContent());
            Log.d("venson0513","接收到礼物的消息" + w5);
            if(w5 != null && w5.getWebcastId().equals(mWebCastID)) {
                Log.d("venson0513","接收到礼物的消息");
                // Name and image come from the catalogue giftPopupWindow loaded; the gift is shown
                // in the list whether or not it is large.
                Map<String, String> giftDetail = giftPopupWindow.getGiftDetail(w5.getGiftId());
                giftShowList.addGiftMessage(new DanmakuGiftBean(w5, giftDetail.get("name"), giftDetail.get("img")));
                // Only gifts whose catalogue type is the string 1 join the full-screen queue; the
                // queue is created on the first gift.
                if(bigLinkedQueue!=null){
                    GiftResult.ResultBean infoData = isBigGift(w5);
                    if(infoData!=null){
                        bigLinkedQueue.add(infoData);
                    }
                }else{
                    bigLinkedQueue = new LinkedList<>();
                    GiftResult.ResultBean infoData = isBigGift(w5);
                    if(infoData!=null){
                    bigLinkedQueue.add(infoData);
                    }
                }

                // One worker thread is started on the first gift and reused after that. While
                // isBigAnimRun holds it checks the queue; for each gift it posts the animation to
                // the UI thread and waits on bigLocks until the stop listener notifies, so large
                // gifts play one after another.
                if(bigAnimThread==null){
                    bigAnimThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (isBigAnimRun){
                                if(bigLinkedQueue.size()>0){
                                    // The worker holds bigLocks while posting, and the stop
                                    // listener also synchronises on it, so the notify cannot come
                                    // before wait has released the lock.
                                    synchronized (bigLocks){
                                        runOnUiThread(new Runnable() { // 在UI线程运行
                                            @Override
                                            public void run() {
                                                // Removal here and additions in this subscriber both
                                                // run on the main thread.
                                                String big_giftName = bigLinkedQueue.removeFirst().getName();
                                                // Rocket frames are the default; a name containing
                                                // none of the four words still plays them.
                                                int res = R.array.big_anim_rocket;
                                                if(big_giftName.contains("跑车")){
                                                    res=  R.array.big_anim_car;
                                                }else if(big_giftName.contains("皇冠")){
                                                    res=  R.array.big_anim_crown;
                                                }else if(big_giftName.contains("火箭")){
                                                    res=  R.array.big_anim_rocket;
                                                }else if(big_giftName.contains("话筒")){
                                                    res=  R.array.big_anim_microphone;
                                                }
                                                animation = AnimationsContainer.getInstance(res, 14)
                                                        .createProgressDialogAnim(bigGiftAnim);
                                                animation.setOnAnimStopListener(new AnimationsContainer.OnAnimationStoppedListener() {
                                                    @Override
                                                    public void AnimationStopped() {
                                                        synchronized (bigLocks){
                                                            bigLocks.notify();
                                                        }
                                                    }
                                                });
                                                animation.start();
                                            }
                                        });
                                        try {
                                            bigLocks.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    });
                    bigAnimThread.start();
                }
            }
        }else if(what == 6) { /*老师停止直播*/
            // Acted on only when the webcast and anchor ids match and room data exists; closeZhibo
            // is posted to run after this handler returns.
            WebSocketMessageType6 w6 = WebSocketMessageType6.objectFromData(msg.getMessageContent());
            if(w6 != null) {
                if(w6.getWebcastId().equals(mWebCastID) && mBean != null && w6.getAnchorId().equals(mBean.getAnchor_id())) {
                    Log.d(TAG, "getEventBusLiveRoom: 收到服务器关闭直播消息");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeZhibo(mWebCastID);
                        }
                    });
                }else
                    Log.d(TAG, "服务器通知关闭直播" + String.format("webcast=%s %s  anchor=%s  %s ",w6.getWebcastId(),mWebCastID,w6.getAnchorId(),mBean != null ? mBean.getAnchor_id() : null));
            }

        }else if(what == 7) {
            // Type 7 carries the count as a decimal string; the title stays the one from the
            // intent.
            int count = Integer.parseInt(msg.getMessageContent());
            updateTitleAndPeopleCount(mTitle,count);
            Log.d(TAG, "getEventBusLiveRoom: 接收到人数变化");


        }
    }

    /*设置连麦状态 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusSetConnectMicStatus(final EventBusSetConnectMicStatus msg) {
        /*设置连麦状态 */
        JYMHttpService.webcastapi_setconnectmicstatus(mWebCastID, "" + msg.status, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Request request, String result) {
                if(msg.getStatus() == 0) /*关闭所有连麦用户 */
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mViewMgr.setMzhubo_is_lianmai(false);
                        }
                    });
                else if(msg.getStatus() == 1) { /*开始连麦 */
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mViewMgr.setMzhubo_is_lianmai(true);
                        }
                    });
                }

                Log.d(TAG, "onSuccess: 连麦状态 " + result + "  " + msg.status);
                HttpResultCommBean hrb = HttpResultCommBean.objectFromData(result);
                if(hrb != null) {
                    if(hrb.getCode() == 0) {
                        ToastHelper.showToast(LiveRoomActivity.this,"设置状态成功", Toast.LENGTH_SHORT);

                        if(mLianmaiPopWindow != null) {
                            // Status 0 is what isRoomCanLaiMai treats as open: the list reloads
                            // from page 0 and ZhuBoEnableLianMai is broadcast, which shows viewers
                            // their request button. Any other status clears the list and
                            // broadcasts ZhuBoDisableLianMai, which hides it.
                            if(msg.getStatus() == 0) {
                                mLianmaiPopWindow.request_lianmailist(mWebCastID,0,ConstData.LIANMAI_PAGE_SIZE);
                                if (ZegoService.getInstance().getEngine() != null) {
                                    ZegoService.getInstance().getEngine().sendBroadcastMessage("" + mBean.getChannelId(), ConstData.ZhuBoEnableLianMai,
                                            new IZegoIMSendBroadcastMessageCallback() {
                                                @Override
                                                public void onIMSendBroadcastMessageResult(int i, long l) {

                                                }
                                            });
                                }
                            }else {
                                mLianmaiPopWindow.clear();
                                if (ZegoService.getInstance().getEngine() != null) {
                                    ZegoService.getInstance().getEngine().sendBroadcastMessage("" + mBean.getChannelId(), ConstData.ZhuBoDisableLianMai, new IZegoIMSendBroadcastMessageCallback() {
                                        @Override
                                        public void onIMSendBroadcastMessageResult(int i, long l) {

                                        }
                                    });
                                }
                            }
                        }
                    }else
                        ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.setlianmaierr), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Picks the visible audio panel: 0 hides both, 1 shows the small one, 2 the large one; other
     * values change nothing.
     */
    public void showMediaPlay(int mode) {
        if(mode == 0) {
            mViewMgr.getMaudio_play_max().setVisibility(View.GONE);
            mViewMgr.getMaudio_play_small().setVisibility(View.GONE);
        }else if(mode == 1) {
            mViewMgr.getMaudio_play_max().setVisibility(View.GONE);
            mViewMgr.getMaudio_play_small().setVisibility(View.VISIBLE);
        }else if(mode == 2) {
            mViewMgr.getMaudio_play_max().setVisibility(View.VISIBLE);
            mViewMgr.getMaudio_play_small().setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the bottom control bar.
     */
    public void SetBottomControlContainer(int visibility) {
        mViewMgr.getBottomLinearLayout().setVisibility(visibility);
    }

    /**
     * The status label of the share link, as class details shows it: 2 live, 3 ended, else
     * upcoming.
     */
    private String getTypeString(int type) {
        return getString(type == 2 ? R.string.class_detail_live_playing_text
                : type == 3 ? R.string.class_detail_live_end_text : R.string.class_detail_live_preview_text);
    }

    /**
     * Plays a selected track through one Zego media player, created on first use with
     * mZegoMediaPlayerEventHandler. Picking a track closes an open courseware list and shows the
     * large panel. The previous track is stopped before the new URL loads; on a successful load
     * playback starts with aux on, so the track is mixed into the published audio, at volume 80.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusPlayMp3(final EventBusPlayMp3 data) {
        if(data == null)
            return;

        if(mCursorWareListPopWindow!=null&&mCursorWareListPopWindow.isShowing()){
            mCursorWareListPopWindow.dismiss();
            SetBottomControlContainer(View.VISIBLE);
            showMediaPlay(2);
        }


        if(mMediaPlayerMp3 == null) {
            mMediaPlayerMp3 = ZegoMediaPlayer.createMediaPlayer();
            mMediaPlayerMp3.setEventHandler(mZegoMediaPlayerEventHandler);
        }

        // If creation gave null the user is told and nothing plays.
        if(mMediaPlayerMp3 == null) {
            ToastHelper.showToast(this,getString(R.string.playmp3err),Toast.LENGTH_SHORT);
            return;
        }

        Log.d(TAG, "getEventBusPlayMp3: " + data.mUrl);
        // Kept so play and pause can tell the courseware list which item id changed state.
        mPlayMp3Data = data;
        mViewMgr.setMediaPlayTitle(data.mName);
        mViewMgr.setMediaPlayProgress(0,0);
        mMediaPlayerMp3.stop();
        mMediaPlayerMp3.loadResource(data.mUrl, new IZegoMediaPlayerLoadResourceCallback() {
            @Override
            public void onLoadResourceCallback(int errorCode) {
                if(errorCode != 0) {
                    Log.d(TAG, "onLoadResourceCallback: " + errorCode);
                    ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.loadresourceerr),Toast.LENGTH_SHORT);
                    mViewMgr.setPlaying(true);
                }else {
                    Log.d(TAG, "onLoadResourceCallback: succeed");
                    mMediaPlayerMp3.start();
                    mMediaPlayerMp3.enableAux(true);
                    mMediaPlayerMp3.setVolume(80);
                    mViewMgr.setPlaying(true);
                }
            }
        });

    }



    /**
     * Builds a centred confirm dialog over a darkened background; the tip text depends on the
     * role. OK finishes the activity for IDENTIFY_ZHUBO and IDENTIFY_TINGZHONG_LAIMAI, leaving
     * stream and room teardown to onDestroy.
     */
    void show_close_zhibo_room_confirm(boolean isBackQuit) {
        Log.d(TAG, "show_close_zhibo_room_confirm: ---------");
        LayoutInflater factory = LayoutInflater.from(LiveRoomActivity.this);
        final View contentView = factory.inflate(R.layout.zhubo_close_zhibo_confirm, null);

        /*退出直播房间*/
        Button bt_ok = contentView.findViewById(R.id.ok);
        Button bt_cancel = contentView.findViewById(R.id.cancel);
        TextView tvTips = contentView.findViewById(R.id.tvTips);
        if (tvTips != null) {
            if (mAudience == IDENTIFY_ZHUBO) {
                tvTips.setText(getString(R.string.zhubo_close_tips));
            } else if (mAudience == IDENTIFY_TINGZHONG_LAIMAI) {
                tvTips.setText(getString(R.string.lianmai_close_tips));
            }
        }

        View v = findViewById(R.id.live_room_view_group);
        // With outside touch off, a tap outside the dialog does not dismiss it, so one of the two
        // buttons must be pressed.
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(LiveRoomActivity.this).setView(contentView).setOutsideTouchable(false)
                .enableBackgroundDark(true)
                .create()
                .showAtLocation(v, Gravity.CENTER, 0, 0);

        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 确认");
                popWindow.dissmiss();
                mViewMgr.getMlive_room_close_zhibo().setVisibility(View.GONE);
                if(mAudience == IDENTIFY_ZHUBO)  { /*老师结束直播*/
                    finish();
                }else if(mAudience == IDENTIFY_TINGZHONG_LAIMAI) { /*连麦结束直播*/
                    finish();
                }
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 取消");
                popWindow.dissmiss();
            }
        });

    }



    /**
     * Stops the elapsed-time counter, posts what 1 with the webcast id to the application handler,
     * stops preview and publishing, shows the ended cover (status 3), hides both video surfaces,
     * destroys any media player and hides the publisher buttons. Runs from onDestroy for
     * IDENTIFY_ZHUBO and from a matching type 6 message.
     */
    private void closeZhibo(String webCastId) {
        if(mCountTimer != null)
            mCountTimer.cancel();

        Message message = new Message();
        message.what = 1;
        message.obj = mWebCastID;
        DNCGApplication.getInstance().getHandler().sendMessage(message);


        if (ZegoService.getInstance().getEngine() != null) {
            /*停止预览*/
            ZegoService.getInstance().getEngine().stopPreview();
            /*停止推流*/
            ZegoService.getInstance().getEngine().stopPublishingStream();
        }
        updateImageBK(View.VISIBLE,3);
        mViewMgr.getMlive_room_change_camera().setVisibility(View.GONE);
        if(mZhuboTextureView != null)
            mZhuboTextureView.setVisibility(View.GONE);
        if(mLianmaiRightView != null)
            mLianmaiRightView.setVisibility(View.GONE);
        // Nulled like PlayEnd does, so the next track creates a fresh player.
        if(mMediaPlayerMp3 != null) {
            mMediaPlayerMp3.stop();
            mMediaPlayerMp3.destroyMediaPlayer();
            mMediaPlayerMp3 = null;
        }

        resetZhuBoBtnStatus();
    }


    /**
     * Ends this device's own co-stream. Only for IDENTIFY_TINGZHONG_LAIMAI does it stop preview
     * and publishing, destroy the media player, hide the publisher controls and return the main
     * surface to full screen, re-showing the request button while streams are still played. The
     * role is not reset here; the custom-command and anchor-removal paths set it back to
     * IDENTIFY_TINGZHONG.
     */
    private void closeLianMaiZhibo(String webCastId) {
        /*连麦暂停直播*/
        Log.d(TAG, "closeLianMaiZhibo: closeLianMaiZhibo" + webCastId);

        if(mAudience == IDENTIFY_TINGZHONG_LAIMAI) { /*连麦身份*/
            Log.d(TAG, "closeLianMaiZhibo: 连麦身份");
            ZegoService.getInstance().getEngine().stopPreview();
            ZegoService.getInstance().getEngine().stopPublishingStream();

            mViewMgr.getMlive_room_change_camera().setVisibility(View.GONE);
            if(mLianmaiRightView != null)
                mLianmaiRightView.setVisibility(View.GONE);

            if(mMediaPlayerMp3 != null) {
                mMediaPlayerMp3.stop();
                mMediaPlayerMp3.destroyMediaPlayer();
                mMediaPlayerMp3 = null;
            }

            mViewMgr.getMlive_room_close_zhibo().setVisibility(View.GONE);
            mViewMgr.getMstudent_lianmai().setVisibility(View.GONE);
            mViewMgr.getMlive_room_audio().setVisibility(View.GONE);
            mViewMgr.getMmusic_mutex().setVisibility(View.GONE);
            mViewMgr.getMlive_room_meiyan().setVisibility(View.GONE);
            mViewMgr.getMaudio_play_small().setVisibility(View.GONE);
            mViewMgr.getMaudio_play_max().setVisibility(View.GONE);
            if(mRoomStreamInfos.size() > 0) {
                mViewMgr.getMstudent_lianmai().setVisibility(View.VISIBLE);
            }
            mZhuboTextureView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }


        // For every role but IDENTIFY_ZHUBO the publish id is cleared, so updateStreamUI treats
        // the device as a plain viewer again.
        if(mAudience != IDENTIFY_ZHUBO)
            mPublishStreamID = "";

    }

    /**
     * Shows or hides the cover image over the video. When showing, status 1, 3 and 2 pick the
     * not-started, ended and network-error drawables; any other status keeps the previous
     * background.
     */
    private void updateImageBK(int v,int status) {
        ImageView img = findViewById(R.id.iv_class_not_start);
        if(img != null) {
            if(v == View.VISIBLE) {
                if(status == 1) /*未开始直播*/
                    img.setBackgroundResource(R.drawable.class_not_start);
                else if(status == 3)  /*直播结束*/
                    img.setBackgroundResource(R.drawable.class_zhubo_end);
                else if(status == 2) /*网络异常*/
                    img.setBackgroundResource(R.drawable.class_zhubo_net_error);
            }

            img.setVisibility(v);
        }
    }

    /**
     * Hides every publisher-side control; the audience variant below hides the same set plus the
     * co-stream request button.
     */
    private void resetZhuBoBtnStatus() {
        mViewMgr.getMlive_room_close_zhibo().setVisibility(View.GONE);

        mViewMgr.getMlive_room_meiyan().setVisibility(View.GONE);
        mViewMgr.getMzhubo_lianmai_container().setVisibility(View.GONE);
        mViewMgr.getMlive_room_audio().setVisibility(View.GONE);
        mViewMgr.getMmusic_mutex().setVisibility(View.GONE);
        mViewMgr.getMaudio_play_max().setVisibility(View.GONE);
        mViewMgr.getMaudio_play_small().setVisibility(View.GONE);
    }

    private void resetAudienceBtnStatus() {
        mViewMgr.getMlive_room_close_zhibo().setVisibility(View.GONE);

        mViewMgr.getMlive_room_meiyan().setVisibility(View.GONE);
        mViewMgr.getMzhubo_lianmai_container().setVisibility(View.GONE);
        mViewMgr.getMlive_room_audio().setVisibility(View.GONE);
        mViewMgr.getMmusic_mutex().setVisibility(View.GONE);
        mViewMgr.getMaudio_play_max().setVisibility(View.GONE);
        mViewMgr.getMaudio_play_small().setVisibility(View.GONE);
        mViewMgr.getMstudent_lianmai().setVisibility(View.GONE);
    }

    /**
     * Looks both views up on each call; the count is printed with the peoplecount string right
     * after it, e.g. 12 followed by that suffix.
     */
    private void updateTitleAndPeopleCount(String title,int count) {
        TextView txtTitle = findViewById(R.id.tv_title);
        TextView peopleCount = findViewById(R.id.tv_people_count);
        if(txtTitle != null) {
            txtTitle.setText(title);
        }
        if(peopleCount != null)
            peopleCount.setText(count + getString(R.string.peoplecount));
    }


    /**
     * Reacts to websocket connect, close and error. On connect with room data loaded it logs in,
     * with the viewer code normally and with code 8 after a failure, then clears the failure flag.
     * Close and error both mark the failure and post RECONNECT for the service to act on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusWebSocket(EventBusMessageWebSocket msg) {
        int w = msg.what;
        Log.d(TAG, "getEventBusWebSocket: " + msg.what);
        if(w == EventBusMessageWebSocket.WebSocketType.WebSocketType_Conn.getWebsocket_type()) {
            if(mBean != null) {
                if(!mWebSocketErr) {
                    WebSocketLoginBean ws = WebSocketLoginBean.createInstance(Integer.toString(mBean.getUser_id()),IDENTIFY_TINGZHONG,mWebCastID);
                    if(ws != null)
                        WebSocketService.getInstance().sendText(ws.toJson());
                    else
                        Log.d(TAG, "发送登陆失败");
                }else {
                    mFirstSendIdentifyTimeStamp = System.currentTimeMillis();
                    WebSocketLoginBean ws = WebSocketLoginBean.createInstance(Integer.toString(mBean.getUser_id()),8,mWebCastID);
                    if(ws != null)
                        WebSocketService.getInstance().sendText(ws.toJson());
                    mWebSocketErr = false;
                }
            }

        }else if(w == EventBusMessageWebSocket.WebSocketType.WebSocketType_Close.getWebsocket_type()) {
            Log.d(TAG, "getEventBusWebSocket: socket close");
            mWebSocketErr = true;
            EventBus.getDefault().post(new EventBusMessageNotifyService(EventBusMessageNotifyService.RECONNECT));
        }else if(w == EventBusMessageWebSocket.WebSocketType.WebSocketType_Error.getWebsocket_type()) {
            Log.d(TAG, "getEventBusWebSocket: socket 出错");
            mWebSocketErr = true;
            EventBus.getDefault().post(new EventBusMessageNotifyService(EventBusMessageNotifyService.RECONNECT));
        }
    }


    @Override
    public Resources getResources() {
        // Each resource lookup first adapts density to a 375-unit design width, so views inflated
        // with this context use the adapted metrics.
        AutoSizeCompat.autoConvertDensity((super.getResources()), 375f, true);
        return super.getResources();
    }

    /**
     * Message loop for the screen, created on the main thread with the activity: every message
     * goes to mHandleCommand, which runs the Command bound to its what.
     */
    Handler mHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(mHandleCommand != null)
                mHandleCommand.handle(msg);
        };
    };


    /**
     * This handler only handles what 0, which drives the 5-second upload loop until the activity
     * is destroyed.
     */
    private Handler danmakuHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // isDestroyed keeps a message that slipped through onDestroy's queue clearing from
            // restarting the loop.
            if (msg.what == 0 && !isDestroyed()) {
                sendDanmakuToServer();
            }
        };
    };



    /**
     * Shared by all popups, so closing any of them brings the bottom bar back.
     */
    PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            Log.d(TAG, "onDismiss: pop window ");
            SetBottomControlContainer(View.VISIBLE);
        }
    };

    /**
     * Only the comment box is handled; the bottom bar hides while the input popup is open and
     * mOnDismissListener restores it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment:
                SetBottomControlContainer(View.INVISIBLE);
                liveDanmakuEditPopWindow.show(findViewById(R.id.live_room_view_group));
                break;
        }
    }

    /**
     * Called by the input popup with the typed text.
     */
    @Override
    public void onSend(String danmaku) {
        sendDanmakuInfo(danmaku);
    }

    /**
     * Handles the room buttons by view id. Every action needs mBean, so before the room data
     * arrives a click only shows a network-error toast.
     */
    public void onBtnClick(View view) {
        if(mBean == null) {

            ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.net_error),Toast.LENGTH_SHORT);
            return;
        }

        if(view.getId() == R.id.live_room_change_camera){ /*切换摄像头*/

            if(ZegoService.getInstance().getEngine() != null) {
                // The flag flips only when an engine exists, so it stays in step with the camera
                // the engine was told to use.
                mFrontCamera = !mFrontCamera;
                ZegoService.getInstance().getEngine().useFrontCamera(mFrontCamera);
            }



        }else if(view.getId() == R.id.live_room_shared) { /*分享直播间*/
            // detailBean comes from cmdHandler_GetCurrentClassStatus; without it there is nothing
            // to share.
            if(detailBean == null) {
                ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.net_error),Toast.LENGTH_SHORT);
                return;
            }else {
                if (detailBean != null) {
                    String createUrl = null;
                    try {
                        // Builds the share page URL with each query value URL-encoded as UTF-8:
                        // status label, cover, title, start time with a fixed prefix, and room id.
                        // If encoding throws, createUrl stays null and the popup receives null.
                        createUrl = HttpConst.getBaseUrl() + "/app/shareapp"
                                + "?status=" + URLEncoder.encode(getTypeString(detailBean.getResult().getType()), "utf-8") + "&cover=" +
                                URLEncoder.encode(detailBean.getResult().getCover_img_url(), "utf-8") + "&title=" + URLEncoder.encode(detailBean.getResult().getTitle(), "utf-8") +
                                "&time=" + URLEncoder.encode("直播时间 " + detailBean.getResult().getExpected_started_at(), "utf-8")
                                + "&roomid=" + URLEncoder.encode(String.valueOf(detailBean.getResult().getId()), "utf-8");
                        Log.d("shareurl2",createUrl);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    wxSharePopWindow.show(
                            findViewById(R.id.live_room_view_group),
                            detailBean.getResult().getTitle(),
                            "直播时间 " + detailBean.getResult().getExpected_started_at(),
                            createUrl,
                            detailBean.getResult().getCover_img_url(),JYMHttpService.ecodeUrl(HttpConst.getBaseUrl() + "/app/shareapp",getTypeString(detailBean.getResult().getType()),detailBean.getResult().getCover_img_url(),
                                    detailBean.getResult().getTitle(),detailBean.getResult().getExpected_started_at(),String.valueOf(detailBean.getResult().getId())));

                }
            }
        }else if(view.getId() == R.id.live_room_bottom_control_gift) {
                giftPopupWindow.show(findViewById(R.id.live_room_view_group));
                SetBottomControlContainer(View.INVISIBLE);

        }else if(view.getId() == R.id.live_room_close_zhibo) { /*关闭直播间*/
            show_close_zhibo_room_confirm(false);
        }else if(view.getId() == R.id.live_room_audio) {
            Log.d(TAG, "onBtnClick: audio");
            // Loads the courseware for this webcast before showing the list; its dismiss restores
            // the bottom bar.
            if (mCursorWareListPopWindow != null) {
                mCursorWareListPopWindow.request_cursor(mWebCastID);
                SetBottomControlContainer(View.INVISIBLE);

                mCursorWareListPopWindow.setOnDismissListener(mOnDismissListener);
                mCursorWareListPopWindow.show(findViewById(R.id.live_room_view_group));
            }
        }else if(view.getId() == R.id.live_room_meiyan) {
            if(mMeiYanPopWindow != null) {
                mMeiYanPopWindow.show(findViewById(R.id.live_room_view_group));
                SetBottomControlContainer(View.INVISIBLE);
            }
        }else if(view.getId() == R.id.live_room_return) {
            // Same rule as onBackPressed: only a plain viewer leaves without confirming.
            if(mAudience != IDENTIFY_TINGZHONG) {
                show_close_zhibo_room_confirm(true);
            }else
                finish();
        }
    }

    private static final String ROOM_ID = "room_id";
    private static final String USER_ID = "user_id";
    /**
     * Intent extra keys shared by JumpToLiveRoom and onCreate.
     */
    private static final String AUDIENCE = "user_identity";
    private static final String ZHIBO_TITLE = "zhibo_title";
    private static final String WEB_CAST_ID = "web_cast_id";
    /**
     * Room data from the see request, null until that reply arrives; most actions check it first.
     * Supplies the channel id used as the Zego room id, user id and nickname, anchor id, head
     * count, tip flag and co-streaming status.
     */
    GetWebCastSeeBean mBean = null;
    /**
     * Drives the elapsed-time label. Each class status reply replaces it with a fresh Timer, since
     * a cancelled Timer accepts no new tasks.
     */
    Timer mCountTimer = new Timer();
    /**
     * Webcast start time in epoch milliseconds, parsed from started_at.
     */
    long mZhiboStartTimeStamp = 0;
    /**
     * Whole seconds since mZhiboStartTimeStamp, recomputed every second by the counter task.
     */
    long mZhiboDuration = 0;
    private boolean mFrontCamera = true;
    LianmaiPopWindow mLianmaiPopWindow = null;
    CursorWareListPopWindow mCursorWareListPopWindow = null;
    MeiYanPopWindow mMeiYanPopWindow = null;
    /**
     * Single player for courseware audio; null when none exists, and set back to null whenever it
     * is destroyed.
     */
    ZegoMediaPlayer mMediaPlayerMp3 = null;
    private WebCastDetailBean detailBean;
    private LiveRoomGuide mLiveRoomGuide = null;
    EventBusPlayMp3 mPlayMp3Data = null;
    boolean click = true;

    /**
     * Appends each line as a record of webcast id, sender id and text; sendDanmakuToServer sends
     * them in groups of 100.
     */
    private void addDanmuToTempArray(ArrayList<ZegoBarrageMessageInfo> danmuList) {
            for(ZegoBarrageMessageInfo info:danmuList){
                Log.d(TAG, "addDanmuToTempArray: "+info.fromUser.userID+";"+mPlayZhuBoStreamID);
                sendTempDanmakuList.add(new DanmaServerSendBean(mWebCastID,info.fromUser.userID,info.message));
            }
    }

    /**
     * Message codes for mHandler; initHandleCommand binds each of the thirteen to one Command.
     */
    public static final int Handler_StartPreviewAndPublising = 1;
    public static final int Handler_AddStreamID = 2;
    public static final int Handler_RemoveStreamID = 3;
    public static final int Handler_PlayControl = 4;
    public static final int Handler_Bottom_Control = 5;
    public static final int Handler_Teacher_StartedtWebCast = 6;
    public static final int Handler_GetWebCastSee = 7;
    public static final int Handler_GetCurrentClassStatus = 8;
    public static final int Handler_PlayStreamID_Status = 9;
    public static final int Handler_PushStreamID_Status = 10; //推流状态
    public static final int Handler_AddVolNumber = 11;     //音量+
    public static final int Handler_ReduceVolNumber = 12;  //音量-
    public static final int Handler_PlayEnd = 13;
    HandleCommandObs mHandleCommand;

    /**
     * Called in onCreate right after mHandleCommand is built and before any message is sent, so
     * every code sent later has its Command bound.
     */
    void initHandleCommand() {
        if(mHandleCommand == null)
            return;

        mHandleCommand.register(Handler_StartPreviewAndPublising, cmdHandler_StartPreviewAndPublising);
        mHandleCommand.register(Handler_AddStreamID, cmdHandler_AddStreamID);
        mHandleCommand.register(Handler_RemoveStreamID, cmdHandler_RemoveStreamID);
        mHandleCommand.register(Handler_PlayControl, cmdHandler_PlayControl);
        mHandleCommand.register(Handler_Bottom_Control,cmdHandler_Bottom_Control);
        mHandleCommand.register(Handler_Teacher_StartedtWebCast,cmdHandler_Teacher_StartedtWebCast);
        mHandleCommand.register(Handler_GetWebCastSee,cmdHandler_GetWebCastSee);
        mHandleCommand.register(Handler_GetCurrentClassStatus,cmdHandler_GetCurrentClassStatus);
        mHandleCommand.register(Handler_PlayStreamID_Status,cmdHandler_PlayStreamID_Status);
        mHandleCommand.register(Handler_PushStreamID_Status,cmdHandler_PushStreamID_Status);
        mHandleCommand.register(Handler_AddVolNumber,cmdHandler_VolAdd_Control);
        mHandleCommand.register(Handler_ReduceVolNumber,cmdHandler_VolReduce_Control);
        mHandleCommand.register(Handler_PlayEnd,cmdHandler_PlayEnd);
    }

    /**
     * Starts the camera preview and publishes this device's stream, for IDENTIFY_ZHUBO once the
     * room connects and for a viewer whose request was accepted. The preview goes on the main
     * surface for IDENTIFY_ZHUBO and the right one otherwise; the stream id is channelId_userId,
     * e.g. channel 42 and user 7 give 42_7.
     */
    HandleCommandObs.Command cmdHandler_StartPreviewAndPublising = new HandleCommandObs.Command() {
        @Override
        public void run(Message msg) {
            /*1  设置推流配置 视频 */
            ZegoVideoConfig config = ZegoCodecConfigure.getDefautVideoConfig();

            // Returns before touching any view when there is no engine.
            if(ZegoService.getInstance().getEngine() == null)
                return;

            /*设置视频的编码，码率等配置*/
            ZegoService.getInstance().getEngine().setVideoConfig(config);

            if(mZhuboTextureView.getVisibility() != View.VISIBLE)
                mZhuboTextureView.setVisibility(View.VISIBLE);

            ZegoCanvas canvas = new ZegoCanvas(mAudience == IDENTIFY_ZHUBO ? mZhuboTextureView : mLianmaiRightView);
            /*视图模式 ---------------------------------*/
            canvas.viewMode = ZegoViewMode.ASPECT_FILL;
            /*开启视频预览*/
            ZegoService.getInstance().getEngine().startPreview(canvas);
            /*开始推流*/
            mPublishStreamID = mBean.getChannelId() + "_" + mBean.getUser_id();
            Log.d(TAG, "handleMessage: " + mPublishStreamID);
            ZegoService.getInstance().getEngine().startPublishingStream(mPublishStreamID);


            // 美颜 -----------------------
            ZegoService.getInstance().getEngine().enableBeautify(ZegoBeautifyFeature.WHITEN.value()
                    | ZegoBeautifyFeature.SKIN_WHITEN.value()
                    | ZegoBeautifyFeature.POLISH.value()
                    | ZegoBeautifyFeature.SHARPEN.value());


            ZegoBeautifyOption data = ZegoBeautifyOptionData.getBeautifyData();

            ZegoService.getInstance().getEngine().setBeautifyOption(data);

            mViewMgr.getMlive_room_change_camera().setVisibility(View.VISIBLE);
            mViewMgr.getMlive_room_close_zhibo().setVisibility(View.VISIBLE);
            mViewMgr.getMlive_room_audio().setVisibility(View.VISIBLE);
            mViewMgr.getMmusic_mutex().setVisibility(View.VISIBLE);
            // Hides the status cover now that video is showing.
            updateImageBK(View.GONE,1);

            // A viewer shrinks the main surface to the left layout and shows its own preview on
            // the right. IDENTIFY_ZHUBO may get the first-run guide and requests the class status,
            // which starts the elapsed-time counter.
            if(mAudience != IDENTIFY_ZHUBO) {
                mZhuboTextureView.setLayoutParams(mLianmaiLeftViewLayout.getLayoutParams());
                if(mLianmaiRightView.getVisibility() != View.VISIBLE)
                    mLianmaiRightView.setVisibility(View.VISIBLE);
            }else {
                // The guide appears only while bit value 2 of the first-run state is clear and
                // none has been created in this activity.
                if(mAudience == IDENTIFY_ZHUBO && mLiveRoomGuide == null && (SharedPreferencesUtil.getFirstRunState() & 2) == 0) {
                    mLiveRoomGuide = new LiveRoomGuide(LiveRoomActivity.this);
                    if(mLiveRoomGuide != null) {
                        mLiveRoomGuide.initView();
                        mLiveRoomGuide.bringToTop();
                    }
                }

                Message message = MessageCreate.createMessage(Handler_GetCurrentClassStatus,null);
                if(message != null)
                    mHandler.sendMessage(message);
            }
        }
    };

    /**
     * Plays a stream that appeared in the room. A stream from the anchor id plays full screen on
     * the main surface, clears the publish id, refreshes the class status and ends this device's
     * co-stream if it had one. Any other stream plays on the right surface. updateStreamUI then
     * sets the layout from the list size.
     */
    HandleCommandObs.Command cmdHandler_AddStreamID = new HandleCommandObs.Command() {
        @Override
        public void run(Message msg) {
            Log.d(TAG, "handleMessage: Handler_AddStreamID");
            if(mZhuboTextureView.getVisibility() != View.VISIBLE)
                mZhuboTextureView.setVisibility(View.VISIBLE);

            RoomStreamInfo rs = (RoomStreamInfo)msg.obj;
            mRoomStreamInfos.add(rs);
            /*观众身份 可以连麦*/
            if(isRoomCanLaiMai())
                mViewMgr.getMstudent_lianmai().setVisibility(View.VISIBLE);

            if(rs.isZhubo()) {
                Log.d(TAG, "handleMessage: -------1");

                /*获取当前直播状态*/
                Message message = MessageCreate.createMessage(Handler_GetCurrentClassStatus,null);
                if(message != null)
                    mHandler.sendMessage(message);


                mPublishStreamID = "";
                ZegoCanvas zhubo_canvas = new ZegoCanvas(mZhuboTextureView);
                zhubo_canvas.viewMode = ZegoViewMode.ASPECT_FILL;
                ZegoService.getInstance().getEngine().startPlayingStream(rs.getStreamID(), zhubo_canvas);
                /*连麦模式*/
                if(mAudience == IDENTIFY_TINGZHONG_LAIMAI) {
                    closeLianMaiZhibo(mWebCastID);
                }else { /*观众模式*/
                    mZhuboTextureView.setLayoutParams(
                            new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            }else {
                ZegoCanvas rvcanvas = new ZegoCanvas(mLianmaiRightView);
                rvcanvas.viewMode = ZegoViewMode.ASPECT_FILL;
                ZegoService.getInstance().getEngine().startPlayingStream(rs.getStreamID(), rvcanvas);
            }

            updateStreamUI();
            updateImageBK(View.GONE,1);

        }
    };

    /**
     * Handles a stream leaving the room. When the anchor's stream goes, everything stops: counter,
     * own co-stream, all played streams; the role returns to viewer, the ended cover shows and all
     * buttons hide. For another stream, a non-IDENTIFY_ZHUBO device drops just that one, while
     * IDENTIFY_ZHUBO stops all played streams and tells the co-stream popup that user left.
     */
    HandleCommandObs.Command cmdHandler_RemoveStreamID = new HandleCommandObs.Command() {

        @Override
        public void run(Message msg) {
            RoomStreamInfo rs = (RoomStreamInfo)msg.obj;
            if(rs.isZhubo()) {
                if(mCountTimer != null)
                    mCountTimer.cancel();

                mPublishStreamID = "";
                Log.d(TAG, "handleMessage: 移除主播流ID");

                if(mAudience == IDENTIFY_TINGZHONG_LAIMAI) {
                    closeLianMaiZhibo(mWebCastID);
                }

                for(int i = 0; i < mRoomStreamInfos.size(); i++) {
                    ZegoService.getInstance().getEngine().stopPlayingStream(mRoomStreamInfos.get(i).mStreamID);
                }

                mRoomStreamInfos.clear();

                mLianmaiRightView.setVisibility(View.GONE);
                mAudience = IDENTIFY_TINGZHONG;
                mZhuboTextureView.setVisibility(View.GONE);
                updateImageBK(View.VISIBLE,3);

                /*隐藏主播按钮*/
                resetZhuBoBtnStatus();
                /*观众按钮*/
                resetAudienceBtnStatus();

            }else {

                // Linear search by stream id; a stream not in the list still gets a stop call.
                int pos = -1;
                if(mAudience != IDENTIFY_ZHUBO) {
                    for (int i = 0; i < mRoomStreamInfos.size(); i++) {
                        if (mRoomStreamInfos.get(i).mStreamID.equals(rs.mStreamID)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1)
                        mRoomStreamInfos.remove(pos);
                    ZegoService.getInstance().getEngine().stopPlayingStream(rs.mStreamID);
                }else {
                    mViewMgr.setMzhubo_is_lianmai(false);
                    mLianmaiRightView.setVisibility(View.GONE);
                    for (int i = 0; i < mRoomStreamInfos.size(); i++) {
                        ZegoService.getInstance().getEngine().stopPlayingStream(mRoomStreamInfos.get(i).mStreamID);
                    }
                    mRoomStreamInfos.clear();
                    // The stream's user id is parsed as an int for the popup, so it must be
                    // numeric.
                    if(mLianmaiPopWindow != null)
                        mLianmaiPopWindow.closeLianMai(Integer.parseInt(rs.getUserID()));
                }
            }

            updateStreamUI();
        }

    };

    /**
     * msg.obj is a Boolean: true resumes, false pauses. A player in PLAY_ENDED state is started
     * again instead and the method returns before the list update; otherwise the courseware list
     * is told the track's new state.
     */
    HandleCommandObs.Command cmdHandler_PlayControl = new HandleCommandObs.Command() {

        @Override
        public void run(Message msg) {
            boolean isPlay = (boolean) msg.obj;
            if(mMediaPlayerMp3 != null) {
                Log.d(TAG, "run: "+mMediaPlayerMp3.getCurrentState().name());
                if(mMediaPlayerMp3.getCurrentState().value() == ZegoMediaPlayerState.PLAY_ENDED.value()){
                    mMediaPlayerMp3.start();
                    return;
                }else {
                    if (isPlay) {
                        Log.d(TAG, "handleMessage: 恢复播放");
                        mMediaPlayerMp3.resume();
                    } else {
                        Log.d(TAG, "handleMessage: 暂停");
                        mMediaPlayerMp3.pause();
                    }
                }
            }

            /*更新列表*/
            if(mPlayMp3Data != null) {
                if(mCursorWareListPopWindow != null)
                    mCursorWareListPopWindow.playControl((int)mPlayMp3Data.mId,isPlay);

            }
        }

    };

    /**
     * Raises the volume by 10 from its current value, e.g. the starting 80 becomes 90.
     */
    HandleCommandObs.Command cmdHandler_VolAdd_Control = new HandleCommandObs.Command() {
        @Override
        public void run(Message msg) {
            Log.d("venson0519","cmdHandler_VolAdd_Control");
            if(mMediaPlayerMp3 != null) {
                mMediaPlayerMp3.setVolume(mMediaPlayerMp3.getVolume() + 10);
            }
        }
    };
    /**
     * Lowers the volume by 10, e.g. 80 becomes 70.
     */
    HandleCommandObs.Command cmdHandler_VolReduce_Control = new HandleCommandObs.Command() {
        @Override
        public void run(Message msg) {
            Log.d("venson0519","cmdHandler_VolReduce_Control");
            if(mMediaPlayerMp3 != null) {
                mMediaPlayerMp3.setVolume(mMediaPlayerMp3.getVolume() - 10);
                Log.d("venson0519","当前音量" + mMediaPlayerMp3.getVolume());
            }
        }
    };
    HandleCommandObs.Command cmdHandler_Bottom_Control = new HandleCommandObs.Command() {

        @Override
        public void run(Message msg) {
            _handleBottom_Control(msg);
        }

    };

    /**
     * Tells the server this webcast has started. A network error only shows a toast; an unparsable
     * reply or non-zero code closes the screen. On code 0 the room data request follows, so
     * IDENTIFY_ZHUBO logs in only after the server accepts the start.
     */
    HandleCommandObs.Command cmdHandler_Teacher_StartedtWebCast = new HandleCommandObs.Command() {
        @Override
        public void run(Message msg) {
            JYMHttpService.webcastapi_startedatwebcast(mWebCastID, new OkHttpUtils.HttpCallBack() {
                @Override
                public void onError(Request request, IOException e) {
                    ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.net_error),Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(Request request, String result) {
                    Log.d(TAG, "onSuccess: " + result);
                    HttpResultCommBean hrb = HttpResultCommBean.objectFromData(result);
                    if(hrb == null) {
                        ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.net_error),Toast.LENGTH_SHORT);
                        LiveRoomActivity.this.finish();
                        return;
                    }
                    if(hrb.getCode() != 0) {
                        ToastHelper.showToast(LiveRoomActivity.this,hrb.getMessage(),Toast.LENGTH_SHORT);
                        LiveRoomActivity.this.finish();
                        return;
                    }else {
                        Message message = new Message();
                        message.what = Handler_GetWebCastSee;
                        mHandler.sendMessage(message);
                    }
                }
            });
        }
    };


    /**
     * Loads room data and brings up the media side. Code 1001 sends the user to login and other
     * non-zero codes close the screen. On success it fills mBean, gives the gift popup the
     * anchor's image and name, creates and starts the engine with mZegoEventHandler, posts
     * COMEIN_ROOM, logs into the room named by the channel id, then shows the bottom bar and syncs
     * the co-stream popup.
     */
    HandleCommandObs.Command cmdHandler_GetWebCastSee = new HandleCommandObs.Command() {
        @Override
        public void run(Message msg) {

            JYMHttpService.webcastapi_getwebcastsee(mWebCastID, new OkHttpUtils.HttpCallBack() {
                @Override
                public void onError(Request request, IOException e) {
                    ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.net_error),Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(Request request, String result) {
                    HttpResultCommBean hrb = HttpResultCommBean.objectFromData(result);
                    if(hrb == null) {
                        ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.net_error),Toast.LENGTH_SHORT);
                        return;
                    }else if(hrb.getCode() == 1001) { /*登陆超时*/
                        ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.token_expire),Toast.LENGTH_SHORT);
                        gotoLoginIn();
                        return;
                    }else if(hrb.getCode() != 0) {
                        ToastHelper.showToast(LiveRoomActivity.this,hrb.getMessage(),Toast.LENGTH_SHORT);
                        LiveRoomActivity.this.finish();
                        return;
                    }else {
                        // Round-trips the result through JSON to turn the generic result object
                        // into GetWebCastSeeBean.
                        mBean = new Gson().fromJson(new Gson().toJson(hrb.getResult()), GetWebCastSeeBean.class);

                        giftPopupWindow.setTeacherInfo(mBean.getAnchor_headimgurl(),mBean.getAnchor_nickname());

                        /*2、创建ZegoExpressEngine（使用相应的 appID 和 AppSign ） */
                        boolean bRet = ZegoService.getInstance().create();
                        // A failed create only shows a toast; the steps below still run.
                        if(!bRet) {
                            Toast.makeText(LiveRoomActivity.this,"推流失败",Toast.LENGTH_LONG).show();
                        }

                        updateTitleAndPeopleCount(mTitle,mBean.getHeadcount());

                        Log.d(TAG, "onSuccess: 1111111111111111");

                        // The event handler is installed before loginRoom, so room state and
                        // stream callbacks from the login reach it.
                        ZegoService.getInstance().start(mZegoEventHandler);
                        EventBus.getDefault().post(new EventBusMessageNotifyService(EventBusMessageNotifyService.COMEIN_ROOM));

                        /*4、房间登录 (参数为房间id、用户id、用户名称) */
						ZegoService.getInstance().loginRoom("" + mBean.getChannelId(), "" +mBean.getUser_id(), mBean.getUser_nickname());

                        Log.d(TAG, "onSuccess: " + result);

                        // Posted to mHandler so these view changes run on the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SetBottomControlContainer(View.VISIBLE);
                                if (mLianmaiPopWindow != null)
                                    mLianmaiPopWindow.switchLianMai(mBean.getConnectmicStatus() == 0 ? true : false);
                            }
                        });

                    }
                }
            });

        }
    };

    /**
     * Loads webcast details and keeps them in detailBean for sharing. If the webcast has started
     * and not finished, it cancels the old Timer, makes a new one and shows elapsed seconds since
     * started_at, updated each second. If mCountTimer is null, as after onDestroy, no counter
     * starts.
     */
    HandleCommandObs.Command cmdHandler_GetCurrentClassStatus = new HandleCommandObs.Command() {
        @Override
        public void run(Message msg) {
            JYMHttpService.webcastapi_getwebcastdetail(mWebCastID, new OkHttpUtils.HttpCallBack() {
                @Override
                public void onError(Request request, IOException e) {

                }

                @Override
                public void onSuccess(Request request, String result) {
                    HttpResultCommBean hrb = HttpResultCommBean.objectFromData(result);
                    if (hrb == null)
                        return;
                    // The whole reply, not only its result, is parsed as WebCastDetailBean.
                    detailBean = new Gson().fromJson(result, WebCastDetailBean.class);
                    if (detailBean == null)
                        return;

                    // No start time means not yet started and a finish time means ended; in both
                    // cases no counter runs.
                    if (detailBean.getResult().getStarted_at() == null)
                        return;
                    if (detailBean.getResult().getFinished_at() != null)
                        return;
                    // Parsed with the pattern yyyy-MM-dd HH:mm:ss and kept as epoch milliseconds.
                    Date mDate = DateUtils.parseDate(detailBean.getResult().getStarted_at().toString(), "yyyy-MM-dd HH:mm:ss");
                    mZhiboStartTimeStamp = mDate.getTime();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCountTimer != null) {
                                mCountTimer.cancel();

                                if (mViewMgr.getMtv_count_down() != null) {
                                    mViewMgr.getMtv_count_down().setVisibility(View.VISIBLE);
                                }


                                mCountTimer = null;
                                mCountTimer = new Timer();
                                // First tick after one second, then every second at a fixed rate.
                                mCountTimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Integer division drops the remainder: 90,999 ms elapsed
                                        // gives 90 seconds.
                                        mZhiboDuration = (System.currentTimeMillis() - mZhiboStartTimeStamp) / 1000;
                                        // The timer runs on its own thread; the view is set on the main thread.
                                        final long duration = mZhiboDuration;
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mViewMgr.getMtv_count_down() != null) {
                                                    mViewMgr.setMtv_count_down(duration);
                                                }
                                            }
                                        });
                                    }
                                }, 1000, 1000);
                            }
                        }
                    });
                }
            });
        }
    };

    HandleCommandObs.Command cmdHandler_PlayStreamID_Status = new HandleCommandObs.Command() {
        @Override
        public void run(Message msg) {
        }

    };

    HandleCommandObs.Command cmdHandler_PushStreamID_Status = new HandleCommandObs.Command() {
        @Override
        public void run(Message msg) {

        }
    };

    /**
     * Destroys the player and hides both panels so the next track creates a new player in
     * getEventBusPlayMp3; does nothing when no player exists.
     */
    HandleCommandObs.Command cmdHandler_PlayEnd = new HandleCommandObs.Command() {
        @Override
        public void run(Message msg) {
            if(mMediaPlayerMp3 != null) {
                mMediaPlayerMp3.stop();
                mMediaPlayerMp3.destroyMediaPlayer();
                mMediaPlayerMp3 = null;
                mViewMgr.setMediaPlayProgress(0, 0);
                mViewMgr.getMaudio_play_max().setVisibility(View.GONE);
                mViewMgr.getMaudio_play_small().setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handles bottom-bar actions by msg.arg1: 0 shows the barrage list when arg2 is 1 and hides it
     * otherwise, 1 opens the co-stream request list, 2 only logs, 3 lets a viewer ask to
     * co-stream, 4 ends one user's co-stream, 5 seeks the audio track to arg2 percent, 6 mutes the
     * microphone for non-zero arg2 and unmutes for 0.
     */
    private void _handleBottom_Control(Message msg) {

        if(msg.arg1 == 0) {
            if(mBean == null) {
                Log.e(TAG, "_handleBottom_Control: 没有数据请求",null);
                return;
            }

            Log.d(TAG, "显示评论 " + msg.arg2);
            if(danmakuList != null) {
                danmakuList.setVisibility(msg.arg2 == 1 ? View.VISIBLE : View.INVISIBLE);
            }

        }else if(msg.arg1 == 1) { //显示学生连麦列表
            if(mBean == null) {
                Log.e(TAG, "_handleBottom_Control: 没有数据请求",null);
                return;
            }
            SetBottomControlContainer(View.INVISIBLE);
            if(mLianmaiPopWindow != null) {
                mLianmaiPopWindow.request_lianmailist(mWebCastID,0,ConstData.LIANMAI_PAGE_SIZE);
                mLianmaiPopWindow.show(findViewById(R.id.live_room_view_group));
            }

        }else if(msg.arg1 == 2) { /*同意连麦*/

            Log.d(TAG, "_handleBottom_Control: 主播同意连麦");
            if(mBean == null) {
                Log.e(TAG, "_handleBottom_Control: 没有数据请求",null);
                return;
            }

        }else if(msg.arg1 == 3) { /*学生连麦点击*/
            Log.d(TAG, "_handleBottom_Control: 学生段点击");
            if(mBean == null) {
                Log.e(TAG, "_handleBottom_Control: 没有数据请求",null);
                return;
            }

            // arg2 other than 1 means a request is already in progress; the button state is
            // restored and nothing is sent.
            if(msg.arg2 != 1) {
                ToastHelper.showToast(this,"已经在连麦中了，请稍后再试试",Toast.LENGTH_SHORT);
                mViewMgr.setMstudent_show_lianmai(true);
                return;
            }
            LayoutInflater factory = LayoutInflater.from(LiveRoomActivity.this);
            final View contentView = factory.inflate(R.layout.live_lianmai, null);

            //添加按钮监听 ：

            Button sc_bt = contentView.findViewById(R.id.sc_bt);
            Button sc_bt1 = contentView.findViewById(R.id.sc_bt1);

            // 创建 PopupWindow 对象 ：

            CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(LiveRoomActivity.this)
                    .setView(contentView)
                    .create()
                    .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

            sc_bt1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popWindow.dissmiss();
                }
            });

            sc_bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Network errors are silent. On code 0 the request button hides on the UI
                    // thread; the sheet closes on any parsable reply. Acceptance arrives later as
                    // websocket type 3.
                    JYMHttpService.webcastapi_requestconnectmic(mWebCastID, new OkHttpUtils.HttpCallBack() {
                        @Override
                        public void onError(Request request, IOException e) {

                        }

                        @Override
                        public void onSuccess(Request request, String result) {
                            Log.d(TAG, "onSuccess: liamai" + result);
                            HttpResultCommBean hrb = HttpResultCommBean.objectFromData(result);
                            if(hrb != null) {
                                if(hrb.getCode() == 0) {
                                    ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.zhengzaiqingqiulianmai),Toast.LENGTH_SHORT);
                                    /*申请成功，屏蔽对话框*/
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mViewMgr.setMstudent_show_lianmai(false);
                                        }
                                    });

                                }else
                                    ToastHelper.showToast(LiveRoomActivity.this,hrb.getMessage(),Toast.LENGTH_SHORT);

                                popWindow.dissmiss();

                            }
                        }
                    });
                }
            });
        }else if(msg.arg1 == 4) { /*结束连麦*/
            // msg.obj holds the list entry; a custom command addressed to that one user asks their
            // client to stop, which onIMRecvCustomCommand handles on that side.
            final ConnectMicListBean.ResultBean bean = (ConnectMicListBean.ResultBean) msg.obj;
            if(bean == null)
                return;

            if (ZegoService.getInstance().getEngine() != null) {
                ZegoUser user = new ZegoUser("" + bean.getId(), bean.getNickname());
                ArrayList<ZegoUser> users = new ArrayList<>();
                users.add(user);
                ZegoService.getInstance().getEngine().sendCustomCommand("" + mBean.getChannelId()
                        , ConstData.ZhuBoCloseLianMai, users, new IZegoIMSendCustomCommandCallback() {
                            @Override
                            public void onIMSendCustomCommandResult(int errCode) {
                                if(errCode != 0)
                                    ToastHelper.showToast(LiveRoomActivity.this,getString(R.string.jieshulianmaishibai),Toast.LENGTH_SHORT);
                            }
                        });
            }

        }else if(msg.arg1 == 5) { /*设置进度条*/


            final int progress = msg.arg2;
            if(mMediaPlayerMp3 != null) {
                // arg2 is a percentage: with a 200,000 ms track, 25 seeks to 50,000 ms. The bar
                // moves only after the seek reports error code 0.
                long seek = progress * mMediaPlayerMp3.getTotalDuration() / 100;


                mMediaPlayerMp3.seekTo(seek, new IZegoMediaPlayerSeekToCallback() {
                    @Override
                    public void onSeekToTimeCallback(int errorCode) {
                        if(errorCode == 0) {
                            if(mViewMgr.getSeekBar() != null)
                                mViewMgr.getSeekBar().setProgress(progress);
                        }
                    }
                });

            }


        }else if(msg.arg1 == 6) { /*静音处理*/
            boolean isMuted = msg.arg2 == 0 ? false : true;
            if(isMuted) { /*静音 */
                if(ZegoService.getInstance().getEngine() != null) {
                    ZegoService.getInstance().getEngine().muteMicrophone(true);
                }
            }else {
                /*取消静音*/
                ZegoService.getInstance().getEngine().muteMicrophone(false);
            }
        }
    }

    /**
     * One remote stream: its id, user id and nickname, and whether the user id equals the anchor
     * id. Fields are set only in the constructor.
     */
    private class RoomStreamInfo {
        private String mStreamID;
        private String mUserID;
        private String mUserNick;
        boolean mZhubo = false;

        public RoomStreamInfo(boolean zhubo, String streamID, String userID, String userNick) {
            mZhubo = zhubo;
            mStreamID = streamID;
            mUserID = userID;
            mUserNick = userNick;
        }
        public String getStreamID() {
            return mStreamID;
        }
        public String getUserID() {
            return mUserID;
        }
        public String getUserNick() {
            return mUserNick;
        }
        public boolean isZhubo() {
            return mZhubo;
        }
    }


    /**
     * Lays out the two surfaces from the number of played streams. Two or more split the screen
     * left and right; one fills the screen for a plain viewer and splits when this device
     * publishes; none puts the main surface full screen and, for IDENTIFY_ZHUBO, shows it for the
     * local preview.
     */
    private void updateStreamUI() {
        if(mRoomStreamInfos.size() >= 2) { /*学生连麦*/
            if(mZhuboTextureView.getVisibility() != View.VISIBLE)
                mZhuboTextureView.setVisibility(View.VISIBLE);
            mZhuboTextureView.setLayoutParams(mLianmaiLeftViewLayout.getLayoutParams());
            if(mLianmaiRightView.getVisibility() != View.VISIBLE)
                mLianmaiRightView.setVisibility(View.VISIBLE);
            Log.d(TAG, "updateStreamUI: 2个流");
        }else if(mRoomStreamInfos.size() == 1) {
            if(mPublishStreamID.isEmpty()) { /*听众身份，全屏显示主播流*/
                if(mZhuboTextureView.getVisibility() != View.VISIBLE)
                    mZhuboTextureView.setVisibility(View.VISIBLE);

                if(mLianmaiRightView != null)
                    mLianmaiRightView.setVisibility(View.GONE);
                mZhuboTextureView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                Log.d(TAG, "updateStreamUI: 只有一个主播流，针对于听众来说");
            }else {
                if(mZhuboTextureView.getVisibility() != View.VISIBLE)
                    mZhuboTextureView.setVisibility(View.VISIBLE);
                mZhuboTextureView.setLayoutParams(mLianmaiLeftViewLayout.getLayoutParams());
                if(mLianmaiRightView.getVisibility() != View.VISIBLE)
                    mLianmaiRightView.setVisibility(View.VISIBLE);
                Log.d(TAG, "updateStreamUI: 正在连麦流");
            }
        }else if(mRoomStreamInfos.size() == 0) {
            if(mAudience == IDENTIFY_ZHUBO && mZhuboTextureView.getVisibility() != View.VISIBLE)
                mZhuboTextureView.setVisibility(View.VISIBLE);
            mZhuboTextureView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        }
    }

    private void updateBottonButtonStatus() {
    }

    /**
     * True only with room data loaded, co-streaming status 0 and a role other than IDENTIFY_ZHUBO.
     */
    boolean isRoomCanLaiMai() {
        /*观众身份 可以连麦*/
        if(mBean == null)
            return false;

        return mBean.getConnectmicStatus() == 0 && mAudience != IDENTIFY_ZHUBO;
    }





    /**
     * Engine callbacks for the room. Most only log; room state, stream list, publisher state and
     * the three IM callbacks drive the screen, and stream changes become Handler_AddStreamID and
     * Handler_RemoveStreamID messages.
     */
    private IZegoEventHandler mZegoEventHandler=new IZegoEventHandler() {
        @Override
        public void onDebugError(int errorCode, String funcName, String info) {
            super.onDebugError(errorCode, funcName, info);
            Log.d(TAG, "onDebugError: " + String.format("%d  %s %s",errorCode,funcName,info));


        }

        @Override
        public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
            super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
            Log.d(TAG, "onRoomStateUpdate: " + state + String.format(" %s ",roomID) + " errCode" + errorCode);

            // On connect the bottom bar shows and login success is posted; IDENTIFY_ZHUBO starts
            // publishing, and other roles see the gift button only when the room's tip flag is 2.
            if(state == ZegoRoomState.CONNECTED) {
                mViewMgr.getBottomLinearLayout().setVisibility(View.VISIBLE);
                Log.d(TAG, "onRoomStateUpdate: 加入房间成功");
                EventBus.getDefault().post(new EventBusZegoData(EventBusZegoData.LOGIN_SUCCEED));
                if (mAudience == IDENTIFY_ZHUBO) {
                    /*老师*/
                    mHandler.sendEmptyMessage(Handler_StartPreviewAndPublising);
                }else {
                    Log.d(TAG, "onRoomStateUpdate: 不是主播身份进来的");
                    if(mBean.getIsTip() == 2)
                        mViewMgr.getMlive_room_bottom_control_gift().setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onRoomUserUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoUser> userList) {
            super.onRoomUserUpdate(roomID, updateType, userList);
            Log.d(TAG, "onRoomUserUpdate: " + updateType + String.format("%s  %d",roomID,userList.size()));
        }

        @Override
        public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList) {
            super.onRoomStreamUpdate(roomID, updateType, streamList);

            // Each stream in the batch becomes its own message, so the commands handle one stream
            // at a time; the anchor flag compares the stream's user id with the anchor id.
            for(int i = 0; i < streamList.size(); i++) {
                ZegoStream stream = streamList.get(i);
                RoomStreamInfo rs = new RoomStreamInfo(stream.user.userID.equals(mBean.getAnchor_id()), stream.streamID, stream.user.userID, stream.user.userName);
                Log.d(TAG, "RoomStreamInfo: " + String.format("%s sid %s  uid %s  nick %s",mBean.getAnchor_id(),stream.streamID,stream.user.userID,stream.user.userName));
                Message message = new Message();
                message.what = updateType == ZegoUpdateType.ADD ? Handler_AddStreamID : Handler_RemoveStreamID;
                message.obj = rs;

                mHandler.sendMessage(message);
            }

            Log.d(TAG, "onRoomStreamUpdate: " + updateType + String.format(""));
        }

        @Override
        public void onRoomStreamExtraInfoUpdate(String roomID, ArrayList<ZegoStream> streamList) {
            super.onRoomStreamExtraInfoUpdate(roomID, streamList);
            Log.d(TAG, "onRoomStreamExtraInfoUpdate: " + roomID);
        }

        @Override
        public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
            super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
            Log.d(TAG, "onPublisherStateUpdate: " + state + " " + errorCode + " " + streamID);
            // A publish request is where a viewer's role becomes IDENTIFY_TINGZHONG_LAIMAI;
            // IDENTIFY_ZHUBO instead shows its co-stream controls. Either way the beauty button
            // appears.
            if(state == ZegoPublisherState.PUBLISH_REQUESTING) {
                if(mAudience == IDENTIFY_TINGZHONG) { /*是听众连麦开启*/
                    mAudience = IDENTIFY_TINGZHONG_LAIMAI;
                }else if(mAudience == IDENTIFY_ZHUBO) {

                    mViewMgr.getMzhubo_lianmai_container().setVisibility(View.VISIBLE);
                }

                mViewMgr.getMlive_room_meiyan().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPublisherQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {
            super.onPublisherQualityUpdate(streamID, quality);
        }



        @Override
        public void onPublisherCapturedAudioFirstFrame() {
            super.onPublisherCapturedAudioFirstFrame();
            Log.d(TAG, "onPublisherCapturedAudioFirstFrame: ");
        }

        @Override
        public void onPublisherCapturedVideoFirstFrame(ZegoPublishChannel channel) {
            super.onPublisherCapturedVideoFirstFrame(channel);
            Log.d(TAG, "onPublisherCapturedVideoFirstFrame: " + channel.value());
        }

        @Override
        public void onPublisherVideoSizeChanged(int width, int height, ZegoPublishChannel channel) {
            super.onPublisherVideoSizeChanged(width, height, channel);
            Log.d(TAG, "onPublisherVideoSizeChanged: " + String.format("w %d  h %d  channel %d",width,height,channel.value()));
        }

        @Override
        public void onPublisherRelayCDNStateUpdate(String streamID, ArrayList<ZegoStreamRelayCDNInfo> infoList) {
            super.onPublisherRelayCDNStateUpdate(streamID, infoList);
            Log.d(TAG, "onPublisherRelayCDNStateUpdate: " + String.format("%s  %d",streamID,infoList.size()));

        }

        @Override
        public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
            super.onPlayerStateUpdate(streamID, state, errorCode, extendedData);
            Log.d(TAG, "onPlayerStateUpdate: " + String.format("%s  %d %d",streamID,state.value(),errorCode));
        }

        @Override
        public void onPlayerQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {
            super.onPlayerQualityUpdate(streamID, quality);
            Log.d(TAG, "onPlayerQualityUpdate: " + streamID + " peer:"+quality.peerToPeerPacketLostRate +" lostrate:"+quality.packetLostRate+" rtt:"+quality.rtt+ " "+quality.level.name()+" fps:"+quality.videoRecvFPS+" "+quality.videoKBPS);
        }


        @Override
        public void onPlayerMediaEvent(String streamID, ZegoPlayerMediaEvent event) {
            super.onPlayerMediaEvent(streamID, event);
            Log.d(TAG, "onPlayerMediaEvent: " + streamID + " " + event.value());
        }

        @Override
        public void onPlayerRecvAudioFirstFrame(String streamID) {
            super.onPlayerRecvAudioFirstFrame(streamID);
            Log.d(TAG, "onPlayerRecvAudioFirstFrame: " + streamID);
        }

        @Override
        public void onPlayerRecvVideoFirstFrame(String streamID) {
            super.onPlayerRecvVideoFirstFrame(streamID);
            Log.d(TAG, "onPlayerRecvVideoFirstFrame: " + streamID);
        }

        @Override
        public void onPlayerRenderVideoFirstFrame(String streamID) {
            super.onPlayerRenderVideoFirstFrame(streamID);
            Log.d(TAG, "onPlayerRenderVideoFirstFrame: " + streamID);
        }

        @Override
        public void onPlayerVideoSizeChanged(String streamID, int width, int height) {
            super.onPlayerVideoSizeChanged(streamID, width, height);
            Log.d(TAG, "onPlayerVideoSizeChanged: " + String.format("%s  w %d  h %d",streamID,width,height));
        }

        @Override
        public void onPlayerRecvSEI(String streamID, byte[] data) {
            super.onPlayerRecvSEI(streamID, data);
            Log.d(TAG, "onPlayerRecvSEI: " + streamID);
        }

        @Override
        public void onMixerRelayCDNStateUpdate(String taskID, ArrayList<ZegoStreamRelayCDNInfo> infoList) {
            super.onMixerRelayCDNStateUpdate(taskID, infoList);

            Log.d(TAG, "onMixerRelayCDNStateUpdate: " + taskID);
        }

        @Override
        public void onMixerSoundLevelUpdate(HashMap<Integer, Float> soundLevels) {
            super.onMixerSoundLevelUpdate(soundLevels);
            Log.d(TAG, "onMixerSoundLevelUpdate: " + soundLevels.size());
        }

        @Override
        public void onCapturedSoundLevelUpdate(float soundLevel) {
            super.onCapturedSoundLevelUpdate(soundLevel);
            Log.d(TAG, "onCapturedSoundLevelUpdate: " + soundLevel);
        }

        @Override
        public void onRemoteSoundLevelUpdate(HashMap<String, Float> soundLevels) {
            super.onRemoteSoundLevelUpdate(soundLevels);
            Log.d(TAG, "onRemoteSoundLevelUpdate: " + soundLevels.size());
        }

        @Override
        public void onCapturedAudioSpectrumUpdate(float[] audioSpectrum) {
            super.onCapturedAudioSpectrumUpdate(audioSpectrum);
            Log.d(TAG, "onCapturedAudioSpectrumUpdate: ");
        }

        @Override
        public void onRemoteAudioSpectrumUpdate(HashMap<String, float[]> audioSpectrum) {
            super.onRemoteAudioSpectrumUpdate(audioSpectrum);
            Log.d(TAG, "onRemoteAudioSpectrumUpdate: " + audioSpectrum.size());
        }

        @Override
        public void onDeviceError(int errorCode, String deviceName) {
            super.onDeviceError(errorCode, deviceName);
            Log.d(TAG, "onDeviceError: " + String.format("%d  %s",errorCode,deviceName));
        }

        @Override
        public void onRemoteCameraStateUpdate(String streamID, ZegoRemoteDeviceState state) {
            super.onRemoteCameraStateUpdate(streamID, state);
            Log.d(TAG, "onRemoteCameraStateUpdate: " + streamID + " " + state.value());
        }

        @Override
        public void onRemoteMicStateUpdate(String streamID, ZegoRemoteDeviceState state) {
            super.onRemoteMicStateUpdate(streamID, state);
            Log.d(TAG, "onRemoteMicStateUpdate: " + streamID + " " + state.value());
        }

        @Override
        public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
            super.onIMRecvBroadcastMessage(roomID, messageList);

            // Two broadcast texts toggle the request button on the main thread: enable shows it
            // unless this device already co-streams, disable hides it; other texts are ignored.
            for(int i = 0; i < messageList.size(); i++) {
                ZegoBroadcastMessageInfo msg = messageList.get(i);
                if(msg != null) {
                    if(msg.message.equals(ConstData.ZhuBoEnableLianMai)) { /*老师开启连麦*/
                        if(mHandler != null)
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(mViewMgr != null && (mAudience != IDENTIFY_TINGZHONG_LAIMAI)) {
                                        mViewMgr.getMstudent_lianmai().setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    }else if(msg.message.equals(ConstData.ZhuBoDisableLianMai)) {
                        if(mHandler != null)
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(mViewMgr != null) {
                                        mViewMgr.getMstudent_lianmai().setVisibility(View.GONE);
                                    }
                                }
                            });
                    }
                }
            }


            Log.d(TAG, "onIMRecvBroadcastMessage: " + roomID + " " + messageList.size());
        }

        @Override
        public void onIMRecvBarrageMessage(String roomID, ArrayList<ZegoBarrageMessageInfo> messageList) {
            super.onIMRecvBarrageMessage(roomID, messageList);

            List<DanmakuListItemInfo> temp_danmuInfoList = new ArrayList<>();
            // Each line is flagged when its sender id equals the anchor id; for IDENTIFY_ZHUBO the
            // whole batch also enters the upload buffer.
            for(ZegoBarrageMessageInfo msg:messageList){
                temp_danmuInfoList.add(new DanmakuListItemInfo(msg,msg.fromUser.userID.equals(mBean.getAnchor_id())));
            }
            danmuInfoList.addAll(temp_danmuInfoList);
            danmakuListAdapter.setDanmuList(danmuInfoList);
            danmakuList.setSelection(danmakuListAdapter.getCount() - 1);// 将ListView定位到最后一行
            danmakuListAdapter.notifyDataSetChanged();
            if(mAudience==IDENTIFY_ZHUBO){
                addDanmuToTempArray(messageList);
            }
            Log.d(TAG, "onIMRecvBarrageMessage: " + roomID + " " + messageList.get(0).message);
        }

        @Override
        public void onIMRecvCustomCommand(String roomID, ZegoUser fromUser, String command) {
            super.onIMRecvCustomCommand(roomID, fromUser, command);

            // Only ZhuBoCloseLianMai is acted on, and only by a device co-streaming now: it stops
            // its own publishing and returns to viewer.
            if(command.equals(ConstData.ZhuBoCloseLianMai)) {
                if(mAudience == IDENTIFY_TINGZHONG_LAIMAI) { /*直接断开连麦*/
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeLianMaiZhibo(mWebCastID);
                            mAudience = IDENTIFY_TINGZHONG;
                        }
                    });

                }
            }
            Log.d(TAG, "onIMRecvCustomCommand: " + roomID + " " + command + " " + fromUser.userName);
        }
    };

    /**
     * Finds the catalogue entry whose id, as a string, equals the message's gift id and whose type
     * is the string 1; returns null when none matches or the catalogue is not loaded.
     */
    public GiftResult.ResultBean isBigGift(WebSocketMessageType5 data) {
        if (giftPopupWindow.getResultList() != null) {
            int len = giftPopupWindow.getResultList().size();
            for (int i = 0; i < len; i++) {
                GiftResult.ResultBean gift = giftPopupWindow.getResultList().get(i);
                if (TextUtils.equals(data.getGiftId(), "" + gift.getId())
                        && TextUtils.equals("1", (gift.getType()))) {
                    return gift;
                }
            }
        }
        return null;
    }

    /**
     * FIFO of large gifts waiting for the full-screen animation; created by the type 5 handler on
     * the first gift.
     */
    private
    LinkedList<GiftResult.ResultBean> bigLinkedQueue;
    /**
     * Frame animation now playing; onDestroy stops it and removes its listener.
     */
    private AnimationsContainer.FramesSequenceAnimation animation;
    private Thread bigAnimThread;
    /**
     * Monitor the worker thread waits on between animations and the stop listener notifies.
     */
    private Object bigLocks = new Object();
    /**
     * volatile so the worker thread sees the false written by onDestroy.
     */
    private volatile boolean isBigAnimRun = true;


    /**
     * Only progress is acted on: while a player exists, each tick passes the position and the
     * total length in milliseconds to the view manager.
     */
    IZegoMediaPlayerEventHandler mZegoMediaPlayerEventHandler = new IZegoMediaPlayerEventHandler() {
        @Override
        public void onMediaPlayerStateUpdate(ZegoMediaPlayer mediaPlayer, ZegoMediaPlayerState state, int errorCode) {
            super.onMediaPlayerStateUpdate(mediaPlayer, state, errorCode);
            Log.d(TAG, "mp3 onMediaPlayerStateUpdate: ");
        }

        @Override
        public void onMediaPlayerNetworkEvent(ZegoMediaPlayer mediaPlayer, ZegoMediaPlayerNetworkEvent networkEvent) {
            super.onMediaPlayerNetworkEvent(mediaPlayer, networkEvent);
            Log.d(TAG, "mp3 onMediaPlayerNetworkEvent: ");
        }

        @Override
        public void onMediaPlayerPlayingProgress(ZegoMediaPlayer mediaPlayer, long millisecond) {
            super.onMediaPlayerPlayingProgress(mediaPlayer, millisecond);
            if(mMediaPlayerMp3 != null) {
                mViewMgr.setMediaPlayProgress(millisecond, mediaPlayer.getTotalDuration());
            }
            Log.d(TAG, "mp3 onMediaPlayerPlayingProgress: " + mediaPlayer.getTotalDuration() + "  : " + millisecond);
        }
    };
}
