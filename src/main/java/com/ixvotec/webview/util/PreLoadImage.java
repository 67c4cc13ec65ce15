/*
 * Downloads a set of images into local storage on a background thread when a JSON config's time
 * window covers the current time. In startLoadImageAll, isTimeNeedDown checks the window, the
 * shared preference flag key_load_over_image marks a finished pass, getNeedDownLoadImageUrl
 * extracts the URLs, and downLoadImage fetches each one via getImageStream and writes it with
 * saveFile into mPath. The flag is cleared when the current time falls outside the window.
 */
package com.ixvotec.webview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixvotec.util.CMLog;
import com.ixvotec.util.SharePreferenceHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreLoadImage {
    private String mPath;
    private static PreLoadImage mInstance;

    /**
     * Lazily creates the single shared instance while holding the class lock, so concurrent
     * callers get the same object.
     */
    public static PreLoadImage getInst() {
        synchronized (PreLoadImage.class) {
            if (mInstance == null) {
                synchronized (PreLoadImage.class) {
                    if (mInstance == null) {
                        mInstance = new PreLoadImage();
                    }
                }
            }
            return mInstance;
        }
    }

    /**
     * saveFile appends the file name straight onto mPath, and both startLoadImageAll and saveFile
     * stop when mPath is empty.
     */
    public PreLoadImage() {
        mPath = FileUtil.openFileInFilesDir(H5_DOWN_FOLDER_NAME, ".nomedia");
        CMLog.info("ly", "PreLoadImage mPath = " + mPath);
    }

    public static final String H5_DOWN_FOLDER_NAME = "/h5_down/";
    public static final int TIME_OUT = 10000;

    /**
     * Collects the "url" of each "all_url" entry and returns null for empty input, invalid JSON or
     * no "all_url" array.
     */
    public String[] getNeedDownLoadImageUrl(String json) {
        if (TextUtils.isEmpty(json))
            return null;

        String[] strUrl = null;
        try {
            JSONObject form = new JSONObject(json);
            JSONArray ja = form.getJSONArray("all_url");

            // One slot per entry; an entry without a url key gives an empty string, and a
            // non-object entry makes the cast throw ClassCastException, which this catch does not
            // handle.
            strUrl = new String[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = (JSONObject) ja.get(i);
                strUrl[i] = jo.optString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strUrl;
    }

    public boolean isTimeNeedDown(String json) {
        try {
            JSONObject form = new JSONObject(json);
            // Times are compared in seconds, inclusive at both ends, and missing keys read as 0;
            // startTime 100 and endTime 200 accept a current time of 200 but reject 201.
            long startTime = form.optLong("startTime");
            long endTime = form.optLong("endTime");
            long currTime = System.currentTimeMillis() / 1000;
            if (currTime >= startTime && currTime <= endTime) {
                return true;
            } else {
                // Clearing the done flag lets a later matching window download again; a parse
                // failure returns false without touching it.
                SharePreferenceHelper.setBoolean("key_load_over_image", false);
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    public void startLoadImageAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = "";
                boolean isTimeNeedDown = isTimeNeedDown(json);
                CMLog.info("ly", "startLoadImageAll json =  isTimeNeedDown(json) = " + isTimeNeedDown + " SharePreferenceHelper = " + SharePreferenceHelper.getBoolean("key_load_over_image", false));

                // Each check stops the run before any network work, including the done flag left
                // by an earlier complete pass.
                if (TextUtils.isEmpty(json) || !isTimeNeedDown(json) || SharePreferenceHelper.getBoolean("key_load_over_image", false)) {
                    return;
                }

                String[] urlArray = getNeedDownLoadImageUrl(json);
                if (urlArray == null || urlArray.length < 1 || TextUtils.isEmpty(mPath))
                    return;

                for (int i = 0; i < urlArray.length; i++) {
                    String imageUrl = urlArray[i];
                    // Files already present are skipped, so a repeated run fetches only what is
                    // missing.
                    if (!FileUtil.isExistsUrlFile(mPath, imageUrl))
                        downLoadImage(imageUrl, FileUtil.getUrlFileName(imageUrl));
                }

                // Set even if some downloads failed, because downLoadImage gives up silently.
                SharePreferenceHelper.setBoolean("key_load_over_image", true);
            }
        }).start();
    }

    private void downLoadImage(String imageUrl, String fileName) {

        InputStream is = getImageStream(imageUrl);
        if (is == null)
            return;

        // decodeStream gives null for undecodable data, which saveFile ignores; the bitmap is
        // recycled only after it has been written.
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        saveFile(bitmap, fileName);

        if (bitmap != null)
            bitmap.recycle();
    }

    private InputStream getImageStream(String imageUrl) {

        try {
            URL url = new URL(imageUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Any status other than 200, or any exception such as a 10 second connect or read
            // timeout, yields null.
            if (code == HttpURLConnection.HTTP_OK) {
                return conn.getInputStream();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void saveFile(Bitmap bm, String fileName) {
        if (bm == null || bm.isRecycled() || TextUtils.isEmpty(mPath))
            return;

        try {
            File myCaptureFile = new File(mPath + fileName);

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

            try {
                // Every image is re-encoded as JPEG at quality 100 whatever its source format; the
                // finally closes the stream even if compression throws.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
