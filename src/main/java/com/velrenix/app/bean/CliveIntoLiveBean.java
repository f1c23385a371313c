/*
 * Read-only holder for the create-webcast reply: the envelope code, and under result the new
 * webcast's id kept as text.
 */
package com.velrenix.app.bean;

/**
 * Response of /webcastapi/createwebcast.
 */
public class CliveIntoLiveBean {

    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private String webcast_id;

        public String getWebcast_id() {
            return webcast_id;
        }
    }
}
