/*
 * Builds the string to be signed for an HTTP request: parameters sorted by key, empty values
 * dropped, pairs joined as key=value with &, then the sign key appended with no separator. For
 * {b=2, a=1, c=""} it returns "a=1&b=2" followed by the key; no hash is applied here.
 */
package com.velrenix.app.utils;

import android.util.Log;

import java.util.Map;

public class SignHelper {

    static final String TAG = "__my__";

    private static final String _http_sign_key = "YOUR_HTTP_SIGN_KEY";

    public static String HttpSign(Map<String, String> map) {
        String src = "";
        boolean isFirst = true;
        // 对字典进行排序
        Map<String, String> sortMap = SortHelper.sortMapByKey(map);
        for (Map.Entry<String, String> entry : sortMap.entrySet()) {
            if (!entry.getValue().toString().isEmpty()) {
                if (!isFirst) {
                    src += String.format("&%s=%s", entry.getKey().toString(), entry.getValue().toString());
                } else {
                    src += String.format("%s=%s", entry.getKey().toString(), entry.getValue().toString());
                    isFirst = false;
                }
            }

            // Every entry is logged, including the empty ones that were skipped.
            Log.d(TAG, "HttpSign: " + String.format("key:%s  value:%s", entry.getKey(), entry.getValue()));
        }
        src += _http_sign_key;

        return src;
    }
}
