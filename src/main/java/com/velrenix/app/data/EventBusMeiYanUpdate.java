/*
 * Marker class with no fields; an instance carries no data beyond its type.
 */
package com.velrenix.app.data;

/**
 * 美颜数据更新消息
 */
public class EventBusMeiYanUpdate {

    public EventBusMeiYanUpdate() {
    }
}
