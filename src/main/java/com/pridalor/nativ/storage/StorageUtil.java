/*
 * Manages the app's cached recording files under a NativBatuah folder in the cache directory. It
 * covers clearing the folder, pruning small mp4 files, renaming the rest by age, and building the
 * paths for video, audio and the report zip. Two static fields are shared across calls: a rotating
 * video index that picks one of three video file names, and the report file name set by
 * createReportZip. getReportFileName and getReportFilePath only give a meaningful name after
 * createReportZip has run.
 */
package com.pridalor.nativ.storage;

import android.content.Context;
import android.util.Pair;

import com.google.common.io.Files;
import com.nostra13.universalimageloader.utils.L;
import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.common.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageUtil {

    /**
     * Starts at 2 and is advanced by nextVideoIndex through 0, 1, 2, so getVideoPath cycles among
     * three file names.
     */
    private static int videoIndex = 2;
    /**
     * Set only by createReportZip and read by getReportFileName and getReportFilePath.
     */
    private static String reportFileName = "";

    public static void clearDirectory() {
        File dir = new File(getStorageDir());
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // Only the top-level entries are deleted, and each delete result is ignored, so a
            // non-empty subfolder would stay.
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
    }

    public static void deleteSmallVideos() {
        File dir = new File(getStorageDir());
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                // Matches any name ending in mp4, in any letter case, not only names ending in
                // ".mp4".
                if (child.toLowerCase().endsWith("mp4")) {
                    File f = new File(dir, child);
                    // Files below 1572864 bytes (1.5 × 1024 × 1024) are removed.
                    if (f.length() < 1572864) {
                        f.delete();
                    }
                }
            }
        }
    }

    // Renames the videos to 1.mp4, 2.mp4, ... ordered by last modification time.
    public static void renameVideosByDate() {
        List<Pair<Long, File>> files = new ArrayList<>();
        File dir = new File(getStorageDir());
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                if (child.toLowerCase().endsWith("mp4")) {
                    File f = new File(dir, child);
                    files.add(new Pair<>(f.lastModified(), f));
                }
            }
        }
        // Sorts by timestamp in ascending order; with modification times 300, 100 and 200, the
        // file at 100 becomes 1.mp4, the one at 200 becomes 2.mp4 and the one at 300 becomes
        // 3.mp4.
        Collections.sort(files, new Comparator<Pair<Long, File>>() {
            @Override
            public int compare(Pair<Long, File> lhs, Pair<Long, File> rhs) {
                return lhs.first.compareTo(rhs.first);
            }
        });

        for (int i = 0; i < files.size(); i++) {
            // The addition i+1 is done before the string is joined, so i = 0 gives "1.mp4".
            files.get(i).second.renameTo(new File(dir, i+1 + ".mp4"));
        }
    }

    public static String getVideoPath() {
        return String.format("%s/%s", NativApplication.getAppContext().getCacheDir().getAbsolutePath(), "NativBatuah/nativ_video_" + videoIndex + ".mp4");
    }

    public static String getAudioPath() {
        return String.format("%s/%s", NativApplication.getAppContext().getCacheDir().getAbsolutePath(), "NativBatuah/audio.wav");
    }

    public static void nextVideoIndex() {
        // With the start value 2, successive calls give 0, 1, 2, 0, and so on.
        videoIndex = (videoIndex + 1) % 3;
    }

    public static String getStorageDir() {
        return NativApplication.getAppContext().getCacheDir() + "/" + "NativBatuah";
    }

    public static String getZipPath() {
        return NativApplication.getAppContext().getCacheDir() + "/" + "nativ.zip";
    }

    public static String createReportZip() {
        File source = new File(getZipPath());
        // The timestamp is in milliseconds and is stored before the move, so the field holds the
        // new name even if the move fails.
        reportFileName = "NativBatuahReport_" + System.currentTimeMillis() + ".zip";
        File destination = new File(getReportFilePath());
        try {
            // Uses Guava's Files.move to move nativ.zip out of the way under the new report name.
            Files.move(source, destination);
        } catch (IOException e) {
            AppLogger.errorSafe("StorageUtil", e.getMessage());
            e.printStackTrace();
            // On failure the caller gets the original zip path back instead of an exception.
            return getZipPath();
        }
        return destination.getAbsolutePath();
    }

    public static String getReportFileName() {
        return reportFileName;
    }

    public static String getReportFilePath() {
        return NativApplication.getAppContext().getCacheDir() + "/" + getReportFileName();
    }

    public static void ensureStorageDir() {
        File storageDir = new File(getStorageDir());
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
    }

    public static File getCacheDirectory(Context context) {
        // Passes true as the flag, but resolveCacheDirectory's result depends only on getCacheDir.
        return resolveCacheDirectory(context, true);
    }

    public static File resolveCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = context.getCacheDir();
        if (appCacheDir == null) {
            // Fall back to the default app cache path when the system gives none
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            L.w("Can't define system cache directory! '%s' will be used.", cacheDirPath);
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

}
