/*
 * A process-wide application object that records itself and its context for static access,
 * configures AutoSize unit adaptation, starts the WebSocket service and prepares shared
 * preferences at startup. It stops the socket on terminate, and it offers a handler that turns a
 * message into a request to finish a webcast.
 */
package com.velrenix.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.services.WebSocketService;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.SharedPreferencesUtil;

import java.io.IOException;

import me.jessyan.autosize.AutoSizeConfig;

import okhttp3.Request;

public class DNCGApplication extends Application {
    private static DNCGApplication sInstance;
    private static Context mContext;

    /**
     * Null until onCreate has run.
     */
    public static DNCGApplication getInstance() {
        return sInstance;
    }


    /**
     * Built during field initialisation on the main thread, so messages are handled there; a
     * message with what equal to 1 must carry a String in obj for the finish request, errors are
     * dropped, and other codes are ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
              JYMHttpService.webcastapi_finishedatwebcast((String) msg.obj, new OkHttpUtils.HttpCallBack() {
                    @Override
                    public void onError(Request request, IOException e) {

                    }

                    @Override
                    public void onSuccess(Request request, String result) {
                        Log.d("__my__", "onSuccess: 结束直播");
                    }
                });
            }
        }
    };

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mContext = this;
        configUnits();
        WebSocketService.getInstance().create();
        SharedPreferencesUtil.create(this);
        // Runs after create so the helper has its context; the user type is reset to empty on
        // every process start and is filled again after the guide screen's token refresh.
        SharedPreferencesUtil.setUserType("");
    }

    @Override
    public void onTerminate() {
        WebSocketService.getInstance().stop();
        super.onTerminate();
    }

    /**
     * 配置Units
     */
    private void configUnits() {
        AutoSizeConfig.getInstance().getUnitsManager()
                .setSupportDP(true)
                .setSupportSP(true);

        AutoSizeConfig.getInstance().setCustomFragment(true);
    }

    public static Context getAppContext() {
        return mContext;
    }

}
