/*
 * Application subclass that runs AppInitializer when the app starts and hands out a ColorScheme
 * store that is created lazily.
 */
package com.weldano.dps;

import android.app.Application;
import android.util.Log;

import com.init.core.AppInitializer;
import com.weldano.dps.store.ColorScheme;

public class DpShotApplication extends Application {
    private ColorScheme store;

    private static DpShotApplication instance;

    /**
     * Returns the static instance and builds one with the plain constructor on the first call if
     * none has been set.
     */
    public static DpShotApplication getInstance() {
        if(instance == null){
            instance = new DpShotApplication();
        }
        return instance;
    }

    public ColorScheme getStore() {
        if(store == null){
            store = new ColorScheme();
        }
        return store;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("QOD#", "**********onCreate: ");
        // Any exception from initialization is printed and swallowed, so onCreate still finishes.
        try{
            AppInitializer.initialize(this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("QOD#", "**********onTerminate: ");
    }
}
