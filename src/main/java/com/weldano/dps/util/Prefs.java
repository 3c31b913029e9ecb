/*
 * Static string access to the default SharedPreferences, with an in-memory map that caches values.
 * getPref fills the cache on reads, and putPref and removePref update it along with each committed
 * write. Every call reaches the preferences through ContextHolder's Context, so that Context must
 * be set first.
 */
package com.weldano.dps.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

public class Prefs {

    public static final String TAG =Prefs.class.getSimpleName();
    /**
     * Holds only non-empty values, so empty ones are read from storage each time.
     */
    static HashMap<String, String> cache = new HashMap<>();

    public static String getPref(String key, String defValue) {
        if (!TextUtils.isEmpty(key)){
            SharedPreferences pref = getPreferences();
            if (pref != null) {
                String value;
                // A cached value takes priority over storage, so once a key is cached, changes
                // written to the preferences outside this class are not seen.
                if(cache.containsKey(key)){
                    value = cache.get(key);
                } else {
                    // On a miss, defValue is returned when the key is absent, and it is cached if
                    // non-empty; getPref("expiry", "0") caches "0".
                    value = pref.getString(key, defValue);
                    if(!TextUtils.isEmpty(value)){
                        cache.put(key, value);
                    }
                }

                return value;
            }
        }
        return defValue;
    }

    public static Set<String> getAllKeys() {
        try {
            return getPreferences().getAll().keySet();
        } catch (Exception e) {//ignore
        }

        // Returns null, not an empty set, when reading the keys throws.
        return null;
    }

    public static void removePref(String key) {
        SharedPreferences.Editor pref = getEditor();
        if (pref != null && !TextUtils.isEmpty(key)) {
            pref.remove(key);
            pref.commit();
            cache.remove(key);
            Log.d(TAG, "removePref: " + key);
        }
    }

    /**
     * Get preferences from default framework
     */
    private static SharedPreferences getPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(ContextHolder.getInstance().getContext());
    }

    public static void putPref(String key, String value) {
        SharedPreferences.Editor editor;
        if ((editor = getEditor()) != null && !TextUtils.isEmpty(key)) {
            editor.putString(key, value);
            // An empty or null value drops the cache entry so the next read goes to storage.
            if(!TextUtils.isEmpty(value)){
                cache.put(key, value);
            } else {
                cache.remove(key);
            }
            editor.commit();
            Log.d(TAG, "putPref -- " + key + ":" + value);
        }
    }

    private static SharedPreferences.Editor getEditor(){
        SharedPreferences preferences = getPreferences();
        if(preferences != null){
            return preferences.edit();
        }
        return null;
    }

}
