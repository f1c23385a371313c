/*
 * Read-only holder for a webcast's courseware reply: result lists the accompaniment tracks, each
 * carrying a numeric id, a display name and a URL to the track.
 */
package com.velrenix.app.bean;

import java.util.List;

/**
 * Response of /webcastapi/getwebcastcoursewares: the accompaniment tracks of a webcast.
 */
public class GetWebCastCourseWaresBean {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private int id;
        private String name;
        private String url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
