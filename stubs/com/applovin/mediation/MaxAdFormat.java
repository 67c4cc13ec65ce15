package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX ad formats (the real SDK is not served here): the two full-screen
 * formats this app shows, each with its label.
 */
public final class MaxAdFormat {
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String mLabel;

    private MaxAdFormat(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
