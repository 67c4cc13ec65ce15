package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdSettings (the SDK is not served here): it keeps the
 * data-processing options the app sets for this process.
 */
public class AdSettings {
    private static volatile String[] sDataProcessingOptions = new String[0];

    public static void setDataProcessingOptions(String[] dataProcessingOptions) {
        sDataProcessingOptions = dataProcessingOptions;
    }
}
