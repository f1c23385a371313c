package com.velrenix.app.config;

/**
 * The Zego project credentials passed to ZegoExpressEngine.createEngine. Like the other keys of
 * this app they are placeholders, to be replaced with the project's own values.
 */
public class GetAppIDConfig {
    private static final long APP_ID = 0L; // YOUR_ZEGO_APP_ID
    private static final String APP_SIGN = "YOUR_ZEGO_APP_SIGN";

    public static long getAppID() {
        return APP_ID;
    }

    public static String getAppSign() {
        return APP_SIGN;
    }
}
