/*
 * Each entry is a webcast summary: id, title, planned start time and cover URL as text, plus a
 * numeric state, a charge type and a price.
 */
package com.velrenix.app.bean;

import java.util.List;

/**
 * A list of webcasts: the search results and the host's waiting classes.
 */
public class SerchBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private int id;
        private String title;
        /**
         * Planned start time kept as the server's text; nothing here parses it.
         */
        private String expected_started_at;
        private String cover_img_url;
        /**
         * 1 waiting, 2 live, 3 ended.
         */
        private int type;
        private int charge_type;
        /**
         * Text, so a decimal price is kept exactly as sent rather than passing through a
         * floating-point number.
         */
        private String charge_price;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getExpected_started_at() {
            return expected_started_at;
        }

        public String getCover_img_url() {
            return cover_img_url;
        }

        public int getType() {
            return type;
        }

        public int getCharge_type() {
            return charge_type;
        }

        public String getCharge_price() {
            return charge_price;
        }
    }
}
