/*
 * Eager singleton that holds one Context, which callers set and later read; Prefs uses it to reach
 * the default shared preferences.
 */
package com.weldano.dps.util;

import android.content.Context;
import android.util.Log;

public class ContextHolder {
    private static final String TAG = ContextHolder.class.getSimpleName();
    private static ContextHolder instance = new ContextHolder();

    private ContextHolder(){

    }

    public static ContextHolder getInstance(){
        return instance;
    }

    /**
     * Null until setContext is called.
     */
    Context context;

    public void setContext(Context context) {
        Log.d(TAG, "setContext: " + context);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
