// Stand-in for Firebase Storage: gs://BUCKET/PATH is the file BUCKET/PATH under the folder named by
// the system property storage.root (default stubs/storage).
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized void initialize(Context context) {
        instance = new FirebaseStorage();
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Firebase is not initialized in this process");
        }
        return instance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// address: " + url);
        }
        return new StorageReference(new File(System.getProperty("storage.root", "stubs/storage"), url.substring(5)));
    }
}
