/*
 * Static queries about the running process and device: the current process name, a system property
 * with fallbacks, the Android ID, whether the UI process is running, and SIM readiness.
 * getProcessName tries three sources in turn: /proc/self/cmdline, then ActivityManager's running
 * processes on Lollipop and above, and finally ApplicationInfo.processName. isHasSim uses the
 * static GameApp.mContext rather than a parameter.
 */
package com.ixvotec.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixvotec.tile2.GameApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SystemUtil {

    /**
     * 获取进程名子
     *
     * @param context
     * @return
     */
    public static String getProcessName(Context context) {
        // cmdline is NUL-separated with no newline, so readLine can return the name with trailing
        // NUL characters. trim() strips them because NUL is below space.
        String process = null;
        File file = new File("/proc/self/cmdline");
        if (file.exists() && !file.isDirectory()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String procName = reader.readLine();
                if (!TextUtils.isEmpty(procName)) {
                    process = procName.trim();
                    // Returning here still runs the finally block, which closes the reader.
                    return process;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // 最后直接获取得
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                        .getRunningAppProcesses();
                if (appProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        // The entry is matched by this process's pid.
                        if (appProcess.pid == android.os.Process.myPid()) {
                            process = appProcess.processName;
                            return process.trim();
                        }
                    }
                }
            }
        }
        // 兜底
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.processName;
    }

    /**
     * 读取系统属性，为空时用Build.MODEL代替，仍为空则返回默认值
     *
     * @param name
     * @return
     */
    public static String SP2(String name, String defaultValue) {
        // Example: if the property is empty, Build.MODEL is returned, not the property. Only when
        // both are empty is defaultValue returned.
        String value = SystemProperties.get(name);
        if (TextUtils.isEmpty(value)) {
            value = Build.MODEL;
        }
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }


    /**
     * 获取android id
     *
     * @param ctx
     * @return
     */
    public static String getAndroidID(Context ctx) {
        String androidID = "";
        try {
            // Any exception from the lookup yields "".
            androidID = Settings.System.getString(ctx.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception exception) {
            androidID = "";
        }
        return androidID;
    }

    /**
     * 判断UI进程是否存在。
     *
     * @param context context
     * @return UI进程是否存在。
     */
    public static boolean isUIProcessExist(Context context) {
        // The UI process is taken to be the one whose name equals the package name. Entries with
        // an empty pkgList are skipped before the comparison.
        String pkgName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo app : runningAppProcesses) {
                String[] pkgList = app.pkgList;
                if (pkgList == null || pkgList.length < 1) {
                    // 防止pkgList为空导致的NPE
                    continue;
                }
                if (TextUtils.equals(app.processName, pkgName)) {
                    return true;
                }
            }

        }
        return false;
    }

    public static boolean isHasSim() {
        boolean isHasSim = false;
        try {
            // Only SIM_STATE_READY counts. Absent or locked SIMs, or any exception such as a null
            // context, give false.
            TelephonyManager telephonyManager = ((TelephonyManager) GameApp.mContext.getSystemService(Context.TELEPHONY_SERVICE));
            if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
                isHasSim = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isHasSim;
    }
}
