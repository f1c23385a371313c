package com.velrenix.app.reward;

import java.util.List;

/**
 * Response of /webcastapi/getgiftlist.
 */
public class GiftResult {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        /**
         * Only compared as text with the gift_id of gift events.
         */
        private String id;
        private String name;
        private String img_url;
        private String price;
        /**
         * The most that can be sent at once.
         */
        private int max_num;
        /**
         * "1" marks a big gift with a full-screen animation.
         */
        private String type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getPrice() {
            return price;
        }

        public int getMax_num() {
            return max_num;
        }

        public String getType() {
            return type;
        }
    }
}
