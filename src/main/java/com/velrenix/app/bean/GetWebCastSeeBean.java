package com.velrenix.app.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The result object of /webcastapi/getwebcastsee (no envelope): what the live room needs after
 * entry.
 */
public class GetWebCastSeeBean {

    /**
     * The Zego room id and the prefix of published stream ids.
     */
    @SerializedName("channelId") private String channelId;
    /**
     * The caller's own user id.
     */
    private int user_id;
    private String user_nickname;
    /**
     * Text, because it is compared with String.equals against user ids from Zego and WebSocket.
     */
    private String anchor_id;
    private String anchor_headimgurl;
    private String anchor_nickname;
    private int headcount;
    /**
     * 0 means mic linking is enabled, 1 disabled.
     */
    @SerializedName("connectmicStatus") private int connectmicStatus;
    /**
     * 2 shows the gift button to viewers.
     */
    @SerializedName("isTip") private int isTip;

    public String getChannelId() {
        return channelId;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getAnchor_id() {
        return anchor_id;
    }

    public String getAnchor_headimgurl() {
        return anchor_headimgurl;
    }

    public String getAnchor_nickname() {
        return anchor_nickname;
    }

    public int getHeadcount() {
        return headcount;
    }

    public int getConnectmicStatus() {
        return connectmicStatus;
    }

    public int getIsTip() {
        return isTip;
    }
}
