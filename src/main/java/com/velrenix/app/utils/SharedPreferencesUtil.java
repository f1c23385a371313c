package com.velrenix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.UUID;

/**
 * Static wrapper over the default SharedPreferences. create() must run first: until then getters
 * return "" whatever the default, and setters drop the value.
 */
public class SharedPreferencesUtil {

    public static String FILE_NAME = "search_history";

    static final String TAG = "__my__";

    private static SharedPreferences PREFERENCE;
    private static String __KEY_USERNICK    = "my_nick_name";
    private static String __KEY_USERID      = "my_user_id";
    private static String __KEY_TOKEN       = "access_token";

    private static String __KEY_MEID        = "my_me_id";

    private static String s_Version        = "1.0.0";
    private static String s_meID        = "";
    private static String __KEY_USER_TYPE        = "my_user_type";

    public static boolean Debug =false;

    public static void create(Context context) {
        if(context == null) {
            Log.e(TAG,"SharedPreferencesUtil::create null  ",null);
        }
        PREFERENCE = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if(packageInfo!=null) {
                // Stays "1.0.0" if the package lookup fails.
                s_Version = packageInfo.versionName;
                Log.d(TAG,"get version "+s_Version);
            }
        } catch(PackageManager.NameNotFoundException e) {
            Log.e(TAG,"create: ",null);
        }

        // The ID is made once and stored, so later create() calls and launches return the same
        // value. getID() returns "" before create().
        s_meID = getString(__KEY_MEID,"");
        if(s_meID.isEmpty()) {
            s_meID = UUID.randomUUID().toString();
            putString(__KEY_MEID, s_meID);
        }
    }

    public static String getVersion()
    {
        return s_Version;
    }

    public static String getID()
    {
        return s_meID;
    }

    private static Object bigLocks = new Object();

    public static String getToken() {
        String x = "";
        // Token reads and writes are serialized on bigLocks, which is a separate monitor from the
        // class lock held by setUserNickName.
        synchronized (bigLocks) {
            x = getString(__KEY_TOKEN, "");
        }
        return x;
    }


    public static void setToken(String nick) {
        synchronized (bigLocks) {
            putString(__KEY_TOKEN, nick);
        }
    }



    public static String getUserNickName() {
        String x = "";
        x = getString(__KEY_USERNICK, "");
        return x;
    }


    public synchronized static void setUserNickName(String nick) {
        putString(__KEY_USERNICK, nick);
    }


    public static String getUserID() {
        String x = "";
        x = getString(__KEY_USERID, "");
        return x;
    }


    public static void setUserID(String userType) {
        putString(__KEY_USERID, userType);
    }

    public static String getUserType() {
        String x = "";
        // A user type that was never stored reads as "1" once created.
        x = getString(__KEY_USER_TYPE, "1");
        return x;
    }


    public static void setUserType(String nick) {
        putString(__KEY_USER_TYPE, nick);
    }


    /**
     * 判断当前程序是否是开发版
     */
    public static boolean isDevelopOrCheck() {
        return false;
    }

    private static String __KEY_FIRSTRUN_STATE = "my_firstrun_state";

    public static int getFirstRunState() {
        String x = "0";
        x = getString(__KEY_FIRSTRUN_STATE, "0");
        // Expects a decimal string from setFirstRunState. Before create() the read gives "", and
        // parseInt throws NumberFormatException.
        int s = Integer.parseInt(x);
        return s;

    }

    public static void setFirstRunState(int s) {
        String x;
        x = "" + s;
        putString(__KEY_FIRSTRUN_STATE, x);
    }
    private static void putString(String key, String value) {
        if(PREFERENCE != null) {
            // apply() writes to disk in the background. The in-memory value is visible to
            // getString at once.
            PREFERENCE.edit().putString(key, value).apply();
        }
    }
    private static String getString(String key, String defaultValue) {
        if(PREFERENCE != null) {
            return PREFERENCE.getString(key, defaultValue);
        }
        // Returns "" rather than defaultValue while uncreated.
        return "";
    }

}
