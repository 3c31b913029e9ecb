// Stand-in for Firebase Analytics: each event is written to the log, nothing is sent.
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class a {
    private static final String TAG = "Analytics";

    public static a a(Context context) {
        return new a();
    }

    public void a(String event, Bundle params) {
        Log.i(TAG, event + " " + params);
    }
}
