// Stand-in for the RootShell library's com.stericson.RootShell.RootShell: tells whether the device has an su binary.
package com.stericson.RootShell;

import java.io.File;

public class RootShell {

    /**
     * True when an "su" file exists in one of the directories of the PATH environment variable.
     */
    public static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path == null)
            return false;
        for (String dir : path.split(File.pathSeparator)) {
            if (!dir.isEmpty() && new File(dir, "su").isFile())
                return true;
        }
        return false;
    }
}
