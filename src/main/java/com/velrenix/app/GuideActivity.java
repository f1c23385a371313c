/*
 * An opening guide screen that plays a guide video through a local caching proxy while runtime
 * permissions are requested, and lets the user mute the video or dial a hotline. The end of the
 * video and the enter button both call check_jump. That method refreshes the token once and, from
 * the response and a stored first-run bit, opens login, identity choice or home, then finishes.
 * The MediaPlayer captured when the video is prepared is what the mute toggle acts on. onDestroy
 * shuts the proxy down and cancels the pending frame swap.
 */
package com.velrenix.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.velrenix.app.bean.HttpResultBean;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.ClickUtils;
import com.velrenix.app.utils.LogUtil;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.PermissionUtil;
import com.velrenix.app.utils.SPUtils;
import com.velrenix.app.utils.SharedPreferencesUtil;
import com.velrenix.app.utils.ToastHelper;
import com.velrenix.app.view.CustomVideoView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Request;

import dortera.DorteraIdentityChooseActivity;

public class GuideActivity extends PermissionBaseActivity implements View.OnClickListener {

    private CustomVideoView customVideoView;
    private RelativeLayout rlLaba, rlHotline;
    private TextView tvEnter;
    private ImageView imgLaba;
    Intent intent;
    private final String TAG = "guide_activity";

    private Context mContext;
    /**
     * Set only when every requested permission is granted.
     */
    boolean mGrantedOver = false;
    private boolean isVoice = true;
    private MediaPlayer mediaPlayer;
    private ImageView imgLastFrame;
    private HttpProxyCacheServer proxy;
    Runnable runnable;
    /**
     * Holds the activity weakly; onDestroy removes the posted runnable from it.
     */
    private MyHandler myHandler = new MyHandler(this);

    static class MyHandler extends Handler {
        WeakReference<GuideActivity> activity;

        public MyHandler(GuideActivity activity) {
            this.activity = new WeakReference<GuideActivity>(activity);
        }
    }

