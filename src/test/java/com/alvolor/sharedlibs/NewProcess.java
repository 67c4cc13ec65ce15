package com.alvolor.sharedlibs;

import com.alvolor.sharedlibs.core.EagerServerTimeHandler;
import com.alvolor.sharedlibs.core.ServerTimeHandler;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalytics;
import com.alvolor.sharedlibs.kaSesionLogs.KaSessionLogs;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.ixvotec.tile2.ui.AppActivity;

import java.lang.reflect.Field;

/**
 * For tests of the parts that AppActivity starts once a process (AppActivity.startServices): the
 * once-a-process flag and the singletons the start fills are cleared, as a new process has them,
 * so the next AppActivity built starts them again in this test's application.
 */
public final class NewProcess {

    public static void begin() throws ReflectiveOperationException {
        set(AppActivity.class, "sServicesStarted", false);
        set(EagerServerTimeHandler.class, "HANDLER", new ServerTimeHandler());
        set(KaSessionLogs.class, "sharedInstance", null);
        set(KaUserConsentManager.class, "sharedInstance", null);
        set(KaAnalytics.class, "sharedInstance", null);
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
