/*
 * Keeps the signed-in user's token, ID, nickname, type, first-run state and a per-install random
 * ID in the app's default SharedPreferences, all stored as strings. create must run first: it
 * binds the preferences, reads the app's versionName and loads or makes the install ID, and until
 * then reads give "" and writes are dropped. Token reads and writes share one lock, and every
 * value passes through putString and getString.
 */
package com.velrenix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.UUID;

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
                // If the package lookup fails, s_Version keeps "1.0.0".
                s_Version = packageInfo.versionName;
                Log.d(TAG,"get version "+s_Version);
            }
        } catch(PackageManager.NameNotFoundException e) {
            Log.e(TAG,"create: ",null);
        }

        // The install ID is read back on each launch and only generated when none is stored, so it
        // stays the same until app data is cleared.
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
        String token = "";
        synchronized (bigLocks) {
            token = getString(__KEY_TOKEN, "");
        }
        return token;
    }


    public static void setToken(String token) {
        synchronized (bigLocks) {
            putString(__KEY_TOKEN, token);
        }
    }



    public static String getUserNickName() {
        return getString(__KEY_USERNICK, "");
    }


    public synchronized static void setUserNickName(String nick) {
        putString(__KEY_USERNICK, nick);
    }


    public static String getUserID() {
        return getString(__KEY_USERID, "");
    }


    public static void setUserID(String userID) {
        putString(__KEY_USERID, userID);
    }

    public static String getUserType() {
        // Defaults to "1" when nothing is stored, but only after create; before it getString
        // returns "".
        return getString(__KEY_USER_TYPE, "1");
    }


    public static void setUserType(String userType) {
        putString(__KEY_USER_TYPE, userType);
    }


    /**
     * 判断当前程序是否是开发版
     */
    public static boolean isDevelopOrCheck() {
        return false;
    }

    private static String __KEY_FIRSTRUN_STATE = "my_firstrun_state";

    public static int getFirstRunState() {
        // The state is kept as a decimal string, so 2 round-trips through "2"; with nothing stored
        // this yields 0, while before create the empty string makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getString(__KEY_FIRSTRUN_STATE, "0"));

    }

    public static void setFirstRunState(int state) {
        putString(__KEY_FIRSTRUN_STATE, "" + state);
    }
    private static void putString(String key, String value) {
        if(PREFERENCE != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a following getString already sees the new value.
            PREFERENCE.edit().putString(key, value).apply();
        }
    }
    private static String getString(String key, String defaultValue) {
        if(PREFERENCE != null) {
            return PREFERENCE.getString(key, defaultValue);
        }
        // Returns "" rather than defaultValue while create has not bound the preferences.
        return "";
    }

}
