// Stand-in for a Firebase Storage reference: one file on this machine's disk.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.b.h;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    /**
     * The read runs on the main thread after this returns; a missing file, or one larger than
     * maxDownloadSizeBytes, ends in failure.
     */
    public h<h.a> getBytes(final long maxDownloadSizeBytes) {
        final h<h.a> task = new h<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    task.finish(h.SUCCEEDED, new h.a(read(maxDownloadSizeBytes), null));
                } catch (Exception e) {
                    task.finish(h.FAILED, new h.a(null, e));
                }
            }
        });
        return task;
    }

    private byte[] read(long maxDownloadSizeBytes) throws IOException {
        if (file.length() > maxDownloadSizeBytes) {
            throw new IOException(file + " is larger than " + maxDownloadSizeBytes + " bytes");
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            final byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return bytes;
        }
    }
}
