package com.velrenix.app.bean;

import com.google.gson.Gson;

/**
 * The frame a client sends about its presence in a room: code 1 join, 2 leave, 8 re-join after a
 * reconnect.
 */
public class WebSocketLoginBean {

    private String userId;
    private int code;
    private String webcastId;

    /**
     * Returns null when the user or the webcast is unknown.
     */
    public static WebSocketLoginBean createInstance(String userId, int code, String webcastId) {
        if (userId == null || userId.isEmpty() || webcastId == null || webcastId.isEmpty())
            return null;
        WebSocketLoginBean bean = new WebSocketLoginBean();
        bean.userId = userId;
        bean.code = code;
        bean.webcastId = webcastId;
        return bean;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
