/*
 * Data holder for a response with a numeric code, a message and a nested result. The result
 * carries temporary credential and storage-location fields: a security token, an access key id and
 * secret, an expiration, an endpoint, a bucket and a directory. Every field is a plain value with
 * a getter and a setter and no checks, so any field that is never set stays null, or 0 for the
 * code.
 */
package com.velrenix.app.bean;

public class ALiTokenBean {

    private int code;
    private String message;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Its field names start with capitals, so any mapping that matches keys to field names must
     * use these exact spellings.
     */
    public static class ResultBean {

        private String SecurityToken;
        private String AccessKeyId;
        private String AccessKeySecret;
        /**
         * The expiration is kept as an unparsed string. Callers that compare times must parse it
         * themselves.
         */
        private String Expiration;
        private String Endpoint;
        private String Bucket;
        /**
         * The directory is stored as given, with no check for slashes or emptiness.
         */
        private String Dir;

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setSecurityToken(String SecurityToken) {
            this.SecurityToken = SecurityToken;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public String getExpiration() {
            return Expiration;
        }

        public void setExpiration(String Expiration) {
            this.Expiration = Expiration;
        }

        public String getEndpoint() {
            return Endpoint;
        }

        public void setEndpoint(String Endpoint) {
            this.Endpoint = Endpoint;
        }

        public String getBucket() {
            return Bucket;
        }

        public void setBucket(String Bucket) {
            this.Bucket = Bucket;
        }

        public String getDir() {
            return Dir;
        }

        public void setDir(String Dir) {
            this.Dir = Dir;
        }
    }
}
