/*
 * Stand-in for the Tenjin attribution SDK, which can't be had here. It sends nothing anywhere: one
 * instance per API key keeps every call it is given, in order (method name and arguments), so a
 * run (logcat, tag "TenjinSDK") or a test can read them.
 */
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TenjinSDK {
    private static final String TAG = "TenjinSDK";

    private static final HashMap<String, TenjinSDK> sInstances = new HashMap<>();

    public enum AppStoreType {
        googleplay
    }

    /** One call kept by the stand-in. */
    public static final class Call {
        public final String method;
        public final List<Object> args;

        Call(String method, Object... args) {
            this.method = method;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return method + args;
        }
    }

    private final List<Call> mCalls = new ArrayList<>();

    private TenjinSDK() {
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        TenjinSDK instance = sInstances.get(apiKey);
        if (instance == null) {
            instance = new TenjinSDK();
            sInstances.put(apiKey, instance);
        }
        return instance;
    }

    public void setAppStore(AppStoreType appStore) {
        keep(new Call("setAppStore", appStore));
    }

    public void connect() {
        keep(new Call("connect"));
    }

    public void optIn() {
        keep(new Call("optIn"));
    }

    public void optOut() {
        keep(new Call("optOut"));
    }

    public void optInOutUsingCMP() {
        keep(new Call("optInOutUsingCMP"));
    }

    public void eventWithName(String name) {
        keep(new Call("eventWithName", name));
    }

    public void transaction(String productId, String currencyCode, int quantity, double unitPrice,
                            String purchaseData, String dataSignature) {
        keep(new Call("transaction", productId, currencyCode, quantity, unitPrice, purchaseData, dataSignature));
    }

    public void eventAdImpressionAppLovin(MaxAd ad) {
        keep(new Call("eventAdImpressionAppLovin", ad));
    }

    /** The calls kept so far, oldest first. */
    public synchronized List<Call> getCalls() {
        return new ArrayList<>(mCalls);
    }

    private synchronized void keep(Call call) {
        mCalls.add(call);
        Log.d(TAG, call.toString());
    }
}
