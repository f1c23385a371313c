/*
 * Wraps Message.obtain, which takes a pooled Message and sets no target handler.
 */
package com.velrenix.app.utils;

import android.os.Message;

public class MessageCreate {

    public static Message createMessage(int what, Object obj) {
        return Message.obtain(null, what, obj);
    }
}
