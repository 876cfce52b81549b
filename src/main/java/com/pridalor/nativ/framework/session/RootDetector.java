/*
 * Reports a device as rooted when any of three checks succeeds: the build is tagged test-keys, an
 * su binary or Superuser package exists at one of a fixed set of paths, or running which su prints
 * a line. The checks run in that order and stop at the first hit.
 */
package com.pridalor.nativ.framework.session;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootDetector {
    public static boolean isDeviceRooted() {
        return hasTestKeysBuild() || hasSuFile() || canFindSu();
    }

    private static boolean hasTestKeysBuild() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuFile() {
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        boolean root = false;
        for (String path : paths) {
            // Every path is checked even after a hit; the result only says whether any exists.
            if (new File(path).exists()) root = true;
        }
        return root;
    }

    private static boolean canFindSu() {
        Process process = null;
        try {
            // Any failure to start or read the command is caught below and counts as not rooted;
            // only the first output line is read.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            else return false;
        } catch (Throwable t) {
            return false;
        } finally {
            // Ends the child process whether or not output was read.
            if (process != null) process.destroy();
        }
    }
}
