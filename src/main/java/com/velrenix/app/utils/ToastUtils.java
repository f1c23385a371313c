/*
 * Shows short toasts through one shared Toast instance, updating its text for new messages and
 * holding back a repeat of the current text until more than 2000 ms have passed.
 */
package com.velrenix.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast = null;
    private static CharSequence info = "";
    private static long nowTime = 0;
    private static long lastTime = 0;

    public static void show(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, CharSequence message, int duration) {
        try {
            if (toast == null) {
                // The first context passed creates the toast that all later calls reuse.
                toast = Toast.makeText(context, message, duration);
                toast.show();
                lastTime = System.currentTimeMillis();
            } else {
                nowTime = System.currentTimeMillis();
                // Repeated text is re-shown only once the 2 s a short toast stays up have passed.
                // New text updates the existing toast in place.
                if (info.equals(message)) {
                    if (nowTime - lastTime > 2000) {
                        toast.show();
                    }
                } else {
                    info = message;
                    toast.setText(info);
                    toast.show();
                }
            }
            // Runs after every branch, including a held-back repeat, so the 2000 ms gap counts
            // from the previous call rather than the last display.
            lastTime = nowTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
