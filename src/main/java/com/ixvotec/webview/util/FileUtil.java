package com.ixvotec.webview.util;

import android.text.TextUtils;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for the web pages' downloads and for sharing pictures.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * Copies src to dst; false when either cannot be opened or the copy fails.
     */
    public static boolean copyFile(String src, String dst) {
        if (src.equals(dst)) {
            return true; // opening dst for writing would empty the one file
        }
        try {
            FileUtils.copyFile(new File(src), new File(dst));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes the folder under the app's files dir and the named file in it. Returns the folder's
     * path ending with "/" (file names are appended to it as they are), or "" on failure.
     */
    public static String openFileInFilesDir(String folder, String fileName) {
        File dir = new File(GameApp.mContext.getFilesDir(), folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "";
        }
        try {
            File file = new File(dir, fileName);
            if (!file.exists() && !file.createNewFile()) {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return dir.getAbsolutePath() + "/";
    }

    public static boolean isExistsUrlFile(String dir, String url) {
        String name = getUrlFileName(url);
        return !TextUtils.isEmpty(name) && new File(dir + name).exists();
    }

    /**
     * The last path segment of the url without query or fragment, e.g.
     * "http://h/a/b.png?x=1" gives "b.png".
     */
    public static String getUrlFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
