/*
 * Gift-message model filled from JSON by Gson. objectFromData parses a string, and @SerializedName
 * maps each snake_case key onto its camelCase field. The model records the webcast, the sending
 * and target users with their nicknames, the sender's avatar URL, the gift id and the gift count,
 * all held as strings.
 */
package com.velrenix.app.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GiftAwardBean {

  /**
   * A key missing from the JSON leaves its field null.
   */
  @SerializedName("webcast_id") private String webcastId;
  @SerializedName("target_user_id") private String targetUserId;
  @SerializedName("target_user_nickname") private String targetUserNickname;
  @SerializedName("user_id") private String userId;
  @SerializedName("user_nickname") private String userNickname;
  @SerializedName("user_headimgurl") private String userHeadimgurl;
  @SerializedName("gift_id") private String giftId;
  /**
   * The count stays a string, so callers must parse it before doing arithmetic and handle text
   * that is not a number.
   */
  @SerializedName("gift_numbers") private String giftNumbers;

  /**
   * Builds a new Gson on each call. A null str returns null, and malformed JSON makes fromJson
   * throw JsonSyntaxException.
   */
  public static GiftAwardBean objectFromData(String str) {

    return new Gson().fromJson(str, GiftAwardBean.class);
  }

  public String getWebcastId() {
    return webcastId;
  }

  public void setWebcastId(String webcastId) {
    this.webcastId = webcastId;
  }

  public String getTargetUserId() {
    return targetUserId;
  }

  public void setTargetUserId(String targetUserId) {
    this.targetUserId = targetUserId;
  }

  public String getTargetUserNickname() {
    return targetUserNickname;
  }

  public void setTargetUserNickname(String targetUserNickname) {
    this.targetUserNickname = targetUserNickname;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserNickname() {
    return userNickname;
  }

  public void setUserNickname(String userNickname) {
    this.userNickname = userNickname;
  }

  public String getUserHeadimgurl() {
    return userHeadimgurl;
  }

  public void setUserHeadimgurl(String userHeadimgurl) {
    this.userHeadimgurl = userHeadimgurl;
  }

  public String getGiftId() {
    return giftId;
  }

  public void setGiftId(String giftId) {
    this.giftId = giftId;
  }

  public String getGiftNumbers() {
    return giftNumbers;
  }

  public void setGiftNumbers(String giftNumbers) {
    this.giftNumbers = giftNumbers;
  }
}
