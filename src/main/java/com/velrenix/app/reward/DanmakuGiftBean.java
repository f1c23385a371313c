package com.velrenix.app.reward;

import com.velrenix.app.bean.WebSocketMessageType5;

/**
 * A gift event with the gift's name and image from the loaded gift list (null when that list has
 * not loaded).
 */
public class DanmakuGiftBean {

    private WebSocketMessageType5 obj;
    private String giftName;
    private String giftImg;

    public DanmakuGiftBean(WebSocketMessageType5 obj, String giftName, String giftImg) {
        this.obj = obj;
        this.giftName = giftName;
        this.giftImg = giftImg;
    }

    public WebSocketMessageType5 getObj() {
        return obj;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftImg() {
        return giftImg;
    }
}
