package com.velrenix.app.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class StringUtils {

    /**
     * Decodes the remaining bytes of a WebSocket frame as UTF-8, without moving the buffer's
     * position.
     */
    public static String bytesToString(ByteBuffer buffer) {
        return StandardCharsets.UTF_8.decode(buffer.duplicate()).toString();
    }
}
