package com.fenverex.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences store that also keeps lists. A missing key gives "", 0 or an empty list,
 * never null.
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray array = readArray(key);
        for (int i = 0; i < array.length(); i++)
            list.add(array.optString(i));
        return list;
    }

    public void putListString(String key, List<String> list) {
        preferences.edit().putString(key, new JSONArray(list).toString()).commit();
    }

    public ArrayList<Boolean> getListBoolean(String key) {
        ArrayList<Boolean> list = new ArrayList<Boolean>();
        JSONArray array = readArray(key);
        for (int i = 0; i < array.length(); i++)
            list.add(array.optBoolean(i));
        return list;
    }

    public void putListBoolean(String key, ArrayList<Boolean> list) {
        preferences.edit().putString(key, new JSONArray(list).toString()).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    private JSONArray readArray(String key) {
        try {
            return new JSONArray(preferences.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
