/*
 * Shows one gift message at a time: setGiftBean fills the sender avatar, names, gift image and
 * count, and show slides the view in from the left over 500 ms. When the slide ends, a Handler
 * message posted 5000 ms later hides the view, clears the running flag and calls the end listener,
 * which may at once load and show the next gift. isRunning exposes that flag so a container can
 * pick an idle view; it is true from show until the delayed hide.
 */
package com.velrenix.app.gift;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrenix.app.R;
import com.velrenix.app.reward.DanmakuGiftBean;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 展示礼物的view
 */
public class GiftItemView extends LinearLayout implements Animation.AnimationListener {

    //展示的礼物bean
    private DanmakuGiftBean giftBean;

    //布局中的view
    private RoundedImageView sendImg;
    private TextView sendName;
    private TextView toName;
    private TextView sendNumber;
    private RoundedImageView toGiftImg;

    //是否显示该礼物
    private boolean isShow = false;

    //动画对象
    private TranslateAnimation translateAnimation;

    //动画结束监听
    private GiftAnimationEndListener giftAnimationEndListener;

    //handler对象
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                //将全局变量置为不展示状态
                endAnimation();
            }
        }
    };

    public GiftItemView(Context context) {
        super(context);
        init();
    }

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 设置礼物的实体bean
     */
    public void setGiftBean(DanmakuGiftBean giftBean) {
        // giftBean and its obj must be non-null, because the log line and resetGiftView
        // dereference both right away.
        this.giftBean = giftBean;
        Log.d("gifttrace", "setGiftBean" + this.giftBean.getGiftName());
        //刷新给出的礼物
        resetGiftView();
    }

    /**
     * 更新礼物
     */
    private void resetGiftView() {
        Log.d("gifttrace", "送出礼物，礼物的信息为：" + giftBean.getObj().getUserNickname() + "送给" + giftBean.getObj().getTargetUserNickname() + " " +
                giftBean.getObj().getGiftNumbers() + "个" + giftBean.getGiftName());

        //给送出礼物的人设置图片
        Glide.with(this).load(giftBean.getObj().getUserHeadimgurl()).into(sendImg);

        //设置送礼物人的名字
        SpannableString toNameText = new SpannableString("送给" + giftBean.getObj().getTargetUserNickname() + giftBean.getGiftName());
        // The color span skips the two-character prefix and covers only the target nickname: for
        // target "Bob" and gift "Rose" the text is 送给BobRose and indices 2 to 5 are colored.
        toNameText.setSpan(new ForegroundColorSpan(Color.parseColor("#61D2FF")), 2, 2 + giftBean.getObj().getTargetUserNickname().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendName.setText(giftBean.getObj().getUserNickname());
        toName.setText(toNameText);

        //设置礼物图片
        Glide.with(this).load(giftBean.getGiftImg()).into(toGiftImg);

        sendNumber.setText("×" + giftBean.getObj().getGiftNumbers());
    }

    /**
     * 初始化view
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Starts hidden so nothing is drawn until the first animation makes it visible.
        setVisibility(INVISIBLE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        //填充自布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.live_gift_send_item, null, false);

        //初始化view
        sendImg = view.findViewById(R.id.gift_sender_img);
        sendName = view.findViewById(R.id.gift_send_name);
        toName = view.findViewById(R.id.gift_send_to_name);
        sendNumber = view.findViewById(R.id.gift_send_number);
        toGiftImg = view.findViewById(R.id.gift_send_gift_img);
        addView(view);
    }

    /**
     * 动画结束的触发
     */
    private void endAnimation() {
        // Hiding and clearing isShow before calling the listener lets the listener reuse this same
        // view immediately with setGiftBean and show.
        setVisibility(INVISIBLE);

        //置为false ，说明该view没有展示礼物
        isShow = false;

        //如果动画监听实例化了
        if (giftAnimationEndListener != null) {
            giftAnimationEndListener.onGiftAnimationEnd(this);
        }

    }

    /**
     * 判断该view是否正在展示礼物
     */
    public boolean isRunning() {
        return isShow;
    }

    /**
     * 展示礼物view
     */
    public void show() {

        //实例化动画
        translateAnimation = new TranslateAnimation(0 - getWidth(), 0, 0, 0);
        translateAnimation.setAnimationListener(this);
        //设置动画执行的时间差
        translateAnimation.setDuration(500);
        setAnimation(translateAnimation);
        translateAnimation.start();
        // Taken from now on, not from the animation's first frame, so a gift that arrives before
        // that frame goes to the other view or waits in the list.
        isShow = true;
    }

    @Override
    public void onAnimationStart(Animation animation) {

        //让其可见
        setVisibility(VISIBLE);

        isShow = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        //开始计时
        myHandler.sendEmptyMessageDelayed(0, 5000);
        //重置动画
        translateAnimation.reset();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * 供用户调用的动画设置的结束的监听接口
     */
    public void setGiftAnimationEndListener(GiftAnimationEndListener giftAnimationEndListener) {
        this.giftAnimationEndListener = giftAnimationEndListener;
    }

    /**
     * 提供给用户动画结束的整理接口
     */
    public interface GiftAnimationEndListener {

        /**
         * 当前礼物显示结束
         */
        void onGiftAnimationEnd(GiftItemView view);
    }
}
