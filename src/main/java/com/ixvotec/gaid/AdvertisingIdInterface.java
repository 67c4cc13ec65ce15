/*
 * Remote binder interface returning an advertising ID and a limit-ad-tracking flag.
 */
package com.ixvotec.gaid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled(boolean z) throws RemoteException;
}
