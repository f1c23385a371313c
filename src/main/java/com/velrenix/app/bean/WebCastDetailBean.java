/*
 * Response model for the detail of one webcast. An outer code and message wrap a ResultBean. The
 * result holds the id, title, expected, actual and finish times, the price and charge type, a
 * cover URL, a storage status, a description, a type, an apply count and five content-image slots.
 * The fields use snake_case names and have no @SerializedName, so any reflective JSON mapping must
 * use keys spelled exactly like them. getValidImgs is the only method with logic: it gathers the
 * filled image slots into a list.
 */
package com.velrenix.app.bean;

import java.util.ArrayList;
import java.util.List;

public class WebCastDetailBean {

    private String message;
    /**
     * Defaults to 0 when the response does not set it.
     */
    private int code;
    /**
     * Stays null when the response has no result object, so callers check it before reading the
     * detail.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public static class ResultBean {

        private int id;
        private String title;
        private String expected_started_at;
        /**
         * The price is text, not a number, so it is shown or parsed by callers as it is.
         */
        private String charge_price;
        private String cover_img_url;
        private int oss_status;
        /**
         * Typed Object, so it holds whatever type the value arrived as, and callers must check
         * that type before casting.
         */
        private Object started_at;
        private String finished_at;
        /**
         * A plain int code. No constants or checks in this class limit its range.
         */
        private int charge_type;
        private String description;
        private int type;
        /**
         * Reads 0 when the count is absent.
         */
        private int apply_num;
        /**
         * Five fixed slots instead of a list. getValidImgs flattens them into the filled ones.
         */
        private String content_img1_url;
        private String content_img2_url;
        private String content_img3_url;
        private String content_img4_url;
        private String content_img5_url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getExpected_started_at() {
            return expected_started_at;
        }

        public void setExpected_started_at(String expected_started_at) {
            this.expected_started_at = expected_started_at;
        }

        public String getCharge_price() {
            return charge_price;
        }

        public void setCharge_price(String charge_price) {
            this.charge_price = charge_price;
        }

        public String getCover_img_url() {
            return cover_img_url;
        }

        public void setCover_img_url(String cover_img_url) {
            this.cover_img_url = cover_img_url;
        }

        public int getOss_status() {
            return oss_status;
        }

        public void setOss_status(int oss_status) {
            this.oss_status = oss_status;
        }

        /**
         * Returns the raw object. Its runtime type depends on how the field was filled.
         */
        public Object getStarted_at() {
            return started_at;
        }

        public void setStarted_at(Object started_at) {
            this.started_at = started_at;
        }

        public String getFinished_at() {
            return finished_at;
        }

        public void setFinished_at(String finished_at) {
            this.finished_at = finished_at;
        }

        public int getCharge_type() {
            return charge_type;
        }

        public void setCharge_type(int charge_type) {
            this.charge_type = charge_type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getContent_img1_url() {
            return content_img1_url;
        }

        public void setContent_img1_url(String content_img1_url) {
            this.content_img1_url = content_img1_url;
        }

        public String getContent_img2_url() {
            return content_img2_url;
        }

        public void setContent_img2_url(String content_img2_url) {
            this.content_img2_url = content_img2_url;
        }

        public String getContent_img3_url() {
            return content_img3_url;
        }

        public void setContent_img3_url(String content_img3_url) {
            this.content_img3_url = content_img3_url;
        }

        public String getContent_img4_url() {
            return content_img4_url;
        }

        public void setContent_img4_url(String content_img4_url) {
            this.content_img4_url = content_img4_url;
        }

        public String getContent_img5_url() {
            return content_img5_url;
        }

        public void setContent_img5_url(String content_img5_url) {
            this.content_img5_url = content_img5_url;
        }

        /**
         * Collects the non-empty image URLs in slot order, 1 to 5. For example, with only slots 1
         * and 3 filled, the result is a two-item list holding slot 1 and then slot 3. A null slot,
         * as a response without that field leaves it, is skipped like an empty one.
         */
        public List<String> getValidImgs(){
            // A new list is built on each call, so callers can change it without touching the
            // bean.
            List<String> list=new ArrayList<>();
            // isEmpty treats only zero-length strings as empty, so a URL made only of spaces is
            // still added.
            if(this.content_img1_url != null && !this.content_img1_url.isEmpty())
                list.add(this.content_img1_url);
            if(this.content_img2_url != null && !this.content_img2_url.isEmpty())
                list.add(this.content_img2_url);
            if(this.content_img3_url != null && !this.content_img3_url.isEmpty())
                list.add(this.content_img3_url);
            if(this.content_img4_url != null && !this.content_img4_url.isEmpty())
                list.add(this.content_img4_url);
            if(this.content_img5_url != null && !this.content_img5_url.isEmpty())
                list.add(this.content_img5_url);
            // The list holds from 0 to 5 entries and is never null.
            return list;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getApply_num() {
            return apply_num;
        }

        public void setApply_num(int apply_num) {
            this.apply_num = apply_num;
        }
    }
}
