/*
 * Write-once outgoing record of webcast id, user id and comment text; the SerializedName keys give
 * the snake_case field names the server expects.
 */
package com.velrenix.app.danmaku;

import com.google.gson.annotations.SerializedName;

/**
 * One comment line as archived through /webcastapi/commentinsert.
 */
public class DanmaServerSendBean {

    @SerializedName("webcast_id") private String webcastId;
    @SerializedName("user_id") private String userId;
    @SerializedName("content") private String content;

    public DanmaServerSendBean(String webcastId, String userId, String content) {
        this.webcastId = webcastId;
        this.userId = userId;
        this.content = content;
    }
}
