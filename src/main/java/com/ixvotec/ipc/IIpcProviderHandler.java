package com.ixvotec.ipc;

import android.content.ContentValues;
import android.content.Context;

/**
 * The service-process side of an IpcProvider request. The returned text is the reply.
 */
public interface IIpcProviderHandler {
    void setContext(Context context);

    String handleRequest(ContentValues args);
}
