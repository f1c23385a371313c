package com.velrenix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Preferences in the "search_history" file: plain values plus the search history list.
 */
public class SPUtils {

    private static final String KEY_HISTORY = "history";

    private final SharedPreferences mSp;

    private SPUtils(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences(SharedPreferencesUtil.FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public boolean getBoolean(String key, boolean def) {
        return mSp.getBoolean(key, def);
    }

    /**
     * Stores booleans, ints, longs and floats as such and anything else as its text.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mSp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The stored search terms, oldest first, or null when none is stored.
     */
    public String[] getHistoryList() {
        String json = mSp.getString(KEY_HISTORY, null);
        if (json == null)
            return null;
        return new Gson().fromJson(json, String[].class);
    }

    /**
     * Appends a search term; empty and already stored terms are ignored.
     */
    public void save(String query) {
        if (query == null || query.isEmpty())
            return;
        String[] old = getHistoryList();
        List<String> list = old == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(old));
        if (list.contains(query))
            return;
        list.add(query);
        mSp.edit().putString(KEY_HISTORY, new Gson().toJson(list)).apply();
    }

    public void cleanHistory() {
        mSp.edit().remove(KEY_HISTORY).apply();
    }
}
