package com.velrenix.app.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * Response of /schoolapi/getcitylist: city names grouped by initial letter.
 */
public class SchoolCityListBean {

    private List<ResultBean> result;

    /**
     * Returns null when json is null or does not parse.
     */
    public static SchoolCityListBean objectFromData(String json) {
        try {
            return new Gson().fromJson(json, SchoolCityListBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private String letter;
        private List<String> city;

        public String getLetter() {
            return letter;
        }

        public List<String> getCity() {
            return city;
        }
    }
}
