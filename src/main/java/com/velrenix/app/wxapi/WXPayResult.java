/*
 * Holds the answer code and, in result, the parameters needed to start a WeChat pay request. Every
 * field is private with a getter only, so values come solely from deserialization.
 */
package com.velrenix.app.wxapi;

import com.google.gson.annotations.SerializedName;

/**
 * Response of /payapi/payment and /payapi/payreward: the WeChat pay request parameters.
 */
public class WXPayResult {

    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * The timestamp is kept as a String, as it arrives in the answer, and is not parsed as a
         * number.
         */
        private String timestamp;
        /**
         * "package" is a Java keyword and cannot be a field name, so the annotation maps that JSON
         * key onto packageX.
         */
        @SerializedName("package") private String packageX;
        private String sign;
        private String out_trade_no;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
