/*
 * Queues incoming gift messages and plays them through two GiftItemView slots inflated from one
 * layout. addGiftMessage appends to the shared list and hands the oldest entry to the first idle
 * slot; when both slots are busy the entry waits. Each slot reports back through
 * onGiftAnimationEnd, which pulls the next waiting entry into that same slot, so the list drains
 * first-in first-out across both slots.
 */
package com.velrenix.app.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velrenix.app.R;
import com.velrenix.app.reward.DanmakuGiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物展示的容器，只能容许两个礼物同时展示
 */
public class GiftGroupLayout extends LinearLayout implements GiftItemView.GiftAnimationEndListener {

    //存放弹幕礼物的集合
    private List<DanmakuGiftBean> list;

    //实例化礼物view的容器，该容器只有两个
    private GiftItemView firstItem;
    private GiftItemView secondItem;

    public GiftGroupLayout(Context context) {
        super(context);
        initView();
    }

    public GiftGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GiftGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 添加礼物信息到列表
     */
    public void addGiftMessage(DanmakuGiftBean bean) {

        // Appending first and then taking index 0 means an idle slot gets the oldest waiting gift;
        // with both slots busy this bean simply stays queued until a slot ends.
        list.add(bean);

        Log.d("gifttrace", "添加了礼物：" + list.size() + "," + firstItem.isRunning() + "," + secondItem.isRunning());

        if (!firstItem.isRunning()) {
            Log.d("gifttrace", "第一个礼物动画没有显示");
            firstItem.setGiftBean(list.get(0));
            list.remove(0);
            firstItem.show();
        } else if (!secondItem.isRunning()) {
            Log.d("gifttrace", "第二个礼物动画没有显示");
            secondItem.setGiftBean(list.get(0));
            list.remove(0);
            secondItem.show();
        }

    }

    /**
     * 初始化视图
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.gift_animation_group, null, false);

        firstItem = view.findViewById(R.id.gift_first);
        secondItem = view.findViewById(R.id.gift_second);
        addView(view);
        //设置监听事件
        firstItem.setGiftAnimationEndListener(this);
        secondItem.setGiftAnimationEndListener(this);
        list = new ArrayList<>();
    }

    @Override
    public void onGiftAnimationEnd(GiftItemView view) {

        //如果当前是第一个或者第二个view消失
        if (view.getId() == firstItem.getId()) {
            Log.d("gifttrace", "第一个礼物消失");
            //如果集合不为空，则显示动画
            if (list.size() > 0) {
                firstItem.setGiftBean(list.get(0));
                list.remove(0);
                firstItem.show();
            }
        } else if (view.getId() == secondItem.getId()) {
            Log.d("gifttrace", "第二个礼物消失");
            //如果集合不为空，则显示动画
            if (list.size() > 0) {
                secondItem.setGiftBean(list.get(0));
                list.remove(0);
                secondItem.show();
            }

        }
    }
}
