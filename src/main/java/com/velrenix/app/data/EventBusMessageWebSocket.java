/*
 * Event with an integer code and a payload object. The static factory takes the code from a
 * connection-state enum value and leaves the payload null.
 */
package com.velrenix.app.data;

public class EventBusMessageWebSocket {
    /**
     * Stays -1 when the object is built directly rather than through the factory, which matches
     * none of the enum codes 1 to 3.
     */
    public int  what = -1 ;
    public Object obj = null;

    public enum WebSocketType{
        WebSocketType_Conn(1),
        WebSocketType_Close(2),
        WebSocketType_Error(3),
        ;
        WebSocketType(int type) {
            this.websocket_type = type;
        }

        /**
         * Enum constants are single shared instances, so a change made through the setter alters
         * the code that every later factory call copies.
         */
        private int websocket_type ;
        public int getWebsocket_type() {
            return websocket_type;
        }

        public void setWebsocket_type(int websocket_type) {
            this.websocket_type = websocket_type;
        }

    }

    public  static EventBusMessageWebSocket  createEventBusMessageWebSocket (WebSocketType  type) {
        EventBusMessageWebSocket data  = new EventBusMessageWebSocket() ;
        data.what = type.getWebsocket_type();
        data.obj = null ;
        return  data ;
    }
}
