package com.velrenix.app.wxapi;

/**
 * Response of /payapi/getorder.
 */
public class ClassPayQueryBean {

    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        /**
         * 99 pending, 1 paid, 3 or 88 room full (refunded), 5 or 6 payment error.
         */
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