    /**
     * Requests the permissions listed in PermissionUtil; the callbacks only log, except that full
     * approval sets mGrantedOver, and the video starts without waiting for the result.
     */
    void init_permission() {
        requestRunTimePermission(PermissionUtil.permissions,
                new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Log.d(TAG, "onGranted: 权限申请都已经通过");
                        mGrantedOver = true;
                    }

                    @Override
                    public void onGranted(List<String> grantedPermission) {
                        String str = "";
                        for (int i = 0; i < grantedPermission.size(); i++) {
                            str += String.format("%s ", grantedPermission.get(i));
                        }
                        Log.d(TAG, "onGranted: " + str + " 权限通过");
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        String str = "";
                        for (int i = 0; i < deniedPermission.size(); i++) {
                            str += String.format("%s ", deniedPermission.get(i));
                        }
                        Log.e(TAG, "onDenied: " + str + " 权限没有通过", null);
                    }

                    @Override
                    public void onDenied() {
                        Log.e(TAG, "onDenied:   权限都拒绝了", null);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mContext = this;
        init_permission();
        initWebView();
        initListener();
    }

    private boolean mbJumpPage = false;

    private void initWebView() {
        // When no token is stored, the preference helper is set up again with this activity.
        if (SharedPreferencesUtil.getToken().isEmpty()) {
            SharedPreferencesUtil.create(this);
        }

        customVideoView = findViewById(R.id.ac_guide_videoview);
        rlLaba = findViewById(R.id.ac_guide_laba_rl);
        rlHotline = findViewById(R.id.ac_guide_consumer_hotline_rl);
        tvEnter = findViewById(R.id.ac_guide_enter_btn);
        imgLaba = findViewById(R.id.ac_guide_laba);
        imgLastFrame = findViewById(R.id.ac_guide_last_frame_img);
        //加载指定的视频文件
        proxy = new HttpProxyCacheServer(mContext);
        // The guide video is streamed through the local caching proxy rather than played from the
        // remote address directly.
        String proxyUrl = proxy.getProxyUrl("http://cdn.example/media/video_guide.mp4");
        LogUtil.e("dev", proxyUrl);
        customVideoView.setVideoPath(proxyUrl);
        //播放
        customVideoView.start();
        customVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                Log.i(TAG, "onCompletion: play over");
                // Reaching the end of the video moves on exactly as the enter button does.
                check_jump();
            }
        });

        customVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer player) {
                mediaPlayer = player;
                // The stored flag starts the video muted, and it is written as true right after.
                // Only the very first launch plays with sound; later launches begin muted until
                // toggled.
                if (SPUtils.getInstance(mContext).getBoolean("isMute", false)) {
                    isVoice = false;
                    imgLaba.setImageResource(R.mipmap.ac_guide_close);
                    player.setVolume(0f, 0f);

                }
                SPUtils.getInstance(mContext).put("isMute", true);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        imgLastFrame.setImageResource(R.mipmap.ac_guide_bg);
                    }
                };
                // Swaps in the background image half a second before the end; for an 8000 ms video
                // it fires at 7500 ms.
                myHandler.postDelayed(runnable, player.getDuration() - 500);
            }

        });

        customVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On a playback error the background image replaces the video; returning false
                // lets the video view also run its default error handling.
                imgLastFrame.setImageResource(R.mipmap.ac_guide_bg);
                return false;
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断有没有按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false; //不执行父类点击事件
        }
        return super.onKeyDown(keyCode, event); //继续执行父类其他点击事件
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each creation starts its own cache proxy, so each destroy ends it.
        proxy.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }

        // Removing the runnable stops it from touching imgLastFrame after the activity is gone.
        if (myHandler != null && runnable != null) {
            myHandler.removeCallbacks(runnable);
        }

    }


    private void initListener() {
        rlHotline.setOnClickListener(this);
        rlLaba.setOnClickListener(this);
        tvEnter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps repeated too quickly on the same view are dropped.
        if (ClickUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.ac_guide_consumer_hotline_rl://拨打消费者热线

                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100000"));
                startActivity(intent);
                break;
            case R.id.ac_guide_laba_rl:
                // The mute toggle works only once the player is prepared, so taps before that do
                // nothing; the choice is not written to preferences.
                if (mediaPlayer != null) {
                    if (isVoice) {
                        isVoice = false;
                        imgLaba.setImageResource(R.mipmap.ac_guide_close);
                        mediaPlayer.setVolume(0f, 0f);
                    } else {
                        isVoice = true;
                        imgLaba.setImageResource(R.mipmap.ac_guide_opne);
                        mediaPlayer.setVolume(1f, 1f);
                    }
                }
                break;
            case R.id.ac_guide_enter_btn://进入应用
                check_jump();
                break;
            default:
                break;
        }
    }

    /**
     * Both video completion and the enter button lead here. synchronized plus mbJumpPage ensure
     * only one token refresh runs, and the flag is cleared only on a network error so the user can
     * retry.
     */
    private synchronized void check_jump() {
        if (mbJumpPage) {
            Log.i(TAG, "check_jump: have jump page. return.");
            return;
        }
        mbJumpPage = true;
        Log.d(TAG, "check_jump: jump page over.");
        //判断是非登录过,未登录去登录页面,
        JYMHttpService.refresh_token(

                new OkHttpUtils.HttpCallBack() {

                    @Override
                    public void onError(Request request, IOException e) {
                        Log.e(TAG, "onError: " + e, null);
                        ToastHelper.showToast(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_SHORT);
                        mbJumpPage = false;
                    }

                    @Override
                    public void onSuccess(Request request, String result) {
                        Log.d(TAG, "onSuccess: " + result);
                        HttpResultCommBean resultObjBean = HttpResultCommBean.objectFromData(result);
                        // An unparsable body or any non-zero code is treated as not logged in and
                        // opens the login screen.
                        if (resultObjBean == null || resultObjBean.getCode() != 0) {
                            Log.i(TAG, "onSuccess:  jump login page");
                            Intent intent = new Intent(mContext, StartLogin.class);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        // The generic result is serialised back to JSON and parsed into
                        // HttpResultBean to read typed fields.
                        HttpResultBean httpResultBean = new Gson().fromJson(new Gson().toJson(resultObjBean.getResult()), HttpResultBean.class);
                        SharedPreferencesUtil.setUserType(Integer.toString(httpResultBean.getUserType()));
                        Log.d(TAG, "onSuccess: user type = " + SharedPreferencesUtil.getUserType());
                        SharedPreferencesUtil.setToken(httpResultBean.getAccessToken());

                        Intent intent;
                        // Bit 0 of the first-run state selects the next screen. A state of 0 or 2
                        // has it clear and opens identity choice, while 1 or 3 has it set and
                        // opens home.
                        if ((SharedPreferencesUtil.getFirstRunState() & (1 << 0)) == 0) {
                            intent = new Intent(mContext, DorteraIdentityChooseActivity.class);
                            LogUtil.e("", "DorteraIdentityChooseActivity");
                        } else {
                            intent = new Intent(mContext, HomeActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                });

    }

    /**
     * 视频缩略图
     */
    public static Bitmap createVideoThumbnail(String url, long time) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            // The time is in microseconds, and OPTION_CLOSEST returns the frame nearest to it
            // rather than only a key frame; any runtime failure leaves bitmap null.
            bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException ex) {
            // no frame available: return null
        } finally {
            try {
                // Release is attempted in every case and its own failures are ignored, so the
                // caller only ever gets a bitmap or null.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // ignore release failure
            }
        }
        return bitmap;
    }


}
