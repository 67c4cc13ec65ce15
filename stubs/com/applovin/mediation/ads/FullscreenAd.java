/*
 * Load and show share one ready flag: a successful load sets it, and a show clears it before
 * reporting, so each load allows one show and a second showAd reports a display failure. Hidden
 * comes in a later main-looper task than displayed, after onWatched has run.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for what AppLovin MAX's full-screen ads share (the real SDK is not served here). An ad
 * loads without fetching anything: it fails only when there is no activity or no network
 * connection. Shown, it reports displayed and its revenue (none: no network paid for it), then
 * hidden. Every callback comes later on the main looper.
 */
abstract class FullscreenAd {
    private static final String NETWORK_NAME = "AppLovin";

    private final String mAdUnitId;
    private final MaxAdFormat mFormat;
    Activity mActivity;
    private MaxAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private volatile boolean mReady = false;

    private final MaxAd mAd = new MaxAd() {
        @Override
        public double getRevenue() {
            return 0;
        }

        @Override
        public String getNetworkName() {
            return NETWORK_NAME;
        }

        @Override
        public MaxAdFormat getFormat() {
            return mFormat;
        }

        @Override
        public String getAdUnitId() {
            return mAdUnitId;
        }
    };

    FullscreenAd(String adUnitId, MaxAdFormat format, Activity activity) {
        mAdUnitId = adUnitId;
        mFormat = format;
        mActivity = activity;
    }

    void setAdListener(MaxAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    public boolean isReady() {
        return mReady;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) {
                    mListener.onAdLoadFailed(mAdUnitId, error("No activity to load the ad for"));
                } else if (!isOnline(mActivity)) {
                    mListener.onAdLoadFailed(mAdUnitId, error("No network connection"));
                } else {
                    mReady = true;
                    mListener.onAdLoaded(mAd);
                }
            }
        });
    }

    public void showAd() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReady) {
                    mListener.onAdDisplayFailed(mAd, error("The ad is not ready"));
                    return;
                }
                mReady = false;
                mListener.onAdDisplayed(mAd);
                if (mRevenueListener != null) {
                    mRevenueListener.onAdRevenuePaid(mAd);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onWatched(mAd);
                        mListener.onAdHidden(mAd);
                    }
                });
            }
        });
    }

    /**
     * Runs after the ad was displayed and before it is hidden.
     */
    abstract void onWatched(MaxAd ad);

    private static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static MaxError error(final String message) {
        return new MaxError() {
            @Override
            public String getMessage() {
                return message;
            }
        };
    }
}
