/*
 * Sends one error to two sinks: the shared error log and, as an analytics event limited to the
 * Appsee network, the analytics service. Both public methods write to the error log first and then
 * build the event through the same private helper.
 */
package com.alvolor.sharedlibs;

import com.alvolor.sharedlibs.kaAnalytics.KaAnalytics;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;

import java.util.HashMap;
import java.util.Map;

public class KaAppseeAndKaErrorLogHelper {

    private static final String ADDITIONAL_INFO = "info";

    public static void logError(String errorDescription, String additionalInfo){
        KaErrorLog.getSharedInstance().logError(errorDescription, additionalInfo);
        logErrorToAppsee(errorDescription, additionalInfo);
    }

    public static void logExceptionStack(String errorDescription, String additionalInfo,
                                         Exception exception ){
        KaErrorLog.getSharedInstance().logExceptionStack(errorDescription, additionalInfo, exception);
        logErrorToAppsee(errorDescription, additionalInfo);
    }

    /**
     * Builds an event named after the error description, with the additional info as its only
     * metric under the info key, and limits delivery to Appsee; null values are passed on
     * unchanged.
     */
    private static void logErrorToAppsee(String errorDescription, String additionalInfo){
        HashMap<String, Object> originalPayload = new HashMap<>();
        originalPayload.put(ADDITIONAL_INFO, additionalInfo);
        KaEvent kaEvent = new KaEvent();
        kaEvent.evntName = errorDescription;
        kaEvent.setMetricsData(originalPayload);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(kaEvent, KaAnalyticsNetworkType.ANALYTICS_NETWORK_APPSEE);
    }
}
