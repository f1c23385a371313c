/*
 * Holds the school-list reply: summary records with id, name, phone, distance text, cover image
 * and morning and afternoon consult times. objectFromData is the entry point from raw reply text,
 * using a fresh Gson per call.
 */
package com.velrenix.app.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of /schoolapi/getschoollist.
 */
public class SchoolListItemBean {

    private List<ResultBean> result;

    /**
     * Returns null when json is null or does not parse.
     */
    public static SchoolListItemBean objectFromData(String json) {
        try {
            return new Gson().fromJson(json, SchoolListItemBean.class);
        } catch (Exception e) {
            // Catching Exception leaves callers no error detail, only the null, which they must
            // check before calling getResult.
            return null;
        }
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        /**
         * A String, because it goes out as the "school_id" extra that is read with getStringExtra.
         */
        private String id;
        private String name;
        private String phone;
        /**
         * Kept as text exactly as received; this bean does no unit conversion.
         */
        private String distance;
        @SerializedName("cover_img_url") private String coverImgUrl;
        @SerializedName("consult_am") private String consultAm;
        @SerializedName("consult_pm") private String consultPm;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getDistance() {
            return distance;
        }

        public String getCoverImgUrl() {
            return coverImgUrl;
        }

        public String getConsultAm() {
            return consultAm;
        }

        public String getConsultPm() {
            return consultPm;
        }
    }
}
