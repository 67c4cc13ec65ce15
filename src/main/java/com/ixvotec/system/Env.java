/*
 * Reads environment details: the external files directory path, and channel identifiers. The
 * identifiers come from META-INF entry names in the installed APK or from manifest meta-data. Each
 * channel getter scans the APK at sourceDir for the first entry with a given prefix, splits its
 * name on "_" and takes one field. If that fails, it tries manifest meta-data and then "0".
 * Results are kept in static fields for the life of the process.
 */
package com.ixvotec.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Env {

    /**
     * -1 marks "not resolved". getChannelId returns early only when the value is above 0, so a
     * resolved 0 is looked up again on each call.
     */
    private static int sChannelId = -1;
    private static String sChildChannel;
    private static String sUmengChannel;

    /**
     * Prefers getExternalFilesDir(null) when that directory exists. Otherwise it builds <external
     * storage>/Android/data/<package>/files. It tries to create the chosen directory and may
     * return null.
     */
    public static String getExternalStorageDirectoryx(Context context) {
        String stoeagePath = null;
        File file = null;
        try {
            file = getExternalFilesRootDir(context);
        } catch (NullPointerException e) {
        }

        if (file != null && file.exists()) {
            stoeagePath = file.getAbsolutePath();
        }
        try {
            if (stoeagePath == null) {
                if (Environment.getExternalStorageDirectory() != null) {
                    stoeagePath = new File(Environment.getExternalStorageDirectory(),
                            "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "files").getAbsolutePath();
                }
            }
            new File(stoeagePath + File.separator).mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stoeagePath;
    }

    /**
     * Returns null on these exceptions so the caller falls back to the built path.
     */
    private static File getExternalFilesRootDir(Context context) {
        try {
            return context.getExternalFilesDir(null);
        } catch (NullPointerException | SecurityException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * 从apk包里面获取第一个以指定前缀开头的条目名字
     *
     * @param filePath
     * @return
     */
    private static String getZipEntryName(String filePath, String prefix) {
        // Opens the APK as a zip and returns the first entry name, in enumeration order, that
        // starts with prefix. It returns null if none matches or reading fails. The zip is closed
        // in finally.
        String zipEntryName = null;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(filePath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                String entryName = zipEntry.getName();
                if (entryName.startsWith(prefix)) {
                    zipEntryName = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != zipfile) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return zipEntryName;


    }

    /**
     * 获取渠道号
     *
     * @param context
     * @return
     */
    public static int getChannelId(Context context) {
        // Example: entry "META-INF/cn_123" splits into ["META-INF/cn", "123"], giving 123. A
        // non-numeric second field leaves the value at -1.
        if (sChannelId > 0) return sChannelId;
        String filename = Env.getZipEntryName(context.getApplicationInfo().sourceDir, "META-INF/cn");
        if (!TextUtils.isEmpty(filename)) {
            String channelStr[] = filename.split("_");
            if (null != channelStr && channelStr.length >= 2) {
                String channelIdString = channelStr[1];
                try {
                    sChannelId = Integer.parseInt(channelIdString);
                } catch (NumberFormatException e) {
                }
            }
        }
        //2. 如果读取渠道号都没有，那么就用从渠道号 从在AndroidManifest.xml中读取
        if (sChannelId < 0) {
            // 从在AndroidManifest.xml中读取
            sChannelId = getChannelIdFromMetaData(context);
        }
        // Reached when the manifest has no integer "channel_id"; the result becomes 0.
        if (sChannelId < 0) {
            //3. 还没有， 那么就渠道号为0
            sChannelId = 0;
        }
        return sChannelId;
    }

    /**
     * 获取子渠道
     *
     * @param context
     * @return
     */
    public static String getChildChannel(Context context) {
        if (!TextUtils.isEmpty(sChildChannel)) return sChildChannel;
        // Example: "META-INF/ccn_7" gives "7"; "META-INF/ccn_a_b" gives "a".
        String filename = Env.getZipEntryName(context.getApplicationInfo().sourceDir, "META-INF/ccn");
        if (!TextUtils.isEmpty(filename)) {
            String channelStr[] = filename.split("_");
            if (null != channelStr && channelStr.length >= 2) {
                sChildChannel = channelStr[1];
            }
        }
        if (TextUtils.isEmpty(sChildChannel)) {
            //无任何子渠道默认为0
            sChildChannel = "0";
        }
        return sChildChannel;
    }

    /**
     * 获取友盟渠道号
     *
     * @param context
     * @return
     */
    public static String getUmengChannel(Context context) {
        if (!TextUtils.isEmpty(sUmengChannel)) return sUmengChannel;
        // The prefix itself contains an underscore, so the value is the third field:
        // "META-INF/umeng_cn_xyz" splits into ["META-INF/umeng", "cn", "xyz"], giving "xyz".
        String filename = Env.getZipEntryName(context.getApplicationInfo().sourceDir, "META-INF/umeng_cn");
        if (!TextUtils.isEmpty(filename)) {
            String channelStr[] = filename.split("_");
            if (null != channelStr && channelStr.length >= 3) {
                sUmengChannel = channelStr[2];
            }
        }
        if (TextUtils.isEmpty(sUmengChannel)) {
            //从AndroidManifest.xml中读取
            sUmengChannel = getUmengChannelFromMetaData(context);
        }
        if (TextUtils.isEmpty(sUmengChannel)) {
            //还没有，默认为0
            sUmengChannel = "0";
        }
        return sUmengChannel;
    }

    /**
     * 从AndroidManifest.xml里面获取友盟渠道
     */
    public static String getUmengChannelFromMetaData(Context context) {
        return getMetaDataString(context, "UMENG_CHANNEL");
    }

    /**
     * 从AndroidManifest.xml里面获取渠道号
     */
    public static int getChannelIdFromMetaData(Context context) {
        return getMetaDataInt(context, "channel_id");
    }

    /**
     * 读取AndroidManifest.xml里面获得字符串型的Meta信息
     */
    private static String getMetaDataString(Context context, String key) {
        // Returns null when there is no PackageManager, no meta-data bundle, no such key, or the
        // package is not found.
        PackageManager pm = context.getPackageManager();
        if (null == pm) return null;
        String value = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                value = appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return value;
    }

    /**
     * 读取AndroidManifest.xml里面获得int型的Meta信息
     *
     * @param context
     * @param key
     * @return
     */
    public static int getMetaDataInt(Context context, String key) {
        // -1 stands for "absent" in all failure paths, including a missing key or a non-int value
        // via getInt's default.
        PackageManager pm = context.getPackageManager();
        if (null == pm) return -1;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return -1;
            }
            return appInfo.metaData.getInt(key, -1);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return -1;
    }

}
