/*
 * Names the flight tables, row keys and columns used to read remotely configured values, and
 * forwards each read to NativeUtil. getFlightValue picks the typed native getter from the runtime
 * type of the default value and returns the result as that same type. The package-private
 * constants are reachable only from this package, where DeviceSegmentation uses them.
 */
package com.alvolor.helpers;

import com.ixvotec.util.NativeUtil;

public class FlightHelper {
    // Flight table
    public static class FlightTable {
        public static final String IapConfig = "IapConfig";
        public static final String IapUSDConfig = "IapUSDConfig";
        public static final String PNXLoggingConfig = "PNXLoggingConfig";
        static final String GameConfig = "GameConfig";
        static final String EnableFeatures = "EnableFeatures";
        static final String SLEDDevices = "SLEDDevices";
    }

    // Key of flight value
    public static class FlightKey {
        public static final String EnableIapLogToTenjin = "EnableIapLogToTenjin";
        public static final String EnableIAPAttempt = "EnableIAPAttempt";
        public static final String EnableIAPFail = "EnableIAPFail";
        public static final String EnableIAPSuccess = "EnableIAPSuccess";
        public static final String EnableSubscriptionAttempt = "EnableSubscriptionAttempt";
        public static final String EnableSubscriptionFail = "EnableSubscriptionFail";
        public static final String EnableSubscriptionSuccess = "EnableSubscriptionSuccess";
        public static final String EnableSubscriptionTrialSuccess = "EnableSubscriptionTrialSuccess";
        public static final String EnableOldIAP = "EnableOldIAP";
        static final String LowEndDeviceRam = "LowEndDeviceRam";
        static final String SuperLowEndDeviceRam = "SuperLowEndDeviceRam";
        static final String EnableDeviceSegmentation = "EnableDeviceSegmentation";
    }

    // Column of value
    public static class FlightColumn {
        public static final String value = "value";
        static final String Model = "Model";
        static final String RAMMB = "RAMMB";
    }

    /**
     * Returns a whole table as text. DeviceSegmentation reads the SLEDDevices table this way and
     * parses it as a JSON object of entries.
     */
    public static String getFlightTableData(String tableName) {
        return NativeUtil.getFlightTableData(tableName);
    }

    /**
     * T follows the default value. For example, getFlightValue(GameConfig, LowEndDeviceRam, value,
     * 1600) goes through getFlightValueInt and yields an Integer. A null default, or a default of
     * any other type such as Long, matches no branch and throws IllegalArgumentException.
     */
    public static <T> T getFlightValue(String tableName, String rowName, String columnName, T defaultValue)
    {
        if (defaultValue instanceof Integer) {
            Integer value = (Integer) defaultValue;
            int i = NativeUtil.getFlightValueInt(tableName, rowName, columnName, value);
            // The unchecked cast holds only because T was inferred from an Integer default.
            return (T)Integer.valueOf(i);
        }
        else if (defaultValue instanceof Boolean) {
            Boolean value = (Boolean) defaultValue;
            boolean b = NativeUtil.getFlightValueBool(tableName, rowName, columnName, value);
            return (T)Boolean.valueOf(b);
        }
        else if (defaultValue instanceof String) {
            String value = (String) defaultValue;
            String s = NativeUtil.getFlightValueString(tableName, rowName, columnName, value);
            // String.valueOf turns a null String into the text "null", so this branch never
            // returns null to the caller.
            return (T) String.valueOf(s);
        }

        throw new IllegalArgumentException("Unsupported getFlightValue type");
    }
}
