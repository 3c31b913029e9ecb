// Stand-in for the Play services registry that drops a task listener when its activity stops.
package com.google.android.gms.c;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, per listener, what to run when the listener's activity stops.
 */
public class aa {
    private static final aa instance = new aa();

    private final Map<Object, Runnable> onStop = new HashMap<>();

    public static aa a() {
        return instance;
    }

    public void a(final Activity activity, final Object listener, Runnable runnable) {
        synchronized (onStop) {
            onStop.put(listener, runnable);
        }
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity stopped) {
                if (stopped != activity) {
                    return;
                }
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                final Runnable pending;
                synchronized (onStop) {
                    pending = onStop.remove(listener);
                }
                if (pending != null) {
                    pending.run();
                }
            }

            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityResumed(Activity resumed) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
            }
        });
    }

    public void a(Object listener) {
        synchronized (onStop) {
            onStop.remove(listener);
        }
    }
}
