package com.ixvotec.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's store page.
 */
public class MarketUtil {
    private static final String GOOGLE_PLAY_PKG = "com.android.vending";
    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";

    private MarketUtil() {
    }

    /**
     * Opens the package's page in the Play Store app when it is installed and can show it,
     * otherwise the web page in a browser.
     */
    public static void smartGo2GooglePlay(Context context, String pkg) {
        if (PackageUtil.isGPAvailable(context)) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS + pkg));
            market.setPackage(GOOGLE_PLAY_PKG);
            if (Commons.startActivity(context, market)) {
                return;
            }
        }
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_DETAILS + pkg));
        Commons.startActivity(context, web);
    }
}
