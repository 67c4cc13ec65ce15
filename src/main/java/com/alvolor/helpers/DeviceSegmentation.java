/*
 * Sorts the device into Normal, LowEnd or SuperLowEnd using total RAM, an OpenGL ES version check
 * and flight settings read through FlightHelper, and caches the result in static fields for the
 * rest of the process. isLowEndDevice adds a feature switch on top of getDeviceType, while
 * getDeviceTypeString reports the tier even when that switch is off.
 */
package com.alvolor.helpers;

import android.os.Build;
import android.util.Log;

import com.ixvotec.tile2.GameApp;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DeviceSegmentation
{
    private final static String TAG = "DeviceSegmentation";

    public enum DeviceType {
        Normal,
        LowEnd,
        SuperLowEnd
    }

    /**
     * Once true, getDeviceType returns cachedDeviceType without reading RAM or flights again.
     */
    private static boolean isCached = false;
    private static DeviceType cachedDeviceType = DeviceType.Normal;
    private static Map<String, Integer> lEDDeviceMap = new HashMap<>();

    /**
     * Returns false when the EnableDeviceSegmentation flight is off or absent (default false), and
     * does so without classifying the device.
     */
    public static boolean isLowEndDevice()
    {
        boolean isEnabled  = FlightHelper.getFlightValue(FlightHelper.FlightTable.EnableFeatures, FlightHelper.FlightKey.EnableDeviceSegmentation, FlightHelper.FlightColumn.value, false );
        if (!isEnabled) {
            return false;
        }

        DeviceType deviceType = getDeviceType();
        return deviceType == DeviceType.LowEnd || deviceType == DeviceType.SuperLowEnd;
    }

    public static String getDeviceTypeString()
    {
        String type = "";
        switch (getDeviceType()) {
            case Normal:
                type = "Normal";
                break;
            case LowEnd:
                type = "LowEnd";
                break;
            case SuperLowEnd:
                type = "SuperLowEnd";
                break;
        }

        return type;
    }

    private static DeviceType getDeviceType()
    {
        if (isCached) {
            return cachedDeviceType;
        }

        if (!OpenGLESHelper.isInit) {
            OpenGLESHelper.initialize();
        }

        long totalRam = RamHelper.getTotalRAM(GameApp.mContext);
        long bytesPerMB = 1024 * 1024;
        long totalRamMB = totalRam / bytesPerMB;
        Log.d(TAG, "total RAM: " + totalRamMB);

        // Defaults of 1600 and 1100 MB apply when these flights are absent. With them, 2048 MB
        // gives Normal and exactly 1600 MB gives LowEnd, since the test is strictly greater. 1500
        // MB gives LowEnd and 1024 MB gives SuperLowEnd.
        int lowEndDeviceRamFlight = FlightHelper.getFlightValue(FlightHelper.FlightTable.GameConfig, FlightHelper.FlightKey.LowEndDeviceRam, FlightHelper.FlightColumn.value, 1600 );
        int superLowEndDeviceRamFlight = FlightHelper.getFlightValue(FlightHelper.FlightTable.GameConfig, FlightHelper.FlightKey.SuperLowEndDeviceRam, FlightHelper.FlightColumn.value, 1100 );

        // Parse SLED list from flight
        parseFlightJson();

        // Determine device type
        DeviceType newDeviceType;
        // A low OpenGL ES version forces LowEnd before RAM is looked at, so such a device ends up
        // LowEnd whatever its RAM.
        if (OpenGLESHelper.IsOpenGLESVersionLow()) {
            newDeviceType = DeviceType.LowEnd;
        } else if (totalRamMB > lowEndDeviceRamFlight) {
            newDeviceType = DeviceType.Normal;
        } else if (totalRamMB > superLowEndDeviceRamFlight) {
            newDeviceType = DeviceType.LowEnd;
        } else {
            newDeviceType = DeviceType.SuperLowEnd;
        }
        
        // Override to LowEnd for device listed in flight
        if (lEDDeviceMap.containsKey(Build.MODEL) && totalRamMB <= lEDDeviceMap.get(Build.MODEL)) {
            // The listed-model override works in both directions. A model listed with 3072 MB on a
            // 2048 MB device becomes LowEnd rather than Normal, and a model listed with 1100 MB on
            // a 1024 MB device becomes LowEnd rather than SuperLowEnd.
            cachedDeviceType = DeviceType.LowEnd;
        } else {
            cachedDeviceType = newDeviceType;
        }

        isCached = true;
        Log.d(TAG, "getDeviceType: " + cachedDeviceType);
        return cachedDeviceType;
    }

    private static void parseFlightJson() {
        String flightJsonStr = FlightHelper.getFlightTableData(FlightHelper.FlightTable.SLEDDevices);
        Exception exception = null;
        int errorCode = 0;
        // An absent table, an empty one or the literal text "null" is skipped, and the map is left
        // unchanged.
        if (flightJsonStr != null && !flightJsonStr.isEmpty() && !flightJsonStr.equals("null")) {
            try {
                JSONObject jObject = new JSONObject(flightJsonStr);
                Iterator<?> keys = jObject.keys();

                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    if (jObject.has(key)) {
                        // Error code tells which step of the current entry failed
                        errorCode = 0;
                        // The logged errorCode is 0 if the text or this entry is not a JSON
                        // object, 1 if its model is missing or not a string, and 2 if its RAM
                        // value is not an int. The first failure stops parsing, and entries added
                        // before it stay in the map.
                        JSONObject jsonObject = jObject.getJSONObject(key);
                        errorCode++;
                        String model = jsonObject.getString(FlightHelper.FlightColumn.Model);
                        errorCode++;
                        int totalRamMB = jsonObject.getInt(FlightHelper.FlightColumn.RAMMB);
                        errorCode++;
                        lEDDeviceMap.put(model, totalRamMB);
                    }
                }
            } catch (Exception e) {
                exception = e;
            }

            if (exception != null) {
                KaErrorLog.getSharedInstance().logError("Parse SLED device list error: " + errorCode, exception.getMessage());
            }
        }
    }
}
