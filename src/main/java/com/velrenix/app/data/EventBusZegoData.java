/*
 * Event carrying one integer code, stored as passed. The two static constants supply 1 for login
 * success and 2 for login failure.
 */
package com.velrenix.app.data;

public class EventBusZegoData {
    public static  int   LOGIN_SUCCEED = 1 ;
    public static  int   LOGIN_FAILED = 2 ;
    public int  what = -1 ;

    public EventBusZegoData(int what) {
        this.what = what;
    }
}
