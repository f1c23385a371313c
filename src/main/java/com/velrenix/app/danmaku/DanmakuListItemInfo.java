package com.velrenix.app.danmaku;

import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo;

/**
 * One line of the live-room comment list.
 */
public class DanmakuListItemInfo {

    private ZegoBarrageMessageInfo messageInfo;
    /**
     * True when the host wrote the line, so the list can highlight it.
     */
    private boolean anchor;

    public DanmakuListItemInfo(ZegoBarrageMessageInfo messageInfo, boolean anchor) {
        this.messageInfo = messageInfo;
        this.anchor = anchor;
    }

    public ZegoBarrageMessageInfo getMessageInfo() {
        return messageInfo;
    }

    public boolean isAnchor() {
        return anchor;
    }
}
