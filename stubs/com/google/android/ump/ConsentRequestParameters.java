package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform's consent request parameters (Google's consent SDK is
 * not served here). The app sets none.
 */
public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
