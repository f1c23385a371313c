/*
 * Shows the details of one live class and acts on them. onCreate reads the webcast id from the
 * intent, and reload_data fetches the details. A code-0 reply is stored in mData and posted
 * through mHandler, so update_ui fills the title, time, cover, image list, status badge and action
 * button on the main thread. The action button branches on the charge type: verify and enter the
 * room, verify and start a WeChat payment, or ask for a password. The share popup is built from
 * the shareDescription and shareBitmap fields, which update_ui sets, so both sharing and the
 * button depend on a successful load first.
 */
package com.velrenix.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velrenix.app.bean.DialogDataBean;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.bean.WebCastDetailBean;
import com.velrenix.app.data.GlobalData;
import com.velrenix.app.dialog.WXSharePopWindow;
import com.velrenix.app.http.HttpConst;
import com.velrenix.app.imageloader.GlideImageLoader;
import com.velrenix.app.services.ConstData;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.ClickUtils;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.ToastHelper;
import com.velrenix.app.wxapi.WXLoginUtil;
import com.velrenix.app.wxapi.WXPayResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Objects;

import me.jessyan.autosize.AutoSizeCompat;

import okhttp3.Request;

public class ClassDetailsActivity extends AutoSizeAppCompatActivity {
    private final String TAG = "__my__";
    private TextView tv_class_details_title;
    private TextView tv_class_details_time;
    private ImageView iv_class_details_bk;
    private LinearLayout zhibo_fanhui_imag_lin;
    private LinearLayout zhibo_fenxiang_img_lin;
    /**
     * Set in init_view to the newest instance, so the static jumpToLive can reach a live screen
     * and reload it.
     */
    private static ClassDetailsActivity classDetailsInstance;
    private WXSharePopWindow wxSharePopWindow;
    private NestedScrollView nestedScrollView;
    private LinearLayout ll_mImageWrap;
    private String roomId;
    /**
     * Tag passed to WXLoginUtil.sendWechatPayRequest together with the payment data fetched for
     * this screen.
     */
    public final static String CLASS_DETAIL_PAY = "classDetailPay";


