/*
 * Read-only holder for the recommended-cover reply: a list under result whose entries each pair a
 * numeric material id with an image URL.
 */
package com.velrenix.app.bean;

import java.util.List;

/**
 * Response of /webcastapi/getmateriallist: the recommended cover images.
 */
public class CliveScPupBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private int id;
        private String url;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
