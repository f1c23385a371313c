/*
 * Runs the screen where a user sets up a live broadcast before it starts: a camera preview plays
 * while the user picks a cover image, title, tracks and one of three charge modes, and a create
 * request then opens the live room. Every choice collects in the clivedata map through
 * cliveUpdate, which also switches the start button to its enabled look once the fields that the
 * current charge_type needs are present. Covers come from a server list shown in a bottom popup or
 * from a gallery pick that is uploaded. Tracks arrive by an EventBus event from the track list
 * screen. The preview engine is built in onResume and destroyed in onPause, and the profile
 * request started in onCreate supplies the nickname used for a default title.
 */
package com.velrenix.app.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;
import com.velrenix.app.AutoSizeAppCompatActivity;
import com.velrenix.app.LiveRoomActivity;
import com.velrenix.app.R;
import com.velrenix.app.SelectTrackListActivity;
import com.velrenix.app.adapter.CliveFmRecadapter;
import com.velrenix.app.bean.ALiTokenBean;
import com.velrenix.app.bean.CliveIntoLiveBean;
import com.velrenix.app.bean.CliveScPupBean;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.bean.InfoUserBean;
import com.velrenix.app.bean.SoundTrainingBean;
import com.velrenix.app.config.ZegoBeautifyOptionData;
import com.velrenix.app.data.EventBusSelect;
import com.velrenix.app.imageloader.GlideImageLoader;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.services.ZegoService;
import com.velrenix.app.utils.AliUploader;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.ToastHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import im.zego.zegoexpress.constants.ZegoBeautifyFeature;
import im.zego.zegoexpress.constants.ZegoViewMode;
import im.zego.zegoexpress.entity.ZegoBeautifyOption;
import im.zego.zegoexpress.entity.ZegoCanvas;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.AutoSizeCompat;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that one onClick handles both the page's own views and the
 * three buttons of the cover source sheet, which register this activity as their listener.
 */
public class LoginLiveActivity extends AutoSizeAppCompatActivity implements View.OnClickListener {

    // 开始直播按钮
    private Button startButton;
    // 选择曲目显示
    private TextView clive_xztext;
    // 封面图片
    private LinearLayout coverLayout;
    // 取消
    private ImageView cancelImage;
    // 收费模式 底部弹窗按钮
    private LinearLayout clive_fufei_bottom, clive_jiami_bottom, clive_mianfei_bottom;
    /**
     * Paired with the three bottom layouts. The selected mode gets white text and the
     * clive_dialog_buttom_2 background, and the other two get grey text and clive_dialog_buttom_3.
     */
    private TextView clive_fufei_text, clive_mianfei_text, clive_jiami_text;
    // 标题编辑
    private LinearLayout titleEditLayout;
    // PopupWindow
    private CustomPopWindow coverPopWindow, customPopWindow1, sourcePopWindow;
    // Contiener背景
    private RelativeLayout con;
    // 图片路径
    private String url;
    // 直播间封面图片展示
    private RoundedImageView coverImage;
    /**
     * Tapping this row opens the track list screen with the current selection.
     */
    private LinearLayout clive_linear_add;
    private TextView titleText;
    /**
     * Log tag shared by the lifecycle, gallery and upload messages.
     */
    final String TAG = "__my__";
    // 系统推荐背景图集合
    private List<CliveScPupBean.ResultBean> list = new ArrayList<CliveScPupBean.ResultBean>();
    /**
     * URLs of the recommended covers are appended here on each successful list load.
     */
    private ArrayList<String> imagesdata = new ArrayList<String>();
    // 用户信息
    private List<InfoUserBean.ResultBean> userdata = new ArrayList<InfoUserBean.ResultBean>();
    // 上传直播标题和封面图片等数据集合
    private Map<String, String> clivedata;
    // 当前选中的推荐封面下标
    int listposition = 0;
    // 选曲数据
    private Map<String, SparseArray<SoundTrainingBean.ResultBean>> selectMap = null;
    private ALiTokenBean aLiTokenBean;

