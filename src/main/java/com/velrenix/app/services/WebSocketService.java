/*
 * Keeps one WebSocket client connected while the user is in a live room, and closes it a while
 * after they leave. Room entry, room exit and reconnect requests arrive as event-bus messages. A
 * background loop wakes about once a second: it reconnects when no client exists, pings when
 * nothing has been sent for two seconds, and closes the client once the leave delay has passed.
 * Binary frames that parse into a WebSocketCommBean are reposted as EventBusLiveRoomData, and
 * connection changes are posted as EventBusMessageWebSocket. create() must run first to register
 * and start the loop. The client field is swapped only under the instance lock.
 */
package com.velrenix.app.services;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velrenix.app.bean.WebSocketCommBean;
import com.velrenix.app.data.EventBusLiveRoomData;
import com.velrenix.app.data.EventBusMessageNotifyService;
import com.velrenix.app.data.EventBusMessageWebSocket;
import com.velrenix.app.http.HttpConst;
import com.velrenix.app.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketService {
    final static String TAG = "__websocket__";
    final static boolean mDebug = false;

    private static WebSocketService instance;

    /**
     * Used both as the connect timeout handed to the client and as the minimum gap between
     * connection attempts in the retry loop: after an attempt at t, the next is not made before
     * t+3000 ms.
     */
    private static final int WEBSOCKET_TIME_OUT = 3*1000; //3s
    /**
     * How long a client outlives room exit: leaving at t=100000 lets the loop close it on its
     * first pass after t=120000, and re-entering before then keeps using the same client.
     */
    private static final int WEBSOCKET_EXPIRED_TIME = 20*1_000;  //20s


    public static synchronized WebSocketService getInstance() {
        if (instance == null) {
            instance = new WebSocketService();
        }
        return instance;
    }

    /**
     * Set by COMEIN_ROOM and cleared by COMEOUT_ROOM on the main thread, then read by the retry
     * thread.
     */
    private boolean mInTheRoom = false;
    /**
     * Non-null means a client was built and not yet released, whether it is connecting, open or
     * closed; the retry loop only builds a new one after this is set back to null.
     */
    private WebSocketClient mWebSocketClient;
    private long mPingCount = 0;
    private long mReceiveLastMessageTimeStamp = 0;
    private long mSendLastMessageTimeStamp = 0;
    /**
     * Time of the last connect() call; starting at 0, it lets the first attempt in a room happen
     * on the first pass.
     */
    private long mConnServerLastTimeStamp = 0;
    /**
     * Starts at 0, so until a room exit is recorded the leave delay already counts as passed.
     */
    private long mComeOutLastTimeStamp = 0;

    public  synchronized boolean create() {
        mRun = true; //线程开始初始化
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The thread object is built along with the instance; starting it here begins the
        // once-a-second loop.
        if (reConnectThread != null)
            reConnectThread.start();
        return true;
    }

    /**
     * Clearing mRun ends the retry loop; the interrupt cuts short its current one-second sleep.
     * The event-bus registration, the connection and the send thread are released too.
     */
    void destroy() {
        mRun = false;
        if (reConnectThread != null)
            reConnectThread.interrupt();
        stop();
        inner_close();
        singleThreadExecutor.shutdown();
    }

    /**
     * Called both when a room is entered and from the retry loop. An open client gets the Conn
     * event posted again so listeners still hear of it, and a null or closed client is replaced by
     * a new one.
     */
    private synchronized void start() {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
            Log.d(TAG, "start: websocket is conn");
            EventBus.getDefault().post(EventBusMessageWebSocket.createEventBusMessageWebSocket(EventBusMessageWebSocket.WebSocketType.WebSocketType_Conn));
            return;
        } else if (mWebSocketClient != null && !mWebSocketClient.isClosed()) {
            // A client that is still connecting counts as existing; its onOpen posts the Conn event.
            Log.d(TAG, "start: websocket is connecting");
            return;
        } else {
            Log.d(TAG, "start: websocket create");
            try {
                Log.d(TAG, "start: 准备连接" + mConnServerLastTimeStamp);
                // The callbacks below run on the library's own threads and report through the
                // event bus, never by return value.
                mWebSocketClient = new WebSocketClient(
                        new URI(HttpConst.getWebsocket_url()),
                        new Draft_6455(),
                        HttpConst.createProxyHttpHeader(),
                        WEBSOCKET_TIME_OUT) {
                    @Override
                    public void onOpen(ServerHandshake handshake) {
                        EventBus.getDefault().post(EventBusMessageWebSocket.createEventBusMessageWebSocket(EventBusMessageWebSocket.WebSocketType.WebSocketType_Conn));
                        Log.d(TAG, "onOpen: " + handshake);
                    }

                    @Override
                    public void onWebsocketPing(WebSocket conn, Framedata f) {
                        Log.d(TAG, "onWebsocketPing: ping");
                    }

                    @Override
                    public void onWebsocketPong(WebSocket conn, Framedata f) {
                        Log.d(TAG, "onWebsocketPong: ");
                        // Pongs count as traffic from the server, just like data frames.
                        mReceiveLastMessageTimeStamp = System.currentTimeMillis();
                    }

                    @Override
                    public void onMessage(String message) {
                        mReceiveLastMessageTimeStamp = System.currentTimeMillis();
                    }

                    @Override
                    public void onMessage(ByteBuffer bytes) {
                        mReceiveLastMessageTimeStamp = System.currentTimeMillis();
                        // Only binary frames are decoded and forwarded; text frames just refresh
                        // the receive time, and frames that yield no bean are dropped without a
                        // log.
                        String s = StringUtils.bytesToString(bytes);
                        WebSocketCommBean webSocketCommBean = WebSocketCommBean.objectFromData(s);

                        if (webSocketCommBean != null) {
                            Log.d(TAG, "web socket onMessage: " + s);
                            EventBusLiveRoomData eventBusLiveRoomData = new   EventBusLiveRoomData();
                            eventBusLiveRoomData.setUserID(webSocketCommBean.getUserId());
                            eventBusLiveRoomData.setMessageType(webSocketCommBean.getMessageType());
                            eventBusLiveRoomData.setMessageContent(webSocketCommBean.getMessageContent());
                            EventBus.getDefault().post(eventBusLiveRoomData);
                        }
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Log.d(TAG, "onClose: " + code + " " + reason);
                        // The client stays in mWebSocketClient after closing; only inner_close or
                        // a RECONNECT event clears it.
                        EventBus.getDefault().post(EventBusMessageWebSocket.createEventBusMessageWebSocket(EventBusMessageWebSocket.WebSocketType.WebSocketType_Close));
                    }

                    @Override
                    public void onError(Exception ex) {
                        Log.d(TAG, "onError: " + ex.toString());
                        EventBus.getDefault().post(EventBusMessageWebSocket.createEventBusMessageWebSocket(EventBusMessageWebSocket.WebSocketType.WebSocketType_Error));
                    }
                };
                mWebSocketClient.connect();
                // connect() returns without waiting for the handshake, so this records when the
                // attempt started, not when it succeeded.
                mConnServerLastTimeStamp = System.currentTimeMillis();
            } catch (URISyntaxException e) {
                // With a malformed URL no client is built and neither the field nor the timestamp
                // changes.
                Log.d(TAG, "start: error");
            }
        }
    }


    /**
     * Only stops event delivery; an existing connection is left as it is.
     */
    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sends run on one executor thread, so they leave in call order and never block the caller.
     * Each goes to the client that was open when it was queued. When not connected, then or by
     * the time the send runs, the message is only logged and dropped.
     */
    public synchronized void sendText(String msg) {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
                // Captured so the queued send uses this client even if the field is replaced or
                // nulled before the executor runs it.
                final WebSocketClient client = mWebSocketClient;
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "sendText: " + msg);
                        try {
                            client.send(msg.getBytes());
                            // Set only after a successful send, and read by the retry loop to
                            // decide when to ping.
                            mSendLastMessageTimeStamp = System.currentTimeMillis();
                        } catch (WebsocketNotConnectedException e) {
                            Log.e(TAG, "sendText: err not connected", null);
                        }
                    }
                });
        } else {
            Log.e(TAG, "sendText: err client null", null);
        }
    }

    /**
     * Called by the retry loop. The send time is updated before the ping goes out, so even a
     * failed ping holds off the next one for two seconds.
     */
    public synchronized void sendPing() {
        if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
                final WebSocketClient client = mWebSocketClient;
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mSendLastMessageTimeStamp = System.currentTimeMillis();
                        try {
                            client.sendPing();
                        } catch (WebsocketNotConnectedException e) {
                            // Closed since the ping was queued; the retry loop takes it from here.
                        }
                    }
                });
        }
    }


    /**
     * Each pass falls into one of three cases: no client, so connect if in the room and 3 s have
     * passed since the last attempt; a client while out of the room past the leave delay, so close
     * it; otherwise keep it alive with pings. Every pass ends with a one-second sleep.
     */
    private class RetryConnectThread extends Thread {
        @Override
        public void run() {
            while (mRun) {
                long time = System.currentTimeMillis();
                if (mWebSocketClient == null) { //没有链接时进行重连
                    if (mInTheRoom && time - mConnServerLastTimeStamp > WEBSOCKET_TIME_OUT) { //在房间中
                        synchronized (WebSocketService.this) { // checked again under the lock that room entry's start() holds
                            if (mWebSocketClient == null)
                                WebSocketService.this.start();//连接
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else { //当前有链接 离开房间超时后关闭链接
                    if (!mInTheRoom && time - mComeOutLastTimeStamp > WEBSOCKET_EXPIRED_TIME) {
                        inner_close();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With the one-second sleep, an idle connection is pinged about every two
                        // to three seconds: a last send at 10000 triggers a ping on the first pass
                        // after 12000.
                        if (time - mSendLastMessageTimeStamp > 2000) {
                            sendPing();
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * The finally block nulls the field even if close() throws, so the retry loop can still build
     * a new client.
     */
    private synchronized void inner_close() {
        if (mWebSocketClient != null) {
            try {
                Log.d(TAG, "inner_close: websocket close");
                mWebSocketClient.close();
            } finally {
                mWebSocketClient = null;
            }
        }
    }

    private RetryConnectThread reConnectThread = new RetryConnectThread();
    /**
     * Volatile because destroy() writes it on the caller's thread while the retry thread reads it.
     */
    private volatile boolean mRun = true;
    /**
     * The single worker thread runs queued sends and pings one at a time.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs on the main thread. A RECONNECT only drops the current client, and the retry loop
     * rebuilds it on a later pass if the user is still in the room; room entry connects at once
     * instead of waiting for the loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(EventBusMessageNotifyService event) {
        if (event.what == EventBusMessageNotifyService.RECONNECT) { //来重连数据
            Log.d(TAG, "getEventMessage: 重连流程");
            // Under the lock that the retry thread's inner_close holds, so neither closes a
            // client the other has just replaced.
            synchronized (this) {
                if (mWebSocketClient != null) {
                    mWebSocketClient.close();
                    mWebSocketClient = null;
                }
            }
        } else if (event.what == EventBusMessageNotifyService.COMEIN_ROOM) {
            Log.d(TAG, "getEventMessage: 用户进入房间");
            mInTheRoom = true;
            start();
        } else if (event.what == EventBusMessageNotifyService.COMEOUT_ROOM) {
            // Leaving only records the time; the retry loop closes the client once the leave delay
            // has passed.
            mInTheRoom = false;
            mComeOutLastTimeStamp = System.currentTimeMillis();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
}
