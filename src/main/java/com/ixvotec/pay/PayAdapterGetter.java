/*
 * Lazily created singleton that builds and hands out the pay adapter. init must run before
 * getAdapter, which otherwise returns null.
 */
package com.ixvotec.pay;

import android.content.Context;

import com.ixvotec.base.AbsPayAdapter;
import com.ixvotec.base.IPayAdapterGetter;

/**
 * 获取payAdapter的类
 */
public class PayAdapterGetter implements IPayAdapterGetter {

    private static PayAdapterGetter sInstance;
    /**
     * An instance field despite the s prefix; each init call replaces it with a new adapter that
     * has already been initialised.
     */
    private PayAdapter sAdapter;

    public static PayAdapterGetter getInstance() {
        if (sInstance == null) {
            synchronized (PayAdapterGetter.class) {
                // This second check inside the lock keeps a caller that waited on the lock from
                // building another instance.
                if (sInstance == null) {
                    sInstance = new PayAdapterGetter();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(final Context context) {
        sAdapter = new PayAdapter();
        sAdapter.init(context);
    }

    @Override
    public AbsPayAdapter getAdapter() {
        return sAdapter;
    }

}