    /**
     * The profile request starts before the views exist. Its callback touches only userdata, so
     * the order does not matter. On a first create clivedata is still null, so the clear is
     * skipped.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_live);
        // 请求个人信息
        getInfouser();
        // 初始化数据
        if (clivedata != null) {
            clivedata.clear();
        }
        // Registration happens before the track list screen can post, and the guard avoids the
        // exception EventBus throws on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    // 初始化
    private void initView() {
        // Binds every view once. The listeners attached at the end all route to onClick.
        con = findViewById(R.id.con);
        // The map must exist before the cliveUpdate call below, because cliveUpdate writes into
        // it and reads "charge_type" right away.
        clivedata = new HashMap<>();
        clive_xztext = findViewById(R.id.clive_xztext);
        cancelImage = findViewById(R.id.clive_cancel_img);
        coverLayout = findViewById(R.id.clive_touxiang_ima1);
        coverImage = findViewById(R.id.clive_touxiang_ima2);
        startButton = findViewById(R.id.clive_start_botton);
        clive_linear_add = findViewById(R.id.clive_linear_add);
        clive_fufei_bottom = findViewById(R.id.clive_fufei_bottom);
        clive_jiami_bottom = findViewById(R.id.clive_jiami_bottom);
        clive_mianfei_bottom = findViewById(R.id.clive_mianfei_bottom);
        clive_fufei_text = findViewById(R.id.clive_fufei_text);
        clive_mianfei_text = findViewById(R.id.clive_mianfei_text);
        clive_jiami_text = findViewById(R.id.clive_jiami_text);
        titleEditLayout = findViewById(R.id.clive_titile_edit);
        titleText = findViewById(R.id.clive_titile_edit1);
        // 默认免费模式
        clive_mianfei_text.setTextColor(Color.parseColor("#FFFFFF"));
        clive_mianfei_bottom.setBackgroundResource(R.drawable.clive_dialog_buttom_2);
        // The grey text marks the start button as not ready until cliveUpdate finds the required
        // fields.
        startButton.setTextColor(Color.parseColor("#626366"));
        // Seeds charge_type with the free mode, so every later clivedata.get("charge_type") in
        // cliveUpdate and onClick finds a value.
        cliveUpdate("charge_type", "1");
        //点击事件
        clive_linear_add.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        titleEditLayout.setOnClickListener(this);
        startButton.setOnClickListener(this);
        clive_mianfei_bottom.setOnClickListener(this);
        clive_fufei_bottom.setOnClickListener(this);
        clive_jiami_bottom.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The preview is rebuilt on every resume because onPause destroys the engine, for example
        // when the gallery or the track list comes to the front.
        super.onResume();

        Log.d(TAG, "onResume: login live");

        // preview
        SurfaceView previewView = this.findViewById(R.id.surface);
        // The preview runs only when the layout holds the surface view.
        if (null != previewView) {
            // Create ZegoExpressEngine
            ZegoService.getInstance().create();
            // If create leaves no engine, the preview is skipped and the screen works without it.
            if (null != ZegoService.getInstance().getEngine()) {
                // Enable Backgroud Beautification and other special effects
                ZegoService.getInstance().getEngine().enableBeautify(ZegoBeautifyFeature.WHITEN.value() | ZegoBeautifyFeature.SKIN_WHITEN.value() | ZegoBeautifyFeature.POLISH.value() | ZegoBeautifyFeature.WHITEN.value());
                // Strengths come from the shared ZegoBeautifyOptionData, so this preview and any
                // other caller of that class use the same settings.
                ZegoBeautifyOption beautifyData = ZegoBeautifyOptionData.getBeautifyData();
                // Setting Beautification Parameter
                ZegoService.getInstance().getEngine().setBeautifyOption(beautifyData);
                ZegoCanvas previewCanvas = new ZegoCanvas(previewView);
                // ASPECT_FILL fills the surface while keeping the aspect ratio and crops whatever
                // overflows.
                previewCanvas.viewMode = ZegoViewMode.ASPECT_FILL;
                // Start Preview
                ZegoService.getInstance().getEngine().startPreview(previewCanvas);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause: login live");

        // Destroying the engine whenever one exists stops the camera while the screen is hidden.
        // onResume creates it again.
        if (null != ZegoService.getInstance().getEngine()) {
            ZegoService.getInstance().destory();
        }
    }

    /**
     * Adds nothing beyond the framework's onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    // 获取用户信息
    private void getInfouser() {
        // userapi_getmyinfo declares these checked exceptions. If one is thrown, only a stack
        // trace is printed and userdata stays empty.
        try {
            JYMHttpService.userapi_getmyinfo(new OkHttpUtils.HttpCallBack() {
                @Override
                public void onError(Request request, IOException e) {
                    Log.d("clive_Info_Eorr", request.toString());
                }

                @Override
                public void onSuccess(Request request, String jsonstring) {
                    Log.d("clive_Info_userdata", jsonstring);
                    HttpResultCommBean resultcomm = HttpResultCommBean.objectFromData(jsonstring);
                    // Only a code 0 reply is parsed. Its result is appended to userdata, whose
                    // first entry setcliveData reads for the nickname.
                    if (resultcomm != null && resultcomm.getCode() == 0) {
                        InfoUserBean user = new Gson().fromJson(jsonstring, InfoUserBean.class);
                        userdata.add(user.getResult());
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one field, logs the whole map, then checks whether the current mode's requirements
     * are met. It only ever switches the button to the enabled look and never back; callers that
     * need the grey look set it themselves. Example: with charge_type "2" and a cover but no
     * charge_price, none of the three checks passes and the button stays as it was.
     */
    private void cliveUpdate(String key, String newvalue) {
        clivedata.put(key, newvalue);
        // Each call logs every entry, not just the one written.
        for (Map.Entry<String, String> entry : clivedata.entrySet()) {
            // 密码不输出到日志
            String logValue = "charge_password".equals(entry.getKey()) ? "***" : entry.getValue();
            Log.d("4444444", "Key = " + entry.getKey() + ", Value = " + logValue);
        }
        // Free mode needs only a cover. Paid mode also needs a price, and encrypted mode also
        // needs a password.
        if (clivedata.get("charge_type").equals("1") && clivedata.containsKey("cover_img_url")) {
            startButton.setTextColor(Color.parseColor("#F0F2FA"));
            startButton.setBackgroundResource(R.drawable.clive_title_bt_start_yes);
        }
        if (clivedata.get("charge_type").equals("2") && clivedata.containsKey("cover_img_url") && clivedata.containsKey("charge_price")) {
            startButton.setTextColor(Color.parseColor("#F0F2FA"));
            startButton.setBackgroundResource(R.drawable.clive_title_bt_start_yes);
        }
        if (clivedata.get("charge_type").equals("3") && clivedata.containsKey("cover_img_url") && clivedata.containsKey("charge_password")) {
            startButton.setTextColor(Color.parseColor("#F0F2FA"));
            startButton.setBackgroundResource(R.drawable.clive_title_bt_start_yes);
        }

    }

