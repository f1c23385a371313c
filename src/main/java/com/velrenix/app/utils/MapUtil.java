/*
 * Each open method builds a URI in one map app's own scheme and sends it as an ACTION_VIEW intent
 * restricted to that app's package. The isInstalled checks let callers offer only apps that exist,
 * because open itself does not check.
 */
package com.velrenix.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velrenix.app.DNCGApplication;

/**
 * Finds the installed map apps and opens route planning (start to destination) in one of them.
 * Coordinates are GCJ-02 latitude/longitude.
 */
public class MapUtil {
    private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String PN_GAODE_MAP = "com.autonavi.minimap";
    private static final String PN_TENCENT_MAP = "com.tencent.map";

    /**
     * Uses the application context, so no activity is needed; a NameNotFoundException means not
     * installed.
     */
    private static boolean isInstalled(String packageName) {
        try {
            DNCGApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(PN_BAIDU_MAP);
    }

    public static boolean isGdMapInstalled() {
        return isInstalled(PN_GAODE_MAP);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(PN_TENCENT_MAP);
    }

    public static void openBaiDuNavi(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        // Names are URI-encoded and coordinates are printed as Java doubles, so 39.9 and 116.4
        // become latlng:39.9,116.4. src carries the calling app's package name.
        String uri = "baidumap://map/direction?origin=name:" + Uri.encode(sname) + "|latlng:" + slat + "," + slon
                + "&destination=name:" + Uri.encode(dname) + "|latlng:" + dlat + "," + dlon
                + "&coord_type=gcj02&mode=driving&src=" + context.getPackageName();
        open(context, PN_BAIDU_MAP, uri);
    }

    public static void openGaoDeNavi(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        // Start and destination go in separate lat, lon and name parameters, with the calling
        // package as sourceApplication.
        String uri = "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + "&slat=" + slat + "&slon=" + slon + "&sname=" + Uri.encode(sname)
                + "&dlat=" + dlat + "&dlon=" + dlon + "&dname=" + Uri.encode(dname) + "&dev=0&t=0";
        open(context, PN_GAODE_MAP, uri);
    }

    public static void openTencentMap(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        // type=drive; from and to carry the names, and fromcoord and tocoord carry the lat,lon
        // pairs.
        String uri = "qqmap://map/routeplan?type=drive&from=" + Uri.encode(sname) + "&fromcoord=" + slat + "," + slon
                + "&to=" + Uri.encode(dname) + "&tocoord=" + dlat + "," + dlon + "&referer=" + context.getPackageName();
        open(context, PN_TENCENT_MAP, uri);
    }

    private static void open(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage limits the intent to that app, so when the app is missing startActivity
        // throws ActivityNotFoundException. No new-task flag is added, so context should be an
        // activity.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }
}
