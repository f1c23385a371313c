/*
 * Gson model for a message payload with three string ids, for the anchor, the webcast and the
 * channel. It has the same keys as TeacherAgreeLianmaiBean but is a separate type. objectFromData
 * maps the snake_case keys, and any missing key leaves its field null.
 */
package com.velrenix.app.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class WebSocketMessageType3 {

  @SerializedName("anchor_id") private String anchorId;
  @SerializedName("webcast_id") private String webcastId;
  @SerializedName("channel_id") private String channelId;

  public static WebSocketMessageType3 objectFromData(String str) {

    return new Gson().fromJson(str, WebSocketMessageType3.class);
  }

  public String getAnchorId() {
    return anchorId;
  }

  public void setAnchorId(String anchorId) {
    this.anchorId = anchorId;
  }

  public String getWebcastId() {
    return webcastId;
  }

  public void setWebcastId(String webcastId) {
    this.webcastId = webcastId;
  }

  public String getChannelId() {
    return channelId;
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }
}