    @Override
    public Resources getResources() {
        // Recomputes density against a 375 dp design width on each call, so dialogs and popups
        // inflated from this activity get the same scaling as the page.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 375, true);
        return super.getResources();
    }

    @Override
    public void onClick(View v) {
        // The sc_bt, sc_bt1 and sc_bt2 cases come from the source sheet built in getSCPup, not
        // from this layout.
        switch (v.getId()) {
            // 选择曲目
            case R.id.clive_linear_add:
                // The current selection is sent as a JSON list so the track screen can show it.
                // With nothing selected yet, an empty string is sent.
                Intent intent = new Intent(this, SelectTrackListActivity.class);
                if (selectMap != null) {
                    // selectMap is set only by getEventBusSelect, so it is non-null only after the
                    // track screen has posted a selection.
                    SparseArray<SoundTrainingBean.ResultBean> sparseArray = selectMap.get("courseware_ids");
                    List<SoundTrainingBean.ResultBean> list = new ArrayList<SoundTrainingBean.ResultBean>();
                    for (int i = 0; i < sparseArray.size(); i++) {
                        list.add(sparseArray.valueAt(i));
                    }
                    // 传递数据对象
                    String listJsonString = new Gson().toJson(list);
                    intent.putExtra("selectData", listJsonString);
                } else {
                    intent.putExtra("selectData", "");
                }
                startActivity(intent);
                break;
            // 取消
            case R.id.clive_cancel_img:
                finish();
                break;
            // Tapping the cover opens the sheet for choosing between recommended and uploaded
            // images.
            case R.id.clive_touxiang_ima1:
                getSCPup();
                break;
            // Each mode checks its fields in order and shows a message for the first one missing.
            // When all are present, setcliveData sends the request and the button takes its grey
            // look.
            case R.id.clive_start_botton:
                if (clivedata.get("charge_type").equals("1")) {
                    if (clivedata.containsKey("cover_img_url")) {
                        setcliveData();
                        startButton.setTextColor(Color.parseColor("#313133"));
                        startButton.setBackgroundResource(R.drawable.clive_title_bt_start_no);
                    } else {
                        Toast.makeText(this, "请上传封面图", Toast.LENGTH_LONG).show();
                    }

                }
                // At most one of the three blocks runs, because charge_type holds a single value.
                if (clivedata.get("charge_type").equals("2")) {
                    if (!clivedata.containsKey("cover_img_url")) {
                        Toast.makeText(this, "请上传封面图", Toast.LENGTH_LONG).show();
                    } else if (!clivedata.containsKey("charge_price")) {
                        Toast.makeText(this, "暂未设置金额", Toast.LENGTH_LONG).show();
                    } else {
                        setcliveData();
                        startButton.setTextColor(Color.parseColor("#313133"));
                        startButton.setBackgroundResource(R.drawable.clive_title_bt_start_no);
                    }

                }
                if (clivedata.get("charge_type").equals("3")) {
                    if (!clivedata.containsKey("cover_img_url")) {
                        Toast.makeText(this, "请上传封面图", Toast.LENGTH_LONG).show();
                    } else if (!clivedata.containsKey("charge_password")) {
                        Toast.makeText(this, "暂未设置密码", Toast.LENGTH_LONG).show();
                    } else {
                        setcliveData();
                        startButton.setTextColor(Color.parseColor("#313133"));
                        startButton.setBackgroundResource(R.drawable.clive_title_bt_start_no);
                    }

                }
                break;
            case R.id.clive_titile_edit:
                getDialog(R.layout.clive_title_edit);
                break;
            // 免费按钮
            case R.id.clive_mianfei_bottom:
                clive_mianfei_text.setTextColor(Color.parseColor("#FFFFFF"));
                clive_fufei_text.setTextColor(Color.parseColor("#313133"));
                clive_jiami_text.setTextColor(Color.parseColor("#313133"));
                clive_mianfei_bottom.setBackgroundResource(R.drawable.clive_dialog_buttom_2);
                clive_fufei_bottom.setBackgroundResource(R.drawable.clive_dialog_buttom_3);
                clive_jiami_bottom.setBackgroundResource(R.drawable.clive_dialog_buttom_3);
                // Leaving a paid or encrypted mode drops its price and password before cliveUpdate
                // runs. The readiness check then sees the cleaned map, and stale values are not
                // sent with the create request.
                if (clivedata.containsKey("charge_price")) {
                    clivedata.remove("charge_price");
                }
                if (clivedata.containsKey("charge_password")) {
                    clivedata.remove("charge_password");
                }
                cliveUpdate("charge_type", "1");
                break;
            // 收费按钮
            case R.id.clive_fufei_bottom:
                clive_mianfei_text.setTextColor(Color.parseColor("#313133"));
                clive_fufei_text.setTextColor(Color.parseColor("#FFFFFF"));
                clive_jiami_text.setTextColor(Color.parseColor("#313133"));
                clive_mianfei_bottom.setBackgroundResource(R.drawable.clive_dialog_buttom_3);
                clive_fufei_bottom.setBackgroundResource(R.drawable.clive_dialog_buttom_2);
                clive_jiami_bottom.setBackgroundResource(R.drawable.clive_dialog_buttom_3);
                // Paid mode keeps any earlier price, so the price dialog can prefill it, but drops
                // the password.
                if (clivedata.containsKey("charge_password")) {
                    clivedata.remove("charge_password");
                }
                cliveUpdate("charge_type", "2");
                // The dialog greys the button until a price is confirmed or one already exists.
                getFuFeiDialog();
                break;
            // 加密按钮
            case R.id.clive_jiami_bottom:
                clive_mianfei_text.setTextColor(Color.parseColor("#313133"));
                clive_fufei_text.setTextColor(Color.parseColor("#313133"));
                clive_jiami_text.setTextColor(Color.parseColor("#FFFFFF"));
                clive_mianfei_bottom.setBackgroundResource(R.drawable.clive_dialog_buttom_3);
                clive_fufei_bottom.setBackgroundResource(R.drawable.clive_dialog_buttom_3);
                clive_jiami_bottom.setBackgroundResource(R.drawable.clive_dialog_buttom_2);
                // Encrypted mode keeps any earlier password, which the dialog prefills, but drops
                // the price.
                if (clivedata.containsKey("charge_price")) {
                    clivedata.remove("charge_price");
                }
                cliveUpdate("charge_type", "3");
                getDialog(R.layout.clive_title_jiami);
                break;
            // 推荐主播背景图片popupWindows
            case R.id.sc_bt:
                // The sheet stays open while the list loads. The cover popup's confirm button
                // closes both.
                getfmpopupWindowData();
                break;
            // 您自己上传图片
            case R.id.sc_bt1:
                Intent i = new Intent();
                // Below API 19 a generic content picker is used; from 19 on, a pick from the
                // external image store is used. Both return under request code 1, which
                // onActivityResult expects.
                if (Build.VERSION.SDK_INT < 19) {
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    i.setType("image/*");
                } else {
                    i = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                }
                startActivityForResult(i, 1);
                break;
            // Closes only the source sheet; the cover stays as it was.
            case R.id.sc_bt2:
                sourcePopWindow.dissmiss();
                break;
        }
    }

