/*
 * Event with an integer code and a network URL, both public and starting at zero and null.
 */
package com.velrenix.app.data;

public class EventBusUploadImage {
    public  int what ;
    public String net_url ;
}