    /*分享用到的字段*/
    private String shareDescription;
    /**
     * Holds the cover image URL as a string, not a bitmap; it stays null until update_ui runs, and
     * a null is then shared as an empty cover.
     */
    private String shareBitmap;
    /**
     * Intent extra key read by both onCreate and onNewIntent to choose which class to load.
     */
    public static final String KEY_WEBCAST_ID = "webcast_id";
    /**
     * The only message id mHandler reacts to; any other what value is ignored.
     */
    private final int Message_ID_UpdateUI = 1;
    /*直播详情的信息*/
    private WebCastDetailBean mData;
    /**
     * Static, so the id survives across instances and jumpToLive reloads whichever class was
     * opened last.
     */
    private static String mWebcastID = "";
    /**
     * Filled from the loaded details in reload_data.
     */
    private static String mTitle = "";
    /**
     * A Handler built with no Looper binds to the Looper of the creating thread, here the main
     * thread, because field initializers run when the activity is constructed. Posting through it
     * lets update_ui touch views whatever thread the HTTP callback uses.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == Message_ID_UpdateUI) {
                update_ui((WebCastDetailBean.ResultBean) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onReq:onCreate: ");
        setContentView(R.layout.activity_class_details);
        // Views are looked up before the request starts, so update_ui finds them when the reply
        // arrives.
        init_view();
        // Clears the details kept globally for the previous class, so nothing reads stale data
        // before this class loads.
        GlobalData.getInstance().setmLastZhiboInfo(null);
        mWebcastID = getIntent().getStringExtra(KEY_WEBCAST_ID);
        reload_data();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents flagged as WeChat jumps switch the class; any other new intent leaves the
        // current details in place.
        boolean isWeChatJump = intent.getBooleanExtra("is_wechat_jump", false);
        Log.d(TAG, "onReq onNewIntent: "+isWeChatJump);
        if (isWeChatJump) {
            mWebcastID = intent.getStringExtra(KEY_WEBCAST_ID);
            reload_data();
            // Returns to the top, since the reused screen may have been scrolled down through the
            // old class's images.
            nestedScrollView.scrollTo(0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onReq onResume: ");
    }

    /**
     * Each view is null-checked before use, so a layout without one of them still shows the rest.
     */
    private void update_ui(WebCastDetailBean.ResultBean result) {
        Log.d(TAG, "update_ui: " + result.toString());
        if (tv_class_details_title != null) {
            tv_class_details_title.setText(result.getTitle());
        }
        if (tv_class_details_time != null) {
            // With an apply_num of 12, the line reads "12人报名 | 直播时间: " followed by the expected
            // start time string.
            String str = String.format("%s人报名 | 直播时间: %s"
                    , result.getApply_num()
                    , result.getExpected_started_at());
            // shareDescription is set only here, which is what lets showShareDialog proceed after
            // the first successful load.
            shareDescription = String.format("直播时间: %s", result.getExpected_started_at());
            tv_class_details_time.setText(str);
        }
        if (iv_class_details_bk != null) {
            // The same cover URL is kept for sharing and loaded into the header image.
            shareBitmap = result.getCover_img_url();
            new GlideImageLoader().displayImage(this, result.getCover_img_url(), iv_class_details_bk);
        }
        //分类和按钮 
        update_ui_by_type(GlobalData.getZhiboStatus(result), result.getCharge_type(), result);


        //多张图片
        if (ll_mImageWrap != null) {
            //先清空
            if (ll_mImageWrap.getChildCount() > 0)
                ll_mImageWrap.removeAllViews();
            // Clearing first matters because reloads from onNewIntent or jumpToLive would
            // otherwise append a second set of images.
            List<String> valid_Imgs = result.getValidImgs();
            for (int i = 0; i < valid_Imgs.size(); i++) {
                //动态添加
                ImageView imageview = new ImageView(this);
                // With adjustViewBounds, the wrap-content height follows the image's aspect ratio
                // at full width, so FIT_XY fills the view without visible stretching.
                imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                imageview.setAdjustViewBounds(true);
                imageview.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // One ImageView is added per valid URL, in list order; an empty list leaves the
                // container empty.
                new GlideImageLoader().displayImage(this, valid_Imgs.get(i), imageview);
                ll_mImageWrap.addView(imageview);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens HomeActivity and finishes this screen, instead of the default return to the
        // previous activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(ClassDetailsActivity.this, HomeActivity.class));
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //根据状态和类型更新界面
    private void update_ui_by_type(int tv_type, int live_type, WebCastDetailBean.ResultBean result) {
        // Two independent choices are made here. tv_type picks the status badge, and live_type
        // (the charge type) picks the button, the top label and the price placeholder.
        ImageView iv = findViewById(R.id.class_details_live_image_id);
        TextView tv = findViewById(R.id.class_details_live_text_id);
        if (iv == null || tv == null) {
            Log.e(TAG, "update_ui_by_type: iv tv null", null);
            return;
        }
        // Preview values are the defaults, so NOT_START and any unrecognised status both show the
        // preview badge.
        int text_status = R.string.class_detail_live_preview_text;
        int text_color = this.getResources().getColor(R.color.class_detail_live_preview_color);
        int background_drawable = R.drawable.detail_live_preview;
        //预览
        if (tv_type == ConstData.CLASS_PUBLISH_TYPE_NOT_START) {
            //不处理
        } else if (tv_type == ConstData.CLASS_PUBLISH_TYPE_PLAYING) {
            text_status = R.string.class_detail_live_playing_text;
            text_color = this.getResources().getColor(R.color.class_detail_live_playing_color);
            background_drawable = R.drawable.detail_live_playing;
        } else if (tv_type == ConstData.CLASS_PUBLISH_TYPE_END) {
            text_status = R.string.class_detail_live_end_text;
            text_color = this.getResources().getColor(R.color.class_detail_live_end_color);
            background_drawable = R.drawable.detail_live_end;
        }
        tv.setText(text_status);
        tv.setTextColor(text_color);
        iv.setBackgroundResource(background_drawable);
        //下面是按钮的设置
        Button bt = findViewById(R.id.class_detail_btn);
        // The action button is forced visible each time details are applied.
        if (bt.getVisibility() != View.VISIBLE)
            bt.setVisibility(View.VISIBLE);
        //直播类型文字
        TextView class_detail_type_text = findViewById(R.id.class_detail_type_text);
        TextView class_detail_placeholder_text = findViewById(R.id.tv_place_holder);
        if (bt == null) {
            Log.e(TAG, "update_ui_by_type: bt null", null);
            return;
        }
        // Defaults are the ordered label, the free colour, the "look" button text and the "look"
        // background.
        String class_detail_type_top_text = getString(R.string.class_detail_top_ordere_text);
        int top_text_color = this.getResources().getColor(R.color.class_detail_top_text_free_color);
        int button_text = R.string.class_detail_live_look;

        int button_bk = R.drawable.detail_live_button_look;
        int class_detail_type_text_visible = View.GONE;
        // Charge type 1 swaps only the label to free. Type 2 shows the price as the label in the
        // money colour, with the buy button. Type 3 shows the secret label with the enter-secret
        // button. Type 4 and unknown values keep the defaults. For example, type 2 with price
        // "9.90" shows "9.90" above a buy button.
        if (live_type == 1) {
            class_detail_type_top_text = getString(R.string.class_detail_top_free_text);
        } else if (live_type == 2) {
            button_bk = R.drawable.detail_live_button_right_now_buy;
            button_text = R.string.class_detail_live_now_buy;
            class_detail_type_top_text = result.getCharge_price();
            top_text_color = this.getResources().getColor(R.color.class_detail_top_money_color);
        } else if (live_type == 3) {
            button_bk = R.drawable.detail_live_button_enter_secret;
            button_text = R.string.class_detail_live_enter_secret;
            class_detail_type_top_text = getString(R.string.class_detail_top_secret_text);
        } else if (live_type == 4) {
            class_detail_type_top_text = getString(R.string.class_detail_top_ordere_text);
        }
        // The placeholder below the label is shown only for paid classes; every other type hides
        // it.
        if (live_type == 2)
            class_detail_type_text_visible = View.VISIBLE;

        //set middle
        bt.setText(button_text);
        bt.setBackgroundResource(button_bk);
        Log.d(TAG, "update_ui_by_type: " + class_detail_type_top_text);
        if (class_detail_type_text != null) {
            Log.d(TAG, "set update_ui_by_type: ");
            class_detail_type_text.setText(class_detail_type_top_text);
            class_detail_type_text.setTextColor(top_text_color);

        }
        //set bottom
        if (class_detail_placeholder_text != null) {
            class_detail_placeholder_text.setVisibility(class_detail_type_text_visible);
        }
    }

    public void showShareDialog(View v) {
        // Nothing to share until the details have arrived and filled the share fields.
        if (shareDescription == null)
            return;
        // The status parameter is read from the badge text, so it reflects whatever
        // update_ui_by_type last chose.
        try {
            // Each value is UTF-8 URL-encoded before it is appended. For example, a title "A B"
            // becomes "A+B", and multi-byte characters become %XX escapes. A class without a
            // cover sends it empty.
            String shareurl = HttpConst.getBaseUrl() + "/app/shareapp?status="
                    + URLEncoder.encode(((TextView) this.findViewById(R.id.class_details_live_text_id)).getText().toString(), "utf-8")
                    + "&cover=" + URLEncoder.encode(Objects.toString(shareBitmap, ""), "utf-8")
                    + "&title=" + URLEncoder.encode(tv_class_details_title.getText().toString(), "utf-8")
                    + "&time=" + URLEncoder.encode(shareDescription, "utf-8")
                    + "&roomid=" + URLEncoder.encode(mWebcastID, "utf-8");
            Log.d("shareurl1", shareurl);
            // The popup gets the title, the time text, the hand-encoded URL and the cover. It also
            // gets a second URL that JYMHttpService.ecodeUrl builds from the same status, cover,
            // title, time and room id.
            wxSharePopWindow.show(
                    v,
                    tv_class_details_title.getText().toString()
                    , shareDescription
                    , shareurl
                    , shareBitmap
                    , JYMHttpService.ecodeUrl(HttpConst.getBaseUrl() + "/app/shareapp"
                            , ((TextView) this.findViewById(R.id.class_details_live_text_id)).getText().toString()
                            , shareBitmap
                            , tv_class_details_title.getText().toString()
                            , shareDescription, mWebcastID)
            );
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }
        //设置灰色
        backgroundAlpha(0.5f);
        // The dismiss listener undoes the 0.5 dimming applied just above by restoring full window
        // opacity.
        wxSharePopWindow.setOnDismissListener(new WXSharePopWindow.WXShareDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    private void init_view() {
        //标题
        tv_class_details_title = findViewById(R.id.class_details_title);
        //添加时间
        tv_class_details_time = findViewById(R.id.class_details_time);
        iv_class_details_bk = findViewById(R.id.class_details_bk);
        //直播返回按钮
        zhibo_fanhui_imag_lin = findViewById(R.id.zhibo_fanhui_imag_lin);
        //直播分享按钮
        zhibo_fenxiang_img_lin = findViewById(R.id.zhibo_fenxiang_img_lin);
        // Overwritten on every init_view, so jumpToLive always targets the most recently created
        // screen.
        classDetailsInstance = this;
        nestedScrollView = findViewById(R.id.detail_scroll_view);
        ll_mImageWrap = findViewById(R.id.mImageWrap);
        // One popup is created per screen and reused for every share tap.
        wxSharePopWindow = new WXSharePopWindow(this, this);
        // The top-left back area behaves like the hardware back key: go to HomeActivity and
        // finish.
        zhibo_fanhui_imag_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直播列表和退出
                startActivity(new Intent(ClassDetailsActivity.this, HomeActivity.class));
                finish();
            }
        });
        zhibo_fenxiang_img_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(zhibo_fenxiang_img_lin);
            }
        });
        // Click handling uses the charge type from the loaded details. Types 1 and 4 verify with
        // an empty secret and enter on code 0. Type 2 verifies and, on code 0 or 3, requests
        // WeChat payment. Type 3 opens the password dialog, and other values do nothing.
        final Button bt = findViewById(R.id.class_detail_btn);
        if (bt != null) {
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防止多次点击
                    if (ClickUtils.isFastDoubleClick(v.getId()))
                        return;

                    int class_detail_btn_type = mData.getResult().getCharge_type();
                    if (class_detail_btn_type == 1 || class_detail_btn_type == 4) {
                        // The empty second argument is the secret, which free and ordered classes
                        // do not need.
                        Log.d(TAG, "onClick: 直接进入直播房间");
                        if (mData != null)
                            //先向后台验证此用户能否进入
                            JYMHttpService.webcastapi_verifyintowebcaststudent(mData.getResult().getId() + ""
                                    , ""
                                    , new OkHttpUtils.HttpCallBack() {
                                        @Override
                                        public void onError(Request request, IOException e) {
                                            Log.d("验证", request.toString());
                                        }

                                        @Override
                                        public void onSuccess(Request request, String result) {
                                            Log.d("验证", result);
                                            // An unparsable reply gives null and the tap has no
                                            // visible effect.
                                            HttpResultCommBean commonBean = HttpResultCommBean.objectFromData(result);
                                            //这里进行跳转
                                            if (commonBean != null) {
                                                if (commonBean.getCode() == 0) {
                                                    // The room is opened with the id as a string, the
                                                    // title and a true flag.
                                                    LiveRoomActivity.JumpToLiveRoom(ClassDetailsActivity.this, mData.getResult().getId() + "", mData.getResult().getTitle(), true);
                                                } else {
                                                    //如果不是,弹出
                                                    showForbidDialog(commonBean.getMessage());
                                                }

                                            }

                                        }
                                    });

                    } else if (class_detail_btn_type == 2) {
                        // A paid class is verified first, so a user who is barred sees the
                        // server's message instead of paying.
                        Log.d(TAG, "onClick: 弹出支付");

                        if (mData != null) {
                            //先向后台验证此用户能否进入
                            JYMHttpService.webcastapi_verifyintowebcaststudent(mData.getResult().getId() + ""
                                    , ""
                                    , new OkHttpUtils.HttpCallBack() {
                                        @Override
                                        public void onError(Request request, IOException e) {
                                            Log.d("验证", request.toString());
                                        }

                                        @Override
                                        public void onSuccess(Request request, String result) {
                                            Log.d("验证", result);
                                            HttpResultCommBean hr = HttpResultCommBean.objectFromData(result);
                                            if (hr != null) {
                                                // Codes 0 and 3 both lead on to payment; any other
                                                // code shows the server's message in the forbid
                                                // dialog.
                                                if (hr.getCode() == 0 || hr.getCode() == 3) {
                                                    //允许进入
                                                    //这里进行支付操作
                                                    //微信支付
                                                    WXLoginUtil.getInstance().initUtil(ClassDetailsActivity.this);
                                                    // initUtil runs first, so the WeChat install check
                                                    // below uses this activity's context.
                                                    if (WXLoginUtil.getInstance().haveWx()) {
                                                        //请求支付信息
                                                        JYMHttpService.payapi_payment("1"
                                                                , mWebcastID
                                                                , "1"
                                                                , mData.getResult().getCharge_price()
                                                                , new OkHttpUtils.HttpCallBack() {
                                                                    @Override
                                                                    public void onSuccess(Request request, String result) {
                                                                        Log.d("wxpay", result);
                                                                        // The reply is parsed into WXPayResult; payment data
                                                                        // is sent to WeChat only when the code is 0 and a
                                                                        // result body is present.
                                                                        WXPayResult wxPayResult = new Gson()
                                                                                .fromJson(result, WXPayResult.class);
                                                                        //判断返回信息
                                                                        if (wxPayResult.getCode() == 0
                                                                                && wxPayResult.getResult() != null) {
                                                                            WXPayResult.ResultBean resultBean = wxPayResult.getResult();
                                                                            // initUtil is called again before sending, so the
                                                                            // pay request goes out with this activity as context
                                                                            // even after the network wait.
                                                                            WXLoginUtil.getInstance().initUtil(ClassDetailsActivity.this);
                                                                            WXLoginUtil.getInstance()
                                                                                    .sendWechatPayRequest(resultBean
                                                                                            , CLASS_DETAIL_PAY);
                                                                        } else {
                                                                            // A nonzero code or a missing result body both end
                                                                            // in this retry toast.
                                                                            ToastHelper.showToast(ClassDetailsActivity.this, "获取支付信息失败!请重试", 1);
                                                                        }
                                                                    }

                                                                    // A failed request for payment info ends here with
                                                                    // no message to the user.
                                                                    @Override
                                                                    public void onError(Request request, IOException e) {

                                                                    }
                                                                });
                                                    } else {
                                                        ToastHelper.showToast(ClassDetailsActivity.this, "微信未安装", 1);
                                                    }


                                                } else {
                                                    //如果不是,弹出
                                                    showForbidDialog(hr.getMessage());
                                                }
                                            }
                                        }
                                    });
                        }

                    } else if (class_detail_btn_type == 3) {
                        // The secret is checked later in getData, after the user submits the
                        // dialog.
                        Log.d(TAG, "onClick: 弹出密码");
                        //弹出输入密码框
                        showDialog();
                    }
                }
            });
        }
    }

    /**
     * Static entry point. It reloads the details on the instance stored by init_view, using the
     * static mWebcastID, so it must only be called after a screen has been created.
     */
    public static void jumpToLive() {
        classDetailsInstance.reload_data();

    }

    /**
     * RecyclerView adapter that shows one image per URL string. As an inner class it can pass the
     * enclosing activity to GlideImageLoader.
     */
    public class ResultBeanAdapter extends RecyclerView.Adapter<ResultBeanAdapter.ViewHolder> {
        private Context mContext;
        private List<String> mBkList;

        public ResultBeanAdapter(Context context, List<String> list) {
            mContext = context;
            mBkList = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself; attaching
            // here as well would fail.
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.class_detail_recycler_view_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Position indexes straight into the list, so getItemCount must keep matching its
            // size.
            String path = mBkList.get(position);
            new GlideImageLoader().displayImage(ClassDetailsActivity.this, path, holder.mDetailItem);

        }

        @Override
        public int getItemCount() {
            return mBkList.size();
        }

        /**
         * Looks up the image view once per inflated item, so binds only swap the URL.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mDetailItem;

            public ViewHolder(View itemView) {
                super(itemView);
                mDetailItem = itemView.findViewById(R.id.detail_item_bk);
                Log.d(TAG, "ViewHolder: " + (mDetailItem != null));
            }
        }
    }

    /**
     * Builds the password prompt. Submitting passes the typed text to getData, and the close icon
     * only dismisses.
     */
    private void showDialog() {
        // A null root is used because the AlertDialog supplies the parent when setView installs
        // the layout.
        View v = LayoutInflater.from(this).inflate(R.layout.details_dialog_layout, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(v).create();
        ImageView iv = v.findViewById(R.id.dialog_cancel);
        final Button button = v.findViewById(R.id.dialog_but);
        final EditText edit = v.findViewById(R.id.dialog_edit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before dismissing, and verification continues after the dialog
                // has closed.
                getData(edit.getText().toString());
                dialog.dismiss();
            }
        });
        // The submit button is enabled, with the active background, only while the field holds at
        // least one character.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edit.length() != 0) {
                    button.setEnabled(true);
                    button.setBackgroundResource(R.drawable.dialog_button_1);
                } else {
                    button.setEnabled(false);
                    button.setBackgroundResource(R.drawable.dialog_button);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Closing the prompt sends nothing to the server.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Nothing is sent until details are loaded, since the room id comes from mData. Code 0 opens
     * the room, and any other code shows the failure dialog, whose retry asks again.
     */
    private void getData(String secretCode) {
        if (mData != null)
            JYMHttpService.webcastapi_verifyintowebcaststudent(mData.getResult().getId() + ""
                    , secretCode
                    , new OkHttpUtils.HttpCallBack() {
                        @Override
                        public void onError(Request request, IOException e) {
                            Log.d("dialog_Eorr", request.toString());
                        }

                        @Override
                        public void onSuccess(Request request, String result) {
                            HttpResultCommBean commonBean = HttpResultCommBean.objectFromData(result);
                            if (commonBean != null) {
                                if (commonBean.getCode() == 0) {
                                    Log.d("dialog_Data", result);
                                    DialogDataBean bean = new Gson().fromJson(result, DialogDataBean.class);

                                    //验证通过
                                    LiveRoomActivity.JumpToLiveRoom(ClassDetailsActivity.this
                                            , mData.getResult().getId() + ""
                                            , mData.getResult().getTitle()
                                            , true);
                                } else {
                                    //如果不是,弹出
                                    showFailDialog();
                                }
                            }

                        }
                    });

    }

    /**
     * Shown when the server rejects a secret. The retry button reopens the password prompt, and
     * the close icon just dismisses.
     */
    private void showFailDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.layoutdetails_dialog_fail_layout, null, false);
        TextView textView = v.findViewById(R.id.dialog_fail_text);
        textView.setTextSize(15);
        // Html.fromHtml turns the font tag into red colouring for the failure word, followed by
        // the plain prompt to re-enter.
        textView.setText(Html.fromHtml("<font color='#FF0000'>验证失败</font>" + "，请输入正确密码"));
        Button button = v.findViewById(R.id.dialog_fail_but);
        ImageView iv = v.findViewById(R.id.dialog_fail_cancel);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(v).create();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new prompt is shown before this dialog is dismissed, so the user goes
                // straight from the failure notice to a fresh input.
                showDialog();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a server-supplied refusal message in red, with a confirm button that, like the close
     * icon, only dismisses.
     */
    private void showForbidDialog(String msg) {
        View v = LayoutInflater.from(this).inflate(R.layout.layoutdetails_dialog_fail_layout, null, false);
        TextView textView = v.findViewById(R.id.dialog_fail_text);
        // The message is wrapped in a font tag and parsed as HTML, so it renders in red.
        String sp = "<font color='#FF0000'>" + msg + "</font>";
        textView.setTextSize(15);
        textView.setText(Html.fromHtml(sp));
        Button button = v.findViewById(R.id.dialog_fail_but);
        button.setText("确认");
        ImageView iv = v.findViewById(R.id.dialog_fail_cancel);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(v).create();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public Resources getResources() {
        // AndroidAutoSize rescales density to a 375 dp design width on every resource access. For
        // example, the colours fetched in update_ui_by_type come from the converted Resources.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 375, true);
        return super.getResources();
    }

    /**
     * 重新加载
     */
    private void reload_data() {
        // Fetches the details for the current static mWebcastID. It runs from onCreate, from
        // onNewIntent and from jumpToLive.
        JYMHttpService.webcastapi_getwebcastdetail(mWebcastID, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                HttpResultCommBean hr = HttpResultCommBean.objectFromData(result);
                // Only a parsed response with code 0 updates the screen, and 1001 goes to login.
                // Any other code, or a failed request, leaves the previous details and mData in place.
                if (hr != null&&(hr.getCode()==0||hr.getCode()==1001)) {
                    Log.d(TAG, "onSuccess: " + result);
                    // The full reply is parsed again into the typed detail bean once the common
                    // envelope has passed the code check.
                    WebCastDetailBean bean = new Gson().fromJson(result, WebCastDetailBean.class);
                    if (bean == null) {
                        Log.e(TAG, "onSuccess: " + result, null);
                        return;
                    }
                    // A 1001 code sends the user to login without touching mData or the screen.
                    if (bean.getCode() == 1001) {
                        gotoLoginIn();
                        return;
                    }
                    // mData and the global copy are updated before the message is posted, so
                    // button taps after the UI refresh see the new class.
                    mData = bean;
                    GlobalData.getInstance().setmLastZhiboInfo(mData);
                    mTitle = mData.getResult().getTitle();
                    // The result bean travels as msg.obj, and mHandler casts it back before
                    // calling update_ui.
                    android.os.Message msg = new android.os.Message();
                    msg.what = Message_ID_UpdateUI;
                    msg.obj = bean.getResult();
                    mHandler.sendMessage(msg);
                }
            }

            // A failed request leaves the screen showing whatever was loaded before.
            @Override
            public void onError(Request request, IOException e) {

            }
        });
    }

    /**
     * 处理遮罩的
     *
     */
    public void backgroundAlpha(float bgAlpha) {
        // Window alpha 0.5 dims the whole activity behind the share popup, and 1 restores it. The
        // attributes must be written back with setAttributes for the change to apply.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
