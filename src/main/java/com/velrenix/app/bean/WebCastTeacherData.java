/*
 * Gson model for a webcast summary. objectFromData parses a JSON string, and @SerializedName maps
 * snake_case keys such as cover_img_url onto camelCase fields. The model carries the id, title,
 * expected start, price, cover URL, storage status, start and finish times and charge type. Fields
 * missing from the JSON keep Java defaults: null for objects and 0 for ints.
 */
package com.velrenix.app.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class WebCastTeacherData {

  @SerializedName("id") private int id;
  @SerializedName("title") private String title;
  @SerializedName("expected_started_at") private String expectedStartedAt;
  @SerializedName("charge_price") private String chargePrice;
  @SerializedName("cover_img_url") private String coverImgUrl;
  @SerializedName("oss_status") private int ossStatus;
  /**
   * Gson fills this with whatever shape the JSON value has, such as a string, a number or a map,
   * so callers check its type before use.
   */
  @SerializedName("started_at") private Object startedAt;
  @SerializedName("finished_at") private String finishedAt;
  @SerializedName("charge_type") private int chargeType;


  /**
   * Builds a new Gson on each call. A null str returns null, and malformed JSON makes fromJson
   * throw JsonSyntaxException.
   */
  public static WebCastTeacherData objectFromData(String str) {

    return new Gson().fromJson(str, WebCastTeacherData.class);
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getExpectedStartedAt() {
    return expectedStartedAt;
  }

  public void setExpectedStartedAt(String expectedStartedAt) {
    this.expectedStartedAt = expectedStartedAt;
  }

  public String getChargePrice() {
    return chargePrice;
  }

  public void setChargePrice(String chargePrice) {
    this.chargePrice = chargePrice;
  }

  public String getCoverImgUrl() {
    return coverImgUrl;
  }

  public void setCoverImgUrl(String coverImgUrl) {
    this.coverImgUrl = coverImgUrl;
  }

  public int getOssStatus() {
    return ossStatus;
  }

  public void setOssStatus(int ossStatus) {
    this.ossStatus = ossStatus;
  }

  public Object getStartedAt() {
    return startedAt;
  }

  public void setStartedAt(Object startedAt) {
    this.startedAt = startedAt;
  }

  public String getFinishedAt() {
    return finishedAt;
  }

  public void setFinishedAt(String finishedAt) {
    this.finishedAt = finishedAt;
  }

  public int getChargeType() {
    return chargeType;
  }

  public void setChargeType(int chargeType) {
    this.chargeType = chargeType;
  }
}
