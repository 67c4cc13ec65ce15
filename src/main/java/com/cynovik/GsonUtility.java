package com.cynovik;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * The one Gson of the SDK. Numbers read into Object come back as Long when whole and Double
 * otherwise, so logs read back from disk keep their numbers (at_millis stays a Long).
 */
public final class GsonUtility {

    public static final Gson gson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    private GsonUtility() {
    }

    public static String convertToJSONString(Object object) {
        return gson.toJson(object);
    }
}
