/*
 * Read-only holder for the caller's own profile reply; only the nickname inside result is kept.
 */
package com.velrenix.app.bean;

/**
 * Response of /userapi/getmyinfo.
 */
public class InfoUserBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }
}
