package com.valtevex.adsdk.Utils;

import java.io.File;

public class FileUtils {

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteDir(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The extension of the URL's last path segment (query and fragment ignored), "" if none. */
    public static String getFileType(String url) {
        if (url == null) {
            return "";
        }
        String path = url.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
