/*
 * Helps activities ask for runtime permissions through one listener. requestRunTimePermission asks
 * only for permissions not yet granted, using request code 1. When nothing is missing, it calls
 * onGranted() at once and shows no dialog. onRequestPermissionsResult later sorts the answers and
 * reports them to the listener saved by the most recent request.
 */
package com.velrenix.app;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionBaseActivity extends AppCompatActivity {
    private PermissionListener mlistener;

    protected void requestRunTimePermission(String[] permissions, PermissionListener listener) {
        // Overwritten on every call, so a second request made before the first result arrives
        // sends both results to the newer listener.
        mlistener = listener;
        List<String> permissionList = new ArrayList<>();
        for(String permission : permissions) {
            if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if(!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]),1);
        } else {
            if(listener != null) {
                listener.onGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. An empty grantResults array, as when the request is
        // interrupted, triggers no callback.
        switch (requestCode) {
            case 1:
                if(grantResults.length > 0) {

                    List<String> deniedPermission = new ArrayList<>();
                    List<String> grantedPermission = new ArrayList<>();

                    for(int i = 0; i < grantResults.length; i++) {
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission.add(permissions[i]);
                        }
                    else
                        {
                        	grantedPermission.add(permissions[i]);
                        }
                    }
                    if(deniedPermission.isEmpty()) {
                        if(mlistener != null) {
                            mlistener.onGranted();
                        }
                    } else {
                        // On partial denial, the listener gets three calls in a fixed order: the
                        // denied list, then the granted list, then the no-argument onDenied().
                        // Example: one granted and one denied gives a one-item list in each of the
                        // first two calls.
                        if(mlistener != null) {
                            mlistener.onDenied(deniedPermission);
                            mlistener.onGranted(grantedPermission);
                            mlistener.onDenied();
                        }
                    }
                }
                break;
        }
    }

    public interface PermissionListener {
        //请求的权限全部已获得
        void onGranted();
        //请求该权限没有同意集合
        void onDenied(List<String> denied);
        //获得权限列表
        void onGranted(List<String> granted);
        //有权限被拒绝
        void onDenied();
    }
}
