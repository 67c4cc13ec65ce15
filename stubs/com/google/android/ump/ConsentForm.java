package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform's consent form callbacks (Google's consent SDK is not
 * served here).
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /**
         * formError is null when the form was answered or did not need to be shown.
         */
        void onConsentFormDismissed(FormError formError);
    }
}
