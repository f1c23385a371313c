/*
 * Holds the token-refresh result, the user type and the new access token, mapped from the
 * snake_case JSON keys named in the annotations.
 */
package com.velrenix.app.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The result of /refreshaccesstoken.
 */
public class HttpResultBean {

    @SerializedName("user_type") private int userType;
    @SerializedName("access_token") private String accessToken;

    public int getUserType() {
        return userType;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
