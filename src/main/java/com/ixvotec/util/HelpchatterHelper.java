/*
 * Pushes VIP status and purchase tags to the Helpchatter library. updateStatus forwards a status
 * only when it differs from the last one sent, and keeps that last one in previousUpdatedStatus,
 * static state shared for the whole process. The private tagPurchased stamps the purchase with the
 * current local time and logs it. It then calls updateVipStatus and forwards the item details and
 * the timestamp map to Helpchatter.tagPurchased.
 */
package com.ixvotec.util;

import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.sharedlibs.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HelpchatterHelper {

    /**
     * Last status sent; it is null until the first push, so the first call always goes through.
     */
    private static String previousUpdatedStatus = null;
    private static boolean mIsEligibleAsVipInHelpChatter = false;

    public static void updateVipStatus() {
    }

    private static void updateStatus(String vipStatus) {
        // Only push the status when it changed since the last update
        if (previousUpdatedStatus != null && previousUpdatedStatus.equals(vipStatus)) {
            return;
        }
        Helpchatter.setVipStatus(vipStatus);
        // Recorded only after setVipStatus returns, so a call that throws leaves the old value in
        // place and a retry is not skipped.
        previousUpdatedStatus = vipStatus;
    }

    public static void tagPreviousPurchasesIfNeeded() {
	}

    public static void tagPurchased(String productId) {
    }

    public static void tagPurchased(String productId, boolean isEligibleAsVipInHelpChatter) {
    }

    private static void tagPurchased(String itemName, String itemId, String itemType, String itemPrice) {
        // The extra map holds a single entry, the purchase time as a local-time string in the
        // pattern below.
        Map<String, String> productMap = new HashMap<String, String>();
        Date datePurchased = new Date();
        SimpleDateFormat datePurchasedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        productMap.put("datePurchased", datePurchasedFormat.format(datePurchased));
        // The log prints the Date's default toString, not the formatted string sent in the map.
        Log.d("HelpChatter", String.format("Tagged: itemName: %s / itemId: %s / itemType: %s / itemPrice: %s / datePurchased: %s", itemName, itemId, itemType, itemPrice, datePurchased));
        // The status refresh runs before the tag is forwarded.
        updateVipStatus();
        Helpchatter.tagPurchased(itemName, itemId, itemType, itemPrice, productMap);
    }


}
