package com.ixvotec.util;

/**
 * A key/value store. ServicePreferencesHelper implements it on the service process's files, and
 * over IPC from the other processes.
 */
public interface ISharedPreferences {

    long getLongValue(String key, long defValue);

    boolean getBooleanValue(String key, boolean defValue);

    int getIntValue(String key, int defValue);

    String getStringValue(String key, String defValue);

    float getFloatValue(String key, float defValue);

    void setBooleanValue(String key, boolean value);

    void setLongValue(String key, long value);

    void setIntValue(String key, int value);

    void setStringValue(String key, String value);

    void setFloatValue(String key, float value);
}
