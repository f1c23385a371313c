package com.velrenix.app.bean;

import java.util.List;

/**
 * Response of /webcastapi/getindex: the module rows of the home (discover) tab.
 */
public class ShouYeBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        /**
         * 1 banner, 2 hot-live grid, 3 search bar.
         */
        private int type;
        private String module_title;
        private String module_describe;
        private List<AllBean> data;

        public int getType() {
            return type;
        }

        public String getModule_title() {
            return module_title;
        }

        public String getModule_describe() {
            return module_describe;
        }

        public List<AllBean> getData() {
            return data;
        }

        public static class AllBean {

            private int id;
            /**
             * "1" opens class details with goto_value as the webcast id, "2" opens goto_value in
             * the browser.
             */
            private String goto_type;
            private String goto_value;
            private String cover;
            private String title;
            private String expected_started_at;
            /**
             * Only tested for null: no start means waiting, a start without a finish means live.
             */
            private String started_at;
            private String finished_at;
            /**
             * 1 free, 2 paid, 3 password.
             */
            private int charge_type;
            private String charge_price;

            public int getId() {
                return id;
            }

            public String getGoto_type() {
                return goto_type;
            }

            public String getGoto_value() {
                return goto_value;
            }

            public String getCover() {
                return cover;
            }

            public String getTitle() {
                return title;
            }

            public String getExpected_started_at() {
                return expected_started_at;
            }

            public String getStarted_at() {
                return started_at;
            }

            public String getFinished_at() {
                return finished_at;
            }

            public int getCharge_type() {
                return charge_type;
            }

            public String getCharge_price() {
                return charge_price;
            }
        }
    }
}
