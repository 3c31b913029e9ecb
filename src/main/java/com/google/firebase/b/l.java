package com.google.firebase.b;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.c.aa;
import com.google.android.gms.c.af;
import com.google.android.gms.common.internal.Preconditions;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Keeps listeners in registration order in a, each paired in b with its own af built from the
 * executor given when it was added.
 */
class l<TListenerType, TResult extends h.a> {
    private int d;

    private h<TResult> c_3;

    private a<TListenerType, TResult> e;

    private final Queue<TListenerType> a = new ConcurrentLinkedQueue<>();
    private final HashMap<TListenerType, af> b = new HashMap<>();

    public interface a<TListenerType, TResult> {
        void a(TListenerType listener, TResult result);
    }

    public l(h<TResult> task, int eventMask, a<TListenerType, TResult> dispatcher) {
        this.c_3 = task;
        this.d = eventMask;
        this.e = dispatcher;
    }

    public void a() {
        // Only deliver when the task's state matches this registry's event mask
        if((c_3.i() & d) != 0) {
            final TResult result = c_3.k();

            for (final TListenerType listener : a) {
                // b is cleared before a on removal, so a listener still seen in the queue may have
                // no runner; it is then skipped.
                af listenerRunner = b.get(listener);
                if(listenerRunner != null) {
                    listenerRunner.a(new Runnable() {
                        public void run() {
                            l.this.e.a(listener, result);
                        }
                    });
                }
            }
        }
    }

    public void a(Activity activity, Executor executor, final TListenerType listener) {
        boolean shouldNotify;
        Preconditions.checkNotNull(listener);

        // Reading the mask and registering happen in one block synchronized on c_3.j(), the same
        // lock the removal path takes.
        synchronized (c_3.j()) {
            shouldNotify = (c_3.i() & d) != 0;
            a.add(listener);
            b.put(listener, new af(executor));
            if(activity != null) {
                if (Build.VERSION.SDK_INT >= 17) {
                    Preconditions.checkArgument(!activity.isDestroyed(), "Activity is already destroyed!");
                }

                // When an activity is given, the runnable handed over here calls a(listener),
                // removing this same listener.
                aa.a().a(activity, listener, new Runnable() {
                    public void run() {
                        l.this.a(listener);
                    }
                });
            }
        }

        // This first call runs on the calling thread outside the lock, not through the listener's
        // af.
        if(shouldNotify) {
            e.a(listener, c_3.k());
        }
    }

    public void a(TListenerType listener) {
        Preconditions.checkNotNull(listener);
        synchronized (c_3.j()) {
            // Removed from b first so a concurrent a() finds no runner for it.
            b.remove(listener);
            a.remove(listener);

            aa.a().a(listener);
        }
    }
}
