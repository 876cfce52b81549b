/*
 * Checks whether the app's cache directory exists and can be written.
 */
package com.pridalor.nativ.storage;

import android.content.Context;

import java.io.File;

public class StorageState {

    /**
     * True when the cache directory, where the report files are kept, can be written.
     */
    public static boolean isAvailable(Context context) {
        File cacheDir = context.getCacheDir();
        // The tests run in order, so a null directory returns false before any file call is made.
        return cacheDir != null && cacheDir.isDirectory() && cacheDir.canWrite();
    }
}
