/*
 * Plain holder for one recipient's avatar URL and nickname, with getters and setters; the outer
 * class has no fields of its own.
 */
package com.velrenix.app.reward;

/**
 * Holds the gift recipient (the anchor) shown in the gift sheet.
 */
public class TeacherResult {

    public static class ResultBean {

        /**
         * TeacherListAdapter passes this to Glide as the avatar source.
         */
        private String headimgurl;
        private String nickname;

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
