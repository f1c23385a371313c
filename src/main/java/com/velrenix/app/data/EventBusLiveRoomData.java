/*
 * Mutable event holder for a user ID, an integer message type and a message text. Each field has a
 * plain getter and setter, nothing is validated, and fields stay null or zero until their setter
 * runs.
 */
package com.velrenix.app.data;

public class EventBusLiveRoomData {
    private String mUserID;//用户id
    private int mMessageType;//消息类型
    private String mMessageContent;//消息内容
    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        this.mUserID = userID;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public void setMessageType(int messageType) {
        this.mMessageType = messageType;
    }

    public String getMessageContent() {
        return mMessageContent;
    }

    public void setMessageContent(String messageContent) {
        this.mMessageContent = messageContent;
    }
}
