package com.pellalix.nativeaccess;
public class FileUtil {
    public static String externalCacheDir() { throw new UnsupportedOperationException("skeleton"); }
    public static boolean isDirectoryExist(String path) { throw new UnsupportedOperationException("skeleton"); }
    public static void addDirectory(String path) { throw new UnsupportedOperationException("skeleton"); }
    public static void delDirectory(String path) { throw new UnsupportedOperationException("skeleton"); }
}
