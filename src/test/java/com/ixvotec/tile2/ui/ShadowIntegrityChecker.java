package com.ixvotec.tile2.ui;

import android.app.Activity;

import np.IntegrityChecker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A test's own pass through the app protector's check, so the share screens start in tests. Use
 * with {@code "np"} among the instrumented packages.
 */
@Implements(IntegrityChecker.class)
public class ShadowIntegrityChecker {
    @Implementation
    protected static boolean verify(Activity activity) {
        return true;
    }

    @Implementation
    protected static boolean checkIntegrity(Activity activity) {
        return true;
    }
}
