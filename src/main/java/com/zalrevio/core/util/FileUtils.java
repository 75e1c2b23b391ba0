package com.zalrevio.core.util;

import com.zalrevio.core.MApplication;

import java.io.File;

public class FileUtils {

    /**
     * An absolute path is returned as it is; any other is taken relative to the app's files folder.
     */
    public static String getAbsolutePath(String path) {
        if (new File(path).isAbsolute()) {
            return path;
        }
        return new File(MApplication.getApplication().getFilesDir(), path).getAbsolutePath();
    }
}
