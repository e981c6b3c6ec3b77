package com.pellalix.nativeaccess;

import com.pellalix.MainActivity;

import java.io.File;

/** Files of the native access classes, kept in the game activity's external cache directory. */
public class FileUtil {

    /** The external cache directory, with a trailing "/" so that callers append file names. */
    public static String externalCacheDir() {
        return MainActivity.Get().getExternalCacheDir().getAbsolutePath() + "/";
    }

    public static boolean isDirectoryExist(String path) {
        return new File(path).isDirectory();
    }

    public static void addDirectory(String path) {
        new File(path).mkdirs();
    }

    /** Deletes the directory with the files in it. */
    public static void delDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        dir.delete();
    }
}
