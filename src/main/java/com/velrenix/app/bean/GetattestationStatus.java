package com.velrenix.app.bean;

import com.google.gson.Gson;

/**
 * Certification status: result.status 0 not certified, 1 host approved, 2 rejected.
 */
public class GetattestationStatus {

    private ResultBean result;

    /**
     * Returns null when json is null or does not parse.
     */
    public static GetattestationStatus objectFromData(String json) {
        try {
            return new Gson().fromJson(json, GetattestationStatus.class);
        } catch (Exception e) {
            return null;
        }
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private int status;

        public int getStatus() {
            return status;
        }
    }
}
