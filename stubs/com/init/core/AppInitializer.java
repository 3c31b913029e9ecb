// Stand-in for the start-up library: it makes the Firebase stand-ins ready for the application.
package com.init.core;

import android.content.Context;

import com.google.firebase.storage.FirebaseStorage;

public class AppInitializer {
    public static void initialize(Context context) {
        FirebaseStorage.initialize(context.getApplicationContext());
    }
}
