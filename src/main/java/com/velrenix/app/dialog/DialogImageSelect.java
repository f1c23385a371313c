/*
 * Builds a picture-select popup once, in the constructor, from a layout inflated against the
 * activity, and dims the backdrop to 0.7 alpha while it shows. show() can then be called again and
 * again on the same window.
 */
package com.velrenix.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.example.zhouwei.library.CustomPopWindow;
import com.velrenix.app.R;

public class DialogImageSelect {
    private View mInflate;
    private CustomPopWindow mWindow;
    private Activity mActivity;
    private Context mContext;
    public DialogImageSelect(Context context, Activity activity) {
        mContext = context ;
        mActivity = activity;
        mInflate = LayoutInflater.from(mActivity).inflate(R.layout.dialog_picture_select, null);
        // The builder takes the activity, and show() later anchors the popup to that same
        // activity's decor view.
        mWindow = new CustomPopWindow.PopupWindowBuilder(mActivity)
                .setView(mInflate)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.7f).create();
    }
    /**
     * Shows at the bottom of the activity's window with zero offsets, only once both window and
     * view exist.
     */
    public void show() {
        if(null != mWindow && null!=  mInflate)
            mWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
