/*
 * Read-only holder for the login answer: the code plus a result with the access token, login type,
 * user type and oauth value. There are no setters, so the snake_case field names are what ties
 * each value to its key in the response.
 */
package com.velrenix.app.wxapi;

/**
 * Response of /userapi/loginwechat.
 */
public class WxLoginResult {

    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private String access_token;
        /**
         * 1 logged in, 2 a phone number must be bound first.
         */
        private int type;
        private int user_type;
        private String oauth;

        public String getAccess_token() {
            return access_token;
        }

        public int getType() {
            return type;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getOauth() {
            return oauth;
        }
    }
}
