/*
 * Base for IPC handlers that keeps the context given by setContext; getContext returns null before
 * that call.
 */
package com.ixvotec.ipc;

import android.content.Context;

public abstract class AbsIpcProviderHandler implements IIpcProviderHandler {
    private Context mContext;

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
