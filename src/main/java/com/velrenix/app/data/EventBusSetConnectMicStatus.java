/*
 * Event carrying one integer status, set by the constructor but also publicly writable.
 */
package com.velrenix.app.data;

public class EventBusSetConnectMicStatus  {
    public int status ;
    public int getStatus() {
        return status;
    }

    public EventBusSetConnectMicStatus(int status) {
        this.status = status;
    }
}
