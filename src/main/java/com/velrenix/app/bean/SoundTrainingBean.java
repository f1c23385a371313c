package com.velrenix.app.bean;

import java.util.List;

/**
 * Response of /webcastapi/getcoursewarelist: the tracks a host can pick.
 */
public class SoundTrainingBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private int id;
        private String name;
        /**
         * Client-side selection state; it survives the Gson round trip of the selected list.
         */
        private boolean check;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean getCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        @Override
        public String toString() {
            return "ResultBean{id=" + id + ", name='" + name + "', check=" + check + "}";
        }
    }
}
