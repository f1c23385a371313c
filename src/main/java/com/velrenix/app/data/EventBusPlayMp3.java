/*
 * Event holding one audio item's ID, name and URL; the int id is widened to long when stored.
 */
package com.velrenix.app.data;

public class EventBusPlayMp3 {
    public long mId;
    public String mName;
    public String mUrl;

    public EventBusPlayMp3(int id ,String name,String url) {
        this.mId = id ;
        this.mName =name ;
        this.mUrl =url ;
    }
}
