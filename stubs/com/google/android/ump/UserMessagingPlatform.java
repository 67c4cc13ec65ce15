package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.chino.znmod4.R;

/**
 * Stand-in for the User Messaging Platform entry point (Google's consent SDK is not served here).
 * Its consent form is a plain dialog that asks once and must be answered: "Consent" or "Do not
 * consent". The forms are shown, and their listeners called, later on the main looper.
 */
public final class UserMessagingPlatform {
    private static ConsentInformation sConsentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (sConsentInformation == null) {
            sConsentInformation = new ConsentInformation(context.getApplicationContext());
        }
        return sConsentInformation;
    }

    /**
     * Shows the consent form when the consent status is REQUIRED; otherwise the listener hears at
     * once that nothing needed showing.
     */
    public static void loadAndShowConsentFormIfRequired(final Activity activity,
                                                        final ConsentForm.OnConsentFormDismissedListener listener) {
        final ConsentInformation information = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (information.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                    showForm(activity, information, listener);
                } else {
                    listener.onConsentFormDismissed(null);
                }
            }
        });
    }

    /**
     * Shows the same form again so the user can change the answer, when the privacy options are
     * REQUIRED; otherwise the listener gets an error.
     */
    public static void showPrivacyOptionsForm(final Activity activity,
                                              final ConsentForm.OnConsentFormDismissedListener listener) {
        final ConsentInformation information = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (information.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    showForm(activity, information, listener);
                } else {
                    listener.onConsentFormDismissed(new FormError("The privacy options form is not required"));
                }
            }
        });
    }

    private static void showForm(Activity activity, final ConsentInformation information,
                                 final ConsentForm.OnConsentFormDismissedListener listener) {
        if (activity.isFinishing()) {
            listener.onConsentFormDismissed(new FormError("The activity is finishing"));
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                information.keepAnswer(which == DialogInterface.BUTTON_POSITIVE);
                listener.onConsentFormDismissed(null);
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ump_form_title)
                .setMessage(R.string.ump_form_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ump_form_consent, answer)
                .setNegativeButton(R.string.ump_form_do_not_consent, answer)
                .show();
    }
}
