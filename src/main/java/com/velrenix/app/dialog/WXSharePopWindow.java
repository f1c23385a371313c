/*
 * Shows a bottom popup with four buttons for sharing one item. Two buttons pass the stored title,
 * description, URL and thumbnail to WXLoginUtil.sendWechatShare, and differ only in the last
 * argument (0 or 1). A third copies the copy URL to the clipboard, and cancel just closes the
 * popup. The constructor builds the window once and makes this object the click handler for every
 * button. show stores the share fields, starts an async thumbnail load and opens the window, so it
 * must run before any tap. Every button closes the window, and the close is passed on to the
 * optional WXShareDismissListener.
 */
package com.velrenix.app.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.zhouwei.library.CustomPopWindow;
import com.velrenix.app.R;
import com.velrenix.app.utils.ToastHelper;
import com.velrenix.app.wxapi.WXLoginUtil;

import jp.wasabeef.glide.transformations.CropSquareTransformation;

public class WXSharePopWindow implements PopupWindow.OnDismissListener, View.OnClickListener {

    private CustomPopWindow mWindow;
    private Activity mActivity;
    private Context mContext;
    private View mInflate;
    private ImageView duihuaImg;
    private ImageView pengyouquanImg;
    private ImageView lianjieImg;
    private TextView cancelText;

    private String mTitle;
    private String mDescription;
    private Bitmap mThumb;
    private String mUrl;
    private String mCopyUrl;

    /**
     * Rebuilt on each copy tap from the current mCopyUrl.
     */
    private ClipData mClipData;


    private ClipboardManager cm;


    public WXSharePopWindow(Context context, Activity activity) {

        mContext = context;
        mActivity = activity;

        // Inflated without a parent, so the popup's width and height come from the builder's size
        // call: full width, content height.
        mInflate = LayoutInflater.from(mActivity).inflate(R.layout.wx_share_popwindow, null);
        mWindow = new CustomPopWindow.PopupWindowBuilder(mActivity)
                .setView(mInflate)
                .enableBackgroundDark(false)
                .setBgDarkAlpha(0.7f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // Sets up the share util with the context before any button tap can call sendWechatShare.
        WXLoginUtil.getInstance().initUtil(mContext);

        duihuaImg = mInflate.findViewById(R.id.wx_share_duihua_bnt);
        pengyouquanImg = mInflate.findViewById(R.id.wx_share_pengyouquan_bnt);
        lianjieImg = mInflate.findViewById(R.id.wx_share_lianjie_bnt);
        cancelText = mInflate.findViewById(R.id.wx_share_cancel_bnt);

        duihuaImg.setOnClickListener(this);
        pengyouquanImg.setOnClickListener(this);
        lianjieImg.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        // Listening on the inner PopupWindow means each dismissal of it, including the dissmiss
        // calls in onClick, reaches onDismiss below.
        mWindow.getPopupWindow().setOnDismissListener(this);

    }

    private WXShareDismissListener wxShareDismissListener;

    public void setOnDismissListener(WXShareDismissListener wxShareDismissListener) {
        this.wxShareDismissListener = wxShareDismissListener;
    }

    @Override
    public void onDismiss() {
        // The listener is optional; with none set, dismiss events are dropped.
        if (wxShareDismissListener != null) {
            wxShareDismissListener.onDismiss();
        }
    }



    public interface WXShareDismissListener {
        public void onDismiss();
    }

    /**
     * Only thumbUrl is checked for null here; the other strings are stored as given and used later
     * by onClick.
     */
    public void show(View parent , String title, String description, String url, String thumbUrl, String copyUrl) {
        Log.d("wxshare", "shareurl = " + url + ", copyurl = " + copyUrl);

        mTitle = title;
        mDescription = description;
        mUrl = url;
        mCopyUrl = copyUrl;

        // A null thumbUrl skips loading, so mThumb keeps the bitmap from an earlier show, or null
        // on the first one.
        if (thumbUrl != null) {
            Glide.with(mContext)
                    .asBitmap()
                    .load(thumbUrl)
                    .apply(RequestOptions.bitmapTransform(new CropSquareTransformation()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Arrives after show has returned; a share tapped before this runs
                            // sends whatever mThumb held at that moment.
                            mThumb = resource;
                        }
                    });
        }


        if (mWindow != null && mInflate != null) {
            mWindow.showAtLocation(parent, Gravity.BOTTOM,0,0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both share cases send the same fields and differ only in the final argument, 0 here
            // and 1 below.
            case R.id.wx_share_duihua_bnt:
                WXLoginUtil.getInstance().sendWechatShare(mContext, mTitle, mDescription, mUrl, mThumb, "velrenix_share", 0);
                mWindow.dissmiss();
                break;
            case R.id.wx_share_pengyouquan_bnt:
                WXLoginUtil.getInstance().sendWechatShare(mContext, mTitle, mDescription, mUrl, mThumb, "velrenix_share", 1);
                mWindow.dissmiss();
                break;
            case R.id.wx_share_lianjie_bnt:
                // Copies mCopyUrl, not the share URL mUrl, under the clip label "velrenix_link".
                mClipData = ClipData.newPlainText("velrenix_link", mCopyUrl);
                cm.setPrimaryClip(mClipData);
                ToastHelper.showToast(mContext, "已经复制到粘贴板", Toast.LENGTH_SHORT);
                mWindow.dissmiss();
                break;
            case R.id.wx_share_cancel_bnt:
                mWindow.dissmiss();
                break;
        }

    }

}
