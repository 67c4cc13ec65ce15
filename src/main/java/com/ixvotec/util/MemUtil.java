/*
 * Reads memory figures for the device and for this app: available system memory as a formatted
 * size string, the raw first line of /proc/meminfo, and this process's total PSS in kilobytes.
 * Each static method queries the system on its own and none of them share state.
 */
package com.ixvotec.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemUtil {
    /**
     * Fills an ActivityManager.MemoryInfo snapshot and passes its availMem byte count to
     * Formatter.formatFileSize, so callers get a locale-formatted size with a unit rather than a
     * number they can compare.
     */
    public static String getAvailMemory(Context context) {
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
    }

    public static String getTotalMemory(Context context) {
        String path = "/proc/meminfo";
        String firstLine = "unknow";
        try {
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(fr, 8192);
            try {
                // Only this first line is returned, unparsed; the split and loop below just log
                // each whitespace-separated field. An IOException while opening or reading the
                // file gives "unknow" instead.
                firstLine = reader.readLine();
                String[] fields = firstLine.split("\\s+");
                for (String num : fields) {
                    Log.i(firstLine, num + "/t");
                }

            } finally {
                reader.close();
            }
        } catch (IOException e) {
            firstLine = "unknow";
        }
        return firstLine;
    }

    public static void log(String tag, Context context) {
    }

    /**
     * @Description 获取应用总PSS(Proportional Set Size)使用的步骤
     * @param context
     * @return int 总的 Pss 使用量，KB为单位。
     */
    public static int getTotalPssUsed(Context context) {
        int totalPssUsed = 0;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return totalPssUsed;
        }

        int pid = android.os.Process.myPid();

        // Only this process's pid is queried, so the array holds at most one entry; a null or
        // empty reply leaves the 0 default.
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memoryInfo != null && memoryInfo.length >= 1) {
            totalPssUsed = memoryInfo[0].getTotalPss();
        }

        return totalPssUsed;
    }

}
