/*
 * Shows info in a short toast using the given context, immediately on each call.
 */
package com.velrenix.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void showToast(Context context, String info, int time) {
        Toast.makeText(context,info, Toast.LENGTH_SHORT).show();
    }
}
