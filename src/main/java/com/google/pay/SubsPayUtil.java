package com.google.pay;

/**
 * The subscription payment helper behind PayAdapter. Subscriptions are run by BillingManager, which
 * lives for the whole process, so there is nothing of its own to release.
 */
public class SubsPayUtil {
    private static final SubsPayUtil sInstance = new SubsPayUtil();

    public static SubsPayUtil getInstance() {
        return sInstance;
    }

    public void destroy() {
    }
}
