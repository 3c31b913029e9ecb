// Stand-in for the Play services runner that one listener of a storage task is called through.
package com.google.android.gms.c;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs work on the executor it was built with, or on the main thread when there is none.
 */
public class af {
    private final Executor executor;

    public af(Executor executor) {
        this.executor = executor;
    }

    public void a(Runnable runnable) {
        if (executor != null) {
            executor.execute(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
