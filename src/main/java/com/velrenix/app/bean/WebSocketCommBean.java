package com.velrenix.app.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One binary WebSocket frame. message_content is itself JSON text for types 3-6 and a decimal
 * head-count for type 7.
 */
public class WebSocketCommBean {

    @SerializedName("user_id") private String userId;
    @SerializedName("message_type") private int messageType;
    @SerializedName("message_content") private String messageContent;

    /**
     * Returns null when str is null or does not parse.
     */
    public static WebSocketCommBean objectFromData(String str) {
        try {
            return new Gson().fromJson(str, WebSocketCommBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessageContent() {
        return messageContent;
    }
}
