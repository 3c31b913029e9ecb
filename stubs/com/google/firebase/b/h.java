// Stand-in for the Firebase Storage download task: holds the outcome of one read and hands it to
// its listeners through the first commit's registry l, one l per outcome.
package com.google.firebase.b;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class h<TResult extends h.a> {
    public static final int SUCCEEDED = 1;
    public static final int FAILED = 2;

    /**
     * The snapshot listeners receive: the bytes read, or the exception that ended the read.
     */
    public static class a {
        final byte[] bytes;
        final Exception error;

        public a(byte[] bytes, Exception error) {
            this.bytes = bytes;
            this.error = error;
        }
    }

    private final Object lock = new Object();
    private int state;
    private TResult snapshot;

    private final l<OnSuccessListener<byte[]>, TResult> successListeners = new l<>(this, SUCCEEDED,
            new l.a<OnSuccessListener<byte[]>, TResult>() {
                public void a(OnSuccessListener<byte[]> listener, TResult result) {
                    listener.onSuccess(result.bytes);
                }
            });

    private final l<OnFailureListener, TResult> failureListeners = new l<>(this, FAILED,
            new l.a<OnFailureListener, TResult>() {
                public void a(OnFailureListener listener, TResult result) {
                    listener.onFailure(result.error);
                }
            });

    public h<TResult> addOnSuccessListener(OnSuccessListener<byte[]> listener) {
        successListeners.a(null, null, listener);
        return this;
    }

    public h<TResult> addOnFailureListener(OnFailureListener listener) {
        failureListeners.a(null, null, listener);
        return this;
    }

    /**
     * Records the outcome, then lets the listeners of that outcome run.
     */
    public void finish(int outcome, TResult result) {
        synchronized (lock) {
            state = outcome;
            snapshot = result;
        }
        successListeners.a();
        failureListeners.a();
    }

    int i() {
        return state;
    }

    Object j() {
        return lock;
    }

    TResult k() {
        return snapshot;
    }
}
