/*
 * Gson model with two string ids, anchor_id and webcast_id, mapped by @SerializedName.
 * objectFromData parses a JSON string, and missing keys leave their fields null.
 */
package com.velrenix.app.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class WebSocketMessageType6 {

  @SerializedName("anchor_id") private String anchorId;
  @SerializedName("webcast_id") private String webcastId;

  public static WebSocketMessageType6 objectFromData(String str) {

    return new Gson().fromJson(str, WebSocketMessageType6.class);
  }

  public String getWebcastId() {
    return webcastId;
  }

  public void setWebcastId(String webcastId) {
    this.webcastId = webcastId;
  }

  public String getAnchorId() {
    return anchorId;
  }

  public void setAnchorId(String anchorId) {
    this.anchorId = anchorId;
  }
}
