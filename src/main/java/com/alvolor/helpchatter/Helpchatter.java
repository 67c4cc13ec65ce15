package com.alvolor.helpchatter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The help centre: FAQ screens (HelpchatterActivity, FaqMainActivity) and the conversation with
 * support, which is a mail to R.string.email_address carrying the player's VIP status and
 * purchases. The app calls init once; until then isInit() is false.
 */
public class Helpchatter {
    private static final String TAG = "Helpchatter";

    private static Helpchatter sInstance;

    private Context mContext;
    private String mVipStatus;
    private final List<String> mPurchases = new ArrayList<String>();

    public static synchronized Helpchatter getInstance() {
        if (sInstance == null) {
            sInstance = new Helpchatter();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isInit() {
        return mContext != null;
    }

    Context getContext() {
        return mContext;
    }

    public void debugLog(String message) {
        Log.d(TAG, message);
    }

    public void logError(String message) {
        Log.e(TAG, message);
    }

    /**
     * Shows the FAQ with this id from the loaded list.
     */
    public static void openFaqContent(int faqId) {
        Context context = getInstance().mContext;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HelpchatterActivity.class);
        intent.putExtra(HelpchatterActivity.EXTRA_FAQ_ID, faqId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a mail to support; its body carries the VIP status and the tagged purchases.
     */
    public static void openConversation() {
        Helpchatter helpchatter = getInstance();
        Context context = helpchatter.mContext;
        if (context == null) {
            return;
        }
        StringBuilder body = new StringBuilder("\n\n");
        synchronized (helpchatter) {
            body.append("VIP: ").append(helpchatter.mVipStatus).append('\n');
            for (String purchase : helpchatter.mPurchases) {
                body.append(purchase).append('\n');
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.email_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.help_conversation_subject));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            helpchatter.logError("openConversation: no mail app");
        }
    }

    public static void setVipStatus(String vipStatus) {
        Helpchatter helpchatter = getInstance();
        synchronized (helpchatter) {
            helpchatter.mVipStatus = vipStatus;
        }
    }

    /**
     * Keeps the purchase, with its extra details, for the conversation.
     */
    public static void tagPurchased(String itemName, String itemId, String itemType, String itemPrice,
                                    Map<String, String> details) {
        Helpchatter helpchatter = getInstance();
        synchronized (helpchatter) {
            helpchatter.mPurchases.add("Purchased: " + itemName + " / " + itemId + " / " + itemType
                    + " / " + itemPrice + " " + details);
        }
    }
}
