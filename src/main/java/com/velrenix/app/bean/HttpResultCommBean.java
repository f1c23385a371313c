package com.velrenix.app.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The server envelope {code, message, result}. code 0 means success and 1001 an expired login.
 */
public class HttpResultCommBean {

    private int code;
    private String message;
    /**
     * Kept as a JsonElement, so toJson(getResult()) gives back the numbers exactly as sent (7, not
     * 7.0) when callers re-read the result as another bean.
     */
    private JsonElement result;

    /**
     * Returns null when json is null or does not parse.
     */
    public static HttpResultCommBean objectFromData(String json) {
        try {
            return new Gson().fromJson(json, HttpResultCommBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getResult() {
        return result;
    }
}
