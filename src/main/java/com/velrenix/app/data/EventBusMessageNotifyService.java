/*
 * Event holding one integer code in what; the constructor stores any int without checking it
 * against the three constants.
 */
package com.velrenix.app.data;

public class EventBusMessageNotifyService {
    public  static  final int RECONNECT = 1 ;
    public static final int COMEIN_ROOM = 2;
    public static  final int COMEOUT_ROOM =  3;
    public  int  what ;

    public EventBusMessageNotifyService(int what)  {
        this.what = what ;
    }
}
