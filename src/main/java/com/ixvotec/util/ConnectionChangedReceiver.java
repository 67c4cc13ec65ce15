/*
 * Classifies the device's active connection as unknown, 2G, 3G, wifi or none, and tracks changes
 * to it from connectivity broadcasts. onReceive computes the type with getNetworkState and, for
 * app-type receivers only, hands it to notifyNetWrokChange. That method resizes the shared
 * download buffer and notifies registered listeners when the type differs from the static
 * APP_NETTYPE. initNetType seeds APP_NETTYPE without notifying anyone, so a later broadcast that
 * reports the same type fires no callbacks.
 */
package com.ixvotec.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class ConnectionChangedReceiver extends BroadcastReceiver {
    private final static String TAG = "ConnectionChangedReceiver";

    public final static int  NETWORK_TYPE_UNKNOWN = 0;
    public final static int  NETWORK_TYPE_2G = 1;
    public final static int  NETWORK_TYPE_3G = 2;
    public final static int  NETWORK_TYPE_WIFI = 3;
    public final static int  NETWORK_TYPE_NONE = 4;

    public final static int REGIST_TYPE_APP = 0;
    public final static int REGIST_TYPE_PC_CONN = 1;

    /**
     * Listeners are shared by every receiver instance, and contains() (equals) keeps the same
     * listener from being added twice.
     */
    private static ArrayList<NetworkListener> networkListeners = new ArrayList<NetworkListener>();
    /**
     * Stays at 1024 until a wifi, 2G or 3G result sets it; unknown and none keep whatever size was
     * last set.
     */
    public static int buffer_size = 1024;

    // 当前网络状态
    public static int APP_NETTYPE = ConnectionChangedReceiver.NETWORK_TYPE_NONE;
    private static int SERVICE_NETTYPE = ConnectionChangedReceiver.NETWORK_TYPE_NONE;

    /**
     * Only REGIST_TYPE_APP receivers act on broadcasts. A REGIST_TYPE_PC_CONN receiver computes
     * the type and discards it.
     */
    private int registType = REGIST_TYPE_APP;

    public ConnectionChangedReceiver() {
        super();
        registType = REGIST_TYPE_APP;
    }

    /**
     * Any value other than the two REGIST_TYPE constants leaves the receiver as REGIST_TYPE_APP.
     */
    public ConnectionChangedReceiver(int type) {
        super();
        if (type == REGIST_TYPE_APP || REGIST_TYPE_PC_CONN == type) {
            registType = type;
        }
    }

    public static void registerNetworkListener(NetworkListener listener) {
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public static void unregisterNetworkListener(NetworkListener listener) {
        if (networkListeners.contains(listener)) {
            networkListeners.remove(listener);
        }
    }

    public static void initNetType(Context context) {
        int type = getNetworkState(context.getApplicationContext());
        if (type != APP_NETTYPE) {
            APP_NETTYPE = type;
        }
    }

    /**
     * The buffer is resized on every call, but listeners hear only of a real change. For example,
     * with APP_NETTYPE at 3 (wifi), a 3G result sets buffer_size to 30720, sets APP_NETTYPE to 2
     * and passes 2 to each listener.
     */
    private static void notifyNetWrokChange(int type) {
        switch (type) {
            case NETWORK_TYPE_2G:
                buffer_size = 5 * 1024;// 5kb
                break;
            case NETWORK_TYPE_3G:
                buffer_size = 30 * 1024;// 30kb
                break;
            case NETWORK_TYPE_WIFI:
                buffer_size = 100 * 1024;// 100kb
                break;
            default:
                break;
        }
        if (type != APP_NETTYPE) {
            // 网络状态发生了变化，记录当前networktype并通知监听者
            APP_NETTYPE = type;
            for (NetworkListener listener : networkListeners) {
                listener.NetworkChangeNotify(type);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Failures are logged with their message only, so a bad query never propagates out of the
        // broadcast callback.
        try {
            int type = getNetworkState(context);
            if (registType == REGIST_TYPE_APP) {
                notifyNetWrokChange(type);
            }
        } catch (Exception e) {
            CMLog.error(TAG, e.getMessage());
        }
    }

    public interface NetworkListener {

        public void NetworkChangeNotify(int networkType);
    }

    /**
     * Queries the active network directly instead of reading APP_NETTYPE, and skips the
     * isConnected and wifi-active checks used by getNetworkState. Wifi gives 102400, and any other
     * type gives 5120 or 30720 by subtype. With no active network the previous buffer_size is
     * returned unchanged.
     */
    public static int getDownloadBufferSize(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = conn.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI)
                buffer_size = 100 * 1024;
            else
                buffer_size = (isMobile2G(ni.getSubtype()) ? 5 : 30) * 1024;
        }
        return buffer_size;
    }

    /**
     * A null context gives NETWORK_TYPE_UNKNOWN. An exception is swallowed and returns whatever
     * had been set so far, which is UNKNOWN, or NONE if the wifi-active check threw.
     */
    public static int getNetworkState(Context context) {
        int netType = ConnectionChangedReceiver.NETWORK_TYPE_UNKNOWN;
        if (context == null) {
            return netType;
        }

        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo ni = connMgr.getActiveNetworkInfo();
            if (null != ni && ni.isConnected()) {
                int nType = ni.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    // wifi reported but not active counts as no network
                    netType = ConnectionChangedReceiver.NETWORK_TYPE_NONE;
                    if (NetUtil.isWiFiActive(context))
                        netType = ConnectionChangedReceiver.NETWORK_TYPE_WIFI;
                } else {
                    // Every connected non-wifi type is graded by its subtype, and any subtype not
                    // counted as 2G is reported as 3G.
                    if (isMobile2G(ni.getSubtype())) {
                        netType = ConnectionChangedReceiver.NETWORK_TYPE_2G;
                    } else {
                        netType = ConnectionChangedReceiver.NETWORK_TYPE_3G;
                    }
                }
            } else {
                netType = ConnectionChangedReceiver.NETWORK_TYPE_NONE;
            }

        } catch (Exception ex) {
        }
        return netType;
    }

    /**
     * Only GPRS, EDGE and 1xRTT count as 2G. Every other subtype, including TelephonyManager's
     * unknown subtype, returns false.
     */
    public static boolean isMobile2G(int type) {
        if (type == TelephonyManager.NETWORK_TYPE_GPRS
                || type == TelephonyManager.NETWORK_TYPE_EDGE
                || type == TelephonyManager.NETWORK_TYPE_1xRTT)
            return true;
        return false;
    }
}
