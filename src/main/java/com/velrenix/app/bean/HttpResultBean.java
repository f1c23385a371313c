package com.velrenix.app.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The result of /refreshaccesstoken.
 */
public class HttpResultBean {

    @SerializedName(value = "user_type", alternate = {"userType"}) private int userType;
    @SerializedName(value = "access_token", alternate = {"accessToken"}) private String accessToken;

    public int getUserType() {
        return userType;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