    // PopuWindow
    private void setfmpopupWindow() {
        // The popup's views are wired by getcontentView before the popup is built. Outside touches
        // do not dismiss it, so it closes only through its confirm or cancel buttons.
        View contentView = LayoutInflater.from(LoginLiveActivity.this).inflate(R.layout.clive_fm_pup, null);
        // 处理popWindow 显示内容
        getcontentView(contentView);
        // 创建并显示popWindow
        coverPopWindow = new CustomPopWindow.PopupWindowBuilder(LoginLiveActivity.this)
                .setView(contentView)
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f) // 控制亮度
                .enableOutsideTouchableDissmiss(false)   // 是否PopupWindow 以外触摸dissmiss
                .create()
                .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    // PopupWindow 推荐主播背景图数据
    private void getfmpopupWindowData() {
        // On a code 0 reply the list is replaced and the popup shown. On an error only a log line
        // is written and nothing appears.
        JYMHttpService.webcastapi_getmateriallist("1", new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {
                Log.d("clive_fm_sc_eorr", request.toString());
            }

            @Override
            public void onSuccess(Request request, String jsonstring) {
                Log.d("clive_fm_sc_data", jsonstring);
                HttpResultCommBean resultcomm = HttpResultCommBean.objectFromData(jsonstring);
                if (resultcomm != null && resultcomm.getCode() == 0) {
                    CliveScPupBean cliveScPup = new Gson().fromJson(jsonstring, CliveScPupBean.class);
                    // The whole list is replaced, and the adapter and confirm handler read this
                    // field later.
                    list = cliveScPup.getResult();
                    for (int i = 0; i < list.size(); i++) {
                        imagesdata.add(list.get(i).getUrl());
                    }
                    setfmpopupWindow();
                }
            }
        });
    }

    // 获取上传封面popupWindow点击事件
    private void getcontentView(View contentView) {
        // Captured before the default selection below overwrites cover_img_url. Example: with
        // cover A set, opening the popup makes the cover list item 0, and cancel puts A back.
        final String coverBefore = clivedata.get("cover_img_url");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.clive_fm_bt:
                        // Both the source-choice sheet and this popup are closed. The cover
                        // becomes whichever item was last tapped, which is the index in
                        // listposition (item 0 until a tap since the popup opened).
                        sourcePopWindow.dissmiss();
                        coverPopWindow.dissmiss();
                        // An empty list leaves the cover untouched even though both popups close.
                        if (list.size() > 0) {
                            cliveUpdate("cover_img_url", list.get(listposition).getUrl());
                            Glide.with(LoginLiveActivity.this).load(list.get(listposition).getUrl()).into(coverImage);
                        }
                        break;
                    case R.id.clive_fm_cancel_lin:
                        coverPopWindow.dissmiss();
                        // Cancelling undoes the cover recorded when the popup opened: the cover
                        // held before comes back, or without one the start button goes back to
                        // its disabled look.
                        if (coverBefore != null) {
                            cliveUpdate("cover_img_url", coverBefore);
                        } else {
                            clivedata.remove("cover_img_url");
                            startButton.setTextColor(Color.parseColor("#626366"));
                            startButton.setBackgroundResource(R.drawable.clive_title_bt_start_no);
                        }
                        break;
                }
            }
        };
        // Cancel and confirm share one listener that tells them apart by view id.
        contentView.findViewById(R.id.clive_fm_cancel_lin).setOnClickListener(listener);
        Button button = contentView.findViewById(R.id.clive_fm_bt);
        button.setOnClickListener(listener);
        RoundedImageView bgImage = contentView.findViewById(R.id.clive_fm_bg_img);
        // 设置默认第一个图片
        if (list.size() > 0) {
            new GlideImageLoader().displayImage(this, list.get(0).getUrl(), bgImage);
            cliveUpdate("cover_img_url", list.get(0).getUrl());
            listposition = 0;
        }
        // The confirm button is shown in its active state from the start, since an item is already
        // chosen.
        button.setTextColor(Color.parseColor("#F0F2FA"));
        button.setEnabled(true);
        button.setPressed(true);
        RecyclerView recyclerView = contentView.findViewById(R.id.clive_fm_rec);
        //横向listview
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        CliveFmRecadapter cliveFmRecadapter = new CliveFmRecadapter(this, list);
        recyclerView.setAdapter(cliveFmRecadapter);
        // A tap only previews the item and remembers its index; the cover changes only on confirm.
        // notifyDataSetChanged rebinds every row after the index changes.
        cliveFmRecadapter.setOnItemClickListener(new CliveFmRecadapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int datas) {
                new GlideImageLoader().displayImage(LoginLiveActivity.this, list.get(position).getUrl(), bgImage);
                listposition = position;
                cliveFmRecadapter.notifyDataSetChanged();
            }
        });

    }

    // 图片来源选择
    private void getSCPup() {
        // The three buttons send clicks to this activity's onClick. sourcePopWindow is kept so the
        // cover popup, the gallery upload and the cancel button can close it.
        View contentView = LayoutInflater.from(LoginLiveActivity.this).inflate(R.layout.clive_sc_pup, null);
        Button recommendButton = contentView.findViewById(R.id.sc_bt);
        Button uploadButton = contentView.findViewById(R.id.sc_bt1);
        Button cancel = contentView.findViewById(R.id.sc_bt2);
        recommendButton.setOnClickListener(this);
        cancel.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        //...显示PopupWindow
        sourcePopWindow = new CustomPopWindow.PopupWindowBuilder(LoginLiveActivity.this)
                .setView(contentView)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.7f)
                .create()
                .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    // 点击开始直播 传递后台配置参数
    private void setcliveData() {
        // The default title is the nickname followed by "正在直播". Until getInfouser has added
        // an entry to userdata there is no nickname, so the user is asked for a title instead.
        if (clivedata.get("title") == null) {
            if (userdata.isEmpty()) {
                Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
                return;
            }
            cliveUpdate("title", userdata.get(0).getNickname() + "正在直播");
        }
        // The button takes no taps until the request fails, so one start opens one live room.
        startButton.setEnabled(false);
        // The whole map is sent: charge_type, cover_img_url and title, plus whichever of
        // charge_price, charge_password and courseware_ids are present.
        JYMHttpService.webcastapi_getcreatewebcast(clivedata, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {
                Log.d("clive_bt_eorr", request.toString());
                // A network failure enables the button again so the user can retry.
                startButton.setEnabled(true);
                ToastHelper.showToast(LoginLiveActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(Request request, String jsonstring) {
                Log.d("clive_bt_data", jsonstring);
                HttpResultCommBean resultcomm = HttpResultCommBean.objectFromData(jsonstring);
                // The reply is checked twice, first through the common wrapper and then through
                // the parsed live bean. Only then are the webcast id and the title passed on.
                if (resultcomm != null && resultcomm.getCode() == 0) {
                    CliveIntoLiveBean cliveIntoLiveBean = new Gson().fromJson(jsonstring, CliveIntoLiveBean.class);
                    if (cliveIntoLiveBean.getCode() == 0) {
                        // 跳转直播间
                        String livername = clivedata.get("title");
                        LiveRoomActivity.JumpToLiveRoom(LoginLiveActivity.this, cliveIntoLiveBean.getResult().getWebcast_id() + "", livername, false);
                        // Finishing removes this screen, so going back from the live room does not
                        // return here.
                        finish();
                    }

                } else {
                    // A reply that cannot be parsed shows the generic network message. Otherwise
                    // the server's own message is shown.
                    startButton.setEnabled(true);
                    ToastHelper.showToast(LoginLiveActivity.this, resultcomm == null ? getString(R.string.net_error) : resultcomm.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        });


    }


    // 收费对话框
    private void getFuFeiDialog() {
        // 禁用按钮
        startButton.setTextColor(Color.parseColor("#626366"));
        // The grey look holds while the price dialog is open.
        startButton.setBackgroundResource(R.drawable.clive_title_bt_start_no);
        View view = LayoutInflater.from(LoginLiveActivity.this).inflate(R.layout.clive_title_fufei, null);
        final LinearLayout layout = view.findViewById(R.id.title_img);
        final EditText title_edit = view.findViewById(R.id.title_edit);
        // A price set earlier is prefilled, with the cursor placed after it.
        if (clivedata.get("charge_price") != null) {
            title_edit.setText(clivedata.get("charge_price"));
            title_edit.setSelection(clivedata.get("charge_price").length());
        }
        Button title_bt = view.findViewById(R.id.title_bt);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog show = builder.show();
        // 点击空白关闭
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the blank area restores the enabled look only if a price was already
                // stored.
                if (clivedata.containsKey("charge_price")) {
                    startButton.setTextColor(Color.parseColor("#F0F2FA"));
                    startButton.setBackgroundResource(R.drawable.clive_title_bt_start_yes);
                }
                show.dismiss();
            }
        });
        title_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a prompt. Otherwise the price must satisfy 0.01 <=
                // price < 100000. Example: "0.005" is refused and the field cleared, while "12.5"
                // is stored.
                if (title_edit.getText().length() != 0) {
                    Double price;
                    try {
                        price = Double.valueOf(title_edit.getText().toString());
                    } catch (NumberFormatException e) {
                        // An entry that is no number, such as a lone ".", is refused as out of range.
                        price = 0d;
                    }
                    if (price < 100000 && price >= 0.01) {
                        // The raw text is stored unformatted, so "12.50" is sent as typed.
                        cliveUpdate("charge_price", title_edit.getText().toString());
                        show.dismiss();
                    } else {
                        Toast.makeText(LoginLiveActivity.this, "输入未满足要求,请重新输入", Toast.LENGTH_LONG).show();
                        title_edit.getText().clear();
                    }
                } else {
                    Toast.makeText(LoginLiveActivity.this, "请输入价格", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Clamps the value while typing, without waiting for confirm. Both clamps also store the
        // clamped price.
        title_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                Log.d("beforeTextChanged", "" + s);

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                Log.d("onTextChanged", "" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only entries longer than four characters are checked. Example: "100001" becomes
                // "99999.99" and "0.001" becomes "0.01", while shorter entries such as "0" wait
                // for the confirm range check. "100000" is not above 100000, so it is not clamped,
                // but confirm refuses it. setText fires this watcher again, and "99999.99" passes
                // both tests, so the cycle ends there.
                if (s.length() > 4) {
                    Double price = Double.valueOf(s.toString());
                    if (price > 100000) {
                        title_edit.setText("99999.99");
                        title_edit.setSelection(title_edit.getText().length());
                        cliveUpdate("charge_price", "99999.99");
                    }
                    if (price < 0.01) {
                        title_edit.setText("0.01");
                        title_edit.setSelection(title_edit.getText().length());
                        cliveUpdate("charge_price", "0.01");
                    }

                }
                Log.d("afterTextChanged", "" + s.toString());
            }
        });

    }

    // 标题dialog
    private void getDialog(final int resource) {
        // 禁用按钮
        startButton.setTextColor(Color.parseColor("#626366"));
        // One dialog serves both the title and the password. The layout id decides which field is
        // prefilled and which key confirm writes.
        startButton.setBackgroundResource(R.drawable.clive_title_bt_start_no);
        View view = LayoutInflater.from(LoginLiveActivity.this).inflate(resource, null);
        final LinearLayout layout = view.findViewById(R.id.title_img);
        final EditText title_edit = view.findViewById(R.id.title_edit);
        // 标题编辑弹窗显示上次输入的标题
        if (resource == R.layout.clive_title_edit && clivedata.get("title") != null) {
            title_edit.setText(clivedata.get("title"));
        }
        // 加密弹窗显示上次输入的密码
        if (resource == R.layout.clive_title_jiami && clivedata.get("charge_password") != null) {
            title_edit.setText(clivedata.get("charge_password"));
        }
        Button title_bt = view.findViewById(R.id.title_bt);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        final AlertDialog show = builder.show();
        //点击空白关闭
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored title or a stored password restores the enabled look.
                if (clivedata.containsKey("title")) {
                    startButton.setTextColor(Color.parseColor("#F0F2FA"));
                    startButton.setBackgroundResource(R.drawable.clive_title_bt_start_yes);
                    ;
                }
                if (clivedata.containsKey("charge_password")) {
                    startButton.setTextColor(Color.parseColor("#F0F2FA"));
                    startButton.setBackgroundResource(R.drawable.clive_title_bt_start_yes);
                    ;
                }
                show.dismiss();
            }
        });
        title_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 区分归属
                if (resource == R.layout.clive_title_edit) {
                    // A confirmed title goes into the map and the page header, which turns bold.
                    if (title_edit.getText().length() != 0) {
                        cliveUpdate("title", title_edit.getText().toString());
                        titleText.setText(title_edit.getText().toString());
                        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        show.dismiss();
                    } else {
                        Toast.makeText(LoginLiveActivity.this, "请输入标题", Toast.LENGTH_LONG).show();
                    }
                } else if (resource == R.layout.clive_title_jiami) {
                    if (title_edit.getText().length() != 0) {
                        // The password goes into the map; cliveUpdate masks it as "***" in the
                        // log.
                        cliveUpdate("charge_password", title_edit.getText().toString());
                        show.dismiss();
                    } else {
                        Toast.makeText(LoginLiveActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    // 获取自己封面上传回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick under request code 1 is handled. A cancelled pick leaves
        // the source sheet open.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            getContentResolver();
            Uri originalUri = data.getData();

            Log.d(TAG, "onActivityResult: " + originalUri.toString());

            // The content Uri is resolved to a file path through the DATA column. managedQuery
            // leaves closing the cursor to the activity.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = managedQuery(originalUri, proj, null,
                    null, null);
            int actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            Log.d(TAG, "onActivityResult: " + actual_image_column_index);

            // The first row holds the picked image.
            actualimagecursor.moveToFirst();
            String img_path = actualimagecursor
                    .getString(actual_image_column_index);

            Log.d(TAG, "onActivityResult: " + img_path);

            // The file is uploaded, and the UI change on completion is posted through
            // runOnUiThread.
            AliUploader uploader = new AliUploader(this);
            uploader.upload("1", img_path, new AliUploader.onUploaderInterface() {

                @Override
                public void onProgress(double progress) {
                    Log.d(TAG, "onProgress: " + progress);
                }

                @Override
                public void onComplete(int code, String message, String bucket, String objectKey, String net_dir) {
                    Log.d(TAG, "onComplete: " + code + " " + net_dir);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The source sheet closes on success and on failure. Only code 0
                            // replaces the cover with net_dir; a failure keeps the previous cover.
                            sourcePopWindow.dissmiss();
                            if (code == 0) {
                                cliveUpdate("cover_img_url", net_dir);
                                coverImage.setScaleType(ImageView.ScaleType.FIT_XY);//设置缩放类型
                                Glide.with(LoginLiveActivity.this).load(net_dir).into(coverImage);
                            } else {
                                ToastHelper.showToast(LoginLiveActivity.this, "网络错误，请重新选择素材", Toast.LENGTH_SHORT);
                                Log.d(TAG, "阿里云上传Eorr " + message);
                            }

                        }
                    });
                }
            });
        }

    }

    /**
     * Runs on the main thread when the track screen posts. It keeps the selection for the next
     * visit there, stores the ids as courseware_ids and shows the count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusSelect(EventBusSelect eventBusSelect) {
        if (eventBusSelect != null) {
            selectMap = eventBusSelect.getSelectMap();
            SparseArray<SoundTrainingBean.ResultBean> sparseArray = selectMap.get("courseware_ids");
            cliveUpdate("courseware_ids", getUploadListId(sparseArray));
        }
        if (selectMap.size() != 0) {
            SparseArray<SoundTrainingBean.ResultBean> sparseArray = selectMap.get("courseware_ids");
            clive_xztext.setText("已选择" + sparseArray.size() + "首曲目");
        }
    }

    // 拼接上传参数
    private String getUploadListId(SparseArray<SoundTrainingBean.ResultBean> sparseArray) {
        int idCount = sparseArray.size();
        StringBuffer uploadIdStr = new StringBuffer("");
        if (idCount > 0) {
            for (int i = 0; i < idCount; i++) {
                uploadIdStr.append(sparseArray.valueAt(i).getId());
                if (i != idCount - 1) {
                    uploadIdStr.append(",");
                }
            }
        }
        return uploadIdStr.toString();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from holding this activity after it is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Any exception from dismissing a popup is swallowed, so super.onDestroy still runs.
        try {
            if (coverPopWindow != null) {
                coverPopWindow.dissmiss();
            }
            if (sourcePopWindow != null) {
                sourcePopWindow.dissmiss();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
