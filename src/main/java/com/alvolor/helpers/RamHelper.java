package com.alvolor.helpers;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's total RAM.
 */
public class RamHelper {
    /**
     * Total RAM in bytes, as the system reports it.
     */
    public static long getTotalRAM(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }
}
