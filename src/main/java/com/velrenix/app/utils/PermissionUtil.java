package com.velrenix.app.utils;

import android.Manifest;

public class PermissionUtil {

    /**
     * Asked for on the first screen: camera and microphone for publishing, storage for the cover
     * picker and the video cache.
     */
    public static String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
}
