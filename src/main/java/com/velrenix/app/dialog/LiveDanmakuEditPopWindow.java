/*
 * Shows a bottom popup where the user types a danmaku and sends it. initPopWindow must run before
 * show, because it inflates the views and applies the window settings. show clears the field,
 * focuses it, toggles the soft keyboard and attaches a keyboard listener to the parent. onChange
 * closes the popup once the keyboard hides, and the send button passes non-empty text to
 * EditTextSendListener and closes it.
 */
package com.velrenix.app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velrenix.app.R;
import com.velrenix.app.keyboard.DanmakuEditGlobalLayoutListener;
import com.velrenix.app.keyboard.OnKeyboardChangedListener;
import com.velrenix.app.utils.ToastHelper;

public class LiveDanmakuEditPopWindow extends PopupWindow implements OnKeyboardChangedListener, View.OnClickListener {
    private EditText editText;
    private View popWindow;
    private ImageView sendButton;
    private Context popContext;
    private DanmakuEditGlobalLayoutListener danmakuEditGlobalLayoutListener;
    private EditTextSendListener sendListener;

    /**
     * Returns this so creation, setup and setSendListener can be chained.
     */
    public LiveDanmakuEditPopWindow initPopWindow(Context context) {
        this.popContext = context;
        popWindow = LayoutInflater.from(popContext).inflate(R.layout.live_room_edit_pop_layout, null);
        editText = popWindow.findViewById(R.id.live_pop_edit_danmaku);
        sendButton = popWindow.findViewById(R.id.live_danmaku_send_button);
        sendButton.setOnClickListener(this);
        settingPopWindow();
        return this;
    }

    public void setSendListener(EditTextSendListener listener) {
        this.sendListener = listener;
    }

    private void settingPopWindow() {
        //初始化弹窗
        this.setContentView(popWindow);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.gift_dialog_anim_style);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        this.setFocusable(true);
        //适应软键盘
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable background = new ColorDrawable(0x6F000000);//把背景做灰色处理
        // 设置SelectPicPopFromBottomview弹出窗体的背景
        this.setBackgroundDrawable(background);

    }

    public void show(View parent) {
        // 清空输入框数据
        editText.setText("");
        // 在底部显示
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager)editText.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput opens the keyboard when it is hidden, so the field can be typed in as
        // soon as the popup appears.
        inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        // 注册监听键盘变化
        danmakuEditGlobalLayoutListener = new DanmakuEditGlobalLayoutListener(parent, this);
        parent.getViewTreeObserver().addOnGlobalLayoutListener(danmakuEditGlobalLayoutListener);
    }

    @Override
    public void onChange(boolean keyboardVisible, int keyboardHeight, int popHeight, int popTop) {
        // Hiding the keyboard also closes the popup, so the input bar never stays on screen
        // without a keyboard.
        if (!keyboardVisible) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_danmaku_send_button) {
            // Only a truly empty string is refused; text made of spaces is sent. With no listener
            // set, non-empty text leaves the popup open.
            if ("".equals(editText.getText().toString())) {
                ToastHelper.showToast(popContext, "发送的内容不能为空", Toast.LENGTH_SHORT);
            } else {
                if (sendListener != null) {
                    sendListener.onSend(editText.getText().toString());
                    dismiss();
                }
            }
        }
    }

    /**
     * Callback that receives the typed text when the send button is pressed.
     */
    public interface EditTextSendListener {
        void onSend(String danmaku);
    }
}
