package com.miterix;

import android.content.Context;

import com.alvolor.sharedlibs.utils.TimeUtil;

import java.util.Date;

/**
 * Time helpers of the schema.
 */
final class PhoenixTime {

    private PhoenixTime() {
    }

    /** Nothing to prepare: days are compared in the device's time zone as it is at each call. */
    static void initialize(Context context) {
    }

    static boolean isSameDay(long millisA, long millisB) {
        return TimeUtil.isSameDay(new Date(millisA), new Date(millisB));
    }
}
