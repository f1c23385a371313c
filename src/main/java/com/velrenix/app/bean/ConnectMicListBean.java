package com.velrenix.app.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * Response of /webcastapi/getconnectmiclist: the viewers asking the host for a mic link.
 */
public class ConnectMicListBean {

    private List<ResultBean> result;

    /**
     * Returns null when json is null or does not parse.
     */
    public static ConnectMicListBean objectFromData(String json) {
        try {
            return new Gson().fromJson(json, ConnectMicListBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        /**
         * The viewer's user id; -1 marks "nobody" in the list adapter.
         */
        private int id;
        private String nickname;
        private String headimgurl;

        public ResultBean() {
        }

        /**
         * An independent copy, so later changes to either object do not reach the other.
         */
        public ResultBean copy() {
            ResultBean b = new ResultBean();
            b.id = id;
            b.nickname = nickname;
            b.headimgurl = headimgurl;
            return b;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }
    }
}
