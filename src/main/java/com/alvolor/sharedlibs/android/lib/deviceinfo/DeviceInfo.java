/*
 * Returns the device model name reported by the system build.
 */
package com.alvolor.sharedlibs.android.lib.deviceinfo;

import android.os.Build;

public class DeviceInfo {

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
