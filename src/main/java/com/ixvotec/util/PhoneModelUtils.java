package com.ixvotec.util;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Facts about the phone's system that change how the app may show things.
 */
public class PhoneModelUtils {

    /**
     * True on MIUI V5, which closes the floating windows of apps by default, so an overlay has to be
     * shown through a Toast there.
     */
    public static boolean isWindowAlterCloseByMIUIV5(Context context) {
        return "V5".equals(SystemProperties.get("ro.miui.ui.version.name"));
    }
}
