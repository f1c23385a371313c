package com.velrenix.app.config;

import im.zego.zegoexpress.entity.ZegoBeautifyOption;

/**
 * The beauty settings of this process, as fractions 0..1 written by the beauty popup's slider.
 * They start at 0 and are applied whenever preview or publishing starts and after each change.
 */
public class ZegoBeautifyOptionData {
    public static double sharpenFactor;
    public static double whitenFactor;

    public static ZegoBeautifyOption getBeautifyData() {
        return getCurrentData();
    }

    public static ZegoBeautifyOption getCurrentData() {
        ZegoBeautifyOption option = new ZegoBeautifyOption();
        option.sharpenFactor = sharpenFactor;
        option.whitenFactor = whitenFactor;
        return option;
    }
}
