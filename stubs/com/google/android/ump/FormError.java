package com.google.android.ump;

/**
 * Stand-in for a User Messaging Platform error (Google's consent SDK is not served here).
 */
public class FormError {
    private final String mMessage;

    FormError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
