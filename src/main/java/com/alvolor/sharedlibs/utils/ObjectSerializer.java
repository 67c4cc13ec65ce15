package com.alvolor.sharedlibs.utils;

import android.content.Context;

/**
 * Stores one object per file in app-private storage and reads it back. KaObjectSerializer is the
 * implementation.
 */
public interface ObjectSerializer {
    boolean serialize(Context context, String filename, Object object);
    Object deserialize(Context context, String filename);
}
