/*
 * Holds a single ZegoExpressEngine for the app and forwards room and messaging calls to it.
 * create() registers on the event bus and builds the engine from the configured app ID and sign.
 * start() enables hardware encoding and decoding and installs the caller's event handler.
 * loginRoom, sendText and logoutRoom then pass through, and destory() unregisters and releases the
 * engine. Every engine call is skipped while the field is null, so calls before create() or after
 * destory() do nothing beyond a log in some cases.
 */
package com.velrenix.app.services;

import android.util.Log;

import com.velrenix.app.DNCGApplication;
import com.velrenix.app.config.GetAppIDConfig;
import com.velrenix.app.data.EventBusZegoData;
import com.velrenix.app.live.ZegoCodecConfigure;
import com.velrenix.app.utils.SharedPreferencesUtil;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoIMSendBarrageMessageCallback;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.entity.ZegoUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZegoService {
    private static String TAG = "__ZgoService__";
    private static ZegoService instance = null;

    public  static synchronized ZegoService  getInstance() {
        if (instance == null) {
            instance = new ZegoService();
        }
        return instance;
    }

    public ZegoService() {}

   private ZegoExpressEngine mZegoEngine;
   final int mCaptureWidth = ZegoCodecConfigure.mCaptureWidth;
   final int mCaptureHeight = ZegoCodecConfigure.mCaptureHeight;
   /**
    * Written on an event-bus background thread from EventBusZegoData events.
    */
   boolean  mLoginSucceed = false;

    public synchronized boolean create() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Log.d(TAG, "create: " + ZegoExpressEngine.getVersion());
        // The value of isDevelopOrCheck() is passed unchanged as the engine's third argument. No
        // event handler is given here; start() installs it.
        mZegoEngine = ZegoExpressEngine.createEngine(GetAppIDConfig.getAppID(), GetAppIDConfig.getAppSign(), SharedPreferencesUtil.isDevelopOrCheck(), ZegoScenario.GENERAL, DNCGApplication.getInstance(), null);
        return mZegoEngine != null;
    }

    public ZegoExpressEngine getEngine() {
        return mZegoEngine;
    }

    /**
     * Needs create() to have built the engine first; otherwise it only logs an error.
     */
    public synchronized void start(IZegoEventHandler handler) {
        Log.d(TAG, "start: ");
        if (mZegoEngine != null) {
            mZegoEngine.enableHardwareDecoder(true);
            mZegoEngine.enableHardwareEncoder(true);
            mZegoEngine.setEventHandler(handler);
        } else {
           Log.e(TAG, "start: mZegoEngine null", null);
        }
    }

    public synchronized void destory() {
        Log.d(TAG, "Zego live  destory: ");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mZegoEngine != null) {
            // The engine is released through the static call, and the field is then nulled so
            // later calls are skipped.
            ZegoExpressEngine.destroyEngine(null);
        }
        mZegoEngine = null;
    }

   public synchronized void loginRoom(String roomID, String userID, String userName) {
        if (mZegoEngine != null) {
            ZegoUser zegoUser = new ZegoUser(userID, userName);
            // The login result is not returned here; it comes back through the event handler set
            // in start().
            mZegoEngine.loginRoom(roomID, zegoUser);
        }
   }

   public synchronized void logoutRoom(String roomID) {
       if (mZegoEngine != null) {
           mZegoEngine.logoutRoom(roomID);
       }
   }

   public synchronized void sendText(String roomID, String msg) {
       if (mZegoEngine != null) {

           // The send result is only logged, and a failed send is not retried or reported further.
           mZegoEngine.sendBarrageMessage(roomID, msg, new IZegoIMSendBarrageMessageCallback() {
               @Override
               public void onIMSendBarrageMessageResult(int errorCode, String messageID) {
                   Log.d(TAG, "onIMSendBarrageMessageResult: " + String.format("%d  %s", errorCode, messageID));
               }
           });
       } else {
           Log.d(TAG, "sendText: mZegoEngine error");
       }
   }

   /**
    * Runs on an event-bus background thread. Any event other than LOGIN_SUCCEED, including other
    * event kinds, clears the flag.
    */
   @Subscribe(threadMode = ThreadMode.ASYNC)
   public void getEventBusMessage(EventBusZegoData event) {
       if (event.what == EventBusZegoData.LOGIN_SUCCEED) {
           mLoginSucceed = true;
       } else {
           mLoginSucceed = false;
       }
   }

}
