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
 * Keeps listeners in registration order in listeners, each paired in runners with its own af built
 * from the executor given when it was added.
 */
class l<TListenerType, TResult extends h.a> {
    private int eventMask;

    private h<TResult> task;

    private a<TListenerType, TResult> dispatcher;

    private final Queue<TListenerType> listeners = new ConcurrentLinkedQueue<>();
    private final HashMap<TListenerType, af> runners = new HashMap<>();

    public interface a<TListenerType, TResult> {
        void a(TListenerType listener, TResult result);
    }

    public l(h<TResult> task, int eventMask, a<TListenerType, TResult> dispatcher) {
        this.task = task;
        this.eventMask = eventMask;
        this.dispatcher = dispatcher;
    }

    public void a() {
        // Only deliver when the task's state matches this registry's event mask
        if((task.i() & eventMask) != 0) {
            final TResult result = task.k();

            for (final TListenerType listener : listeners) {
                // runners is cleared before listeners on removal, so a listener still seen in the
                // queue may have no runner; it is then skipped.
                af listenerRunner = runners.get(listener);
                if(listenerRunner != null) {
                    listenerRunner.a(new Runnable() {
                        public void run() {
                            l.this.dispatcher.a(listener, result);
                        }
                    });
                }
            }
        }
    }

    public void a(Activity activity, Executor executor, final TListenerType listener) {
        boolean shouldNotify;
        Preconditions.checkNotNull(listener);

        // Reading the mask and registering happen in one block synchronized on task.j(), the same
        // lock the removal path takes.
        synchronized (task.j()) {
            shouldNotify = (task.i() & eventMask) != 0;
            listeners.add(listener);
            runners.put(listener, new af(executor));
            if(activity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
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
            dispatcher.a(listener, task.k());
        }
    }

    public void a(TListenerType listener) {
        Preconditions.checkNotNull(listener);
        synchronized (task.j()) {
            // Removed from runners first so a concurrent a() finds no runner for it.
            runners.remove(listener);
            listeners.remove(listener);

            aa.a().a(listener);
        }
    }
}
