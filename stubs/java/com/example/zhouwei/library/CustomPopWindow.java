// Stand-in for CustomPopwindow's CustomPopWindow: a small working replacement with only the members this app calls.
// A builder over android.widget.PopupWindow that can dim the activity's window while the popup is shown.
package com.example.zhouwei.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class CustomPopWindow {
    private final Context mContext;
    private View mContentView;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mOutsideDismiss = true;
    private boolean mBackgroundDark;
    private float mBgDarkAlpha = 0.7f;
    private PopupWindow mPopupWindow;
    private Window mDimmedWindow;
    private float mSavedAlpha;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    private CustomPopWindow build() {
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight, true);
        mPopupWindow.setOutsideTouchable(mOutsideDismiss);
        if (mOutsideDismiss) {
            // A background is needed for touches outside the popup to dismiss it.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // A focusable popup takes outside touches itself and would close on them: swallow them.
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getX() < 0 || event.getY() < 0
                            || event.getX() >= v.getWidth() || event.getY() >= v.getHeight();
                }
            });
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreBackground();
            }
        });
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (mBackgroundDark && mContext instanceof Activity && mDimmedWindow == null) {
            mDimmedWindow = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams params = mDimmedWindow.getAttributes();
            mSavedAlpha = params.alpha;
            params.alpha = mBgDarkAlpha;
            mDimmedWindow.setAttributes(params);
        }
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    /** Closes the popup and lifts the dimming (also when a caller has replaced the dismiss listener). */
    public void dissmiss() {
        mPopupWindow.dismiss();
        restoreBackground();
    }

    private void restoreBackground() {
        if (mDimmedWindow != null) {
            WindowManager.LayoutParams params = mDimmedWindow.getAttributes();
            params.alpha = mSavedAlpha;
            mDimmedWindow.setAttributes(params);
            mDimmedWindow = null;
        }
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow mWindow;

        public PopupWindowBuilder(Context context) {
            mWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            mWindow.mContentView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mWindow.mWidth = width;
            mWindow.mHeight = height;
            return this;
        }

        /** Whether a touch outside the popup closes it (on by default). */
        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            mWindow.mOutsideDismiss = touchable;
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean dismiss) {
            mWindow.mOutsideDismiss = dismiss;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            mWindow.mBackgroundDark = dark;
            return this;
        }

        /** Alpha of the activity's window while the popup is shown, when the background is darkened. */
        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            mWindow.mBgDarkAlpha = alpha;
            return this;
        }

        public CustomPopWindow create() {
            return mWindow.build();
        }
    }
}
