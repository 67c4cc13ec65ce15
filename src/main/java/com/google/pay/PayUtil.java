package com.google.pay;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.store.BillingManager;

/**
 * The in-app payment helper behind PayAdapter. Google Play purchases are run by BillingManager, so
 * this hands the in-app set-up on to it.
 */
public class PayUtil {
    private static final PayUtil sInstance = new PayUtil();

    private Application mApplication;

    public static PayUtil getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mApplication = (Application) context.getApplicationContext();
    }

    /**
     * Connects billing and loads the products of the app's three lists.
     */
    public void initInApp() {
        BillingManager.getInstance().initialize(mApplication, AppInfo.consumableStr, AppInfo.nonConsumableStr, AppInfo.subscriptionStr);
    }

    /**
     * Play Billing does not answer through activity results, so no result is this helper's.
     */
    public boolean handResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * BillingManager lives for the whole process; there is nothing to release.
     */
    public void onDestroy() {
    }
}
