/*
 * Gson model holding one string, webcast_id. objectFromData parses a JSON string into it, and
 * webcastId stays null if the key is absent.
 */
package com.velrenix.app.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class WebSocketMessageType4 {

  @SerializedName("webcast_id") private String webcastId;

  public static WebSocketMessageType4 objectFromData(String str) {

    return new Gson().fromJson(str, WebSocketMessageType4.class);
  }

  public String getWebcastId() {
    return webcastId;
  }

  public void setWebcastId(String webcastId) {
    this.webcastId = webcastId;
  }
}
