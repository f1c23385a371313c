/*
 * Shows a bottom popup for adjusting two beauty settings with a single seek bar. Two toggle
 * buttons choose which setting the bar controls, and at most one can be selected at a time.
 * Selecting one loads its stored value from the static ZegoBeautifyOptionData fields into the bar.
 * Each bar change writes progress/100 back to the selected factor and posts EventBusMeiYanUpdate
 * so other components can apply the new value.
 */
package com.velrenix.app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrenix.app.R;
import com.velrenix.app.config.ZegoBeautifyOptionData;
import com.velrenix.app.data.EventBusMeiYanUpdate;

import org.greenrobot.eventbus.EventBus;

public class MeiYanPopWindow extends PopupWindow {
    static final String TAG = "__my__";
    onMeiYanListener mOnMeiYanListener;

    private Context mContext = null;
    private View mPopWindow = null;
    private SeekBar mSeekBar;
    private TextView mProgressText;
    private LinearLayout mbtMoPi;
    private LinearLayout mbtMeiBai;

    private LinearLayout mtopContainer;
    /**
     * At most one of these two flags is true; when both are false the slider container is hidden.
     */
    private boolean mselectedMoPi  = false;
    private boolean mselectMeiBai= false;

    public void setOnMeiYanListener(onMeiYanListener listener) {
        mOnMeiYanListener = listener;
    }

    public MeiYanPopWindow(Context context) {
        super(context);
        mContext = context;
        initPopWindow();
    }

    private void initPopWindow() {
        mPopWindow = LayoutInflater.from(mContext).inflate(R.layout.dialog_meiyan_popwindow, null);
        mtopContainer = mPopWindow.findViewById(R.id.mtopContainer);
        mbtMoPi = mPopWindow.findViewById(R.id.mbtmopi);
        mProgressText = mPopWindow.findViewById(R.id.mProgressText);
        mbtMoPi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a button toggles it and deselects the other, so tapping the selected
                // button again deselects both and hides the slider.
                mselectedMoPi = !mselectedMoPi;
                if(mselectedMoPi){
                    mselectMeiBai = false;
                }
                updateBtnStatus();
            }
        });

        mbtMeiBai = mPopWindow.findViewById(R.id.mbtmeibai);
        mbtMeiBai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mselectMeiBai = !mselectMeiBai;
                if(mselectMeiBai){
                    mselectedMoPi = false;
                }
                updateBtnStatus();
            }
        });

        mSeekBar = mPopWindow.findViewById(R.id.mSeekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "onProgressChanged:  progress "+progress);

                // Progress is turned into a fraction, e.g. 45 becomes 0.45; with neither button
                // selected, only the label is updated and the event is still posted.
                if(mselectedMoPi){
                    ZegoBeautifyOptionData.sharpenFactor = seekBar.getProgress() * 1.0/100;//按百分率换算
                    Log.d(TAG, "onStopTrackingTouch: "+ZegoBeautifyOptionData.sharpenFactor +"  "+seekBar.getProgress());
                }else if(mselectMeiBai){
                    ZegoBeautifyOptionData.whitenFactor = seekBar.getProgress() * 1.0f/100;//按百分率换算
                }
                mProgressText.setText(""+progress);
                // Posted on every change, including the programmatic ones made by setProgress when
                // a button is selected.
                EventBus.getDefault().post(new EventBusMeiYanUpdate());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                Log.d(TAG, "onStopTrackingTouch: "+seekBar.getProgress());
            }
        });

        setPopWindow();
    }
    private void updateBtnStatus(){
        mbtMoPi.setSelected(mselectedMoPi);
        mbtMeiBai.setSelected(mselectMeiBai);
        if(!mselectedMoPi && !mselectMeiBai) {
            // INVISIBLE rather than GONE keeps the slider's space, so the popup's height does not
            // change when both buttons are off.
            mtopContainer.setVisibility(View.INVISIBLE);
        }else{
            mtopContainer.setVisibility(View.VISIBLE);
            if(mselectedMoPi){
                // Loads the stored factor into the bar. This fires onProgressChanged, which writes
                // the value back rounded to a whole percent: 0.29 stays 29, which is saved as 0.29.
                setProgress(ZegoBeautifyOptionData.sharpenFactor);
            }else{
                setProgress(ZegoBeautifyOptionData.whitenFactor);
            }
        }
    }

    private void setPopWindow(){
        this.setContentView(mPopWindow);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopFromBottomview弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.gift_dialog_anim_style);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable background = new ColorDrawable(0x00000000);
        // 设置SelectPicPopFromBottomview弹出窗体的背景
        this.setBackgroundDrawable(background);
    }

    /**
     * Converts a stored fraction to a bar position; SeekBar clamps values outside its range, and
     * setting the value the bar already shows fires no change callback, so nothing is written back
     * in that case.
     */
    private void setProgress(double progress) {
        if(mSeekBar != null){
            progress = progress * 100; //乘百分率后 才能 赋值给 progress
            Log.d(TAG, "setProgress: progress"+progress);
            // Rounded, not truncated, so 0.29 * 100 = 28.999... becomes 29.
            mSeekBar.setProgress((int) Math.round(progress));
        }
    }

    public void show(View parent){
        // 显示位置在最底部
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Callback for setting changes; this class stores it through setOnMeiYanListener.
     */
    public interface onMeiYanListener {
        public void onChangeSelectValue(int type, int value);
        // 选择变化
        public void onChangeSelectType(int type);
    }
}
