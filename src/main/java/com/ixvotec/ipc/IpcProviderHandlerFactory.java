package com.ixvotec.ipc;

import com.ixvotec.util.preferences.ServicePreferencesHelper;

/**
 * Maps an ipc_id to its handler: 3 is SyncIpcProvider's method call, 4 the preference store. One
 * handler lives per id, so the preference handler's cache lasts. An unknown id gets none.
 */
public class IpcProviderHandlerFactory {
    public static final int IPC_ID_SYNC = 3;
    public static final int IPC_ID_PREFERENCES = 4;

    private static IIpcProviderHandler sSyncHandler;
    private static IIpcProviderHandler sPreferencesHandler;

    public static synchronized IIpcProviderHandler createHandler(int ipcId) {
        switch (ipcId) {
            case IPC_ID_SYNC:
                if (sSyncHandler == null) {
                    sSyncHandler = new SyncIpcProvider.SyncIpcHandler();
                }
                return sSyncHandler;
            case IPC_ID_PREFERENCES:
                if (sPreferencesHandler == null) {
                    sPreferencesHandler = new ServicePreferencesHelper.ServiceIpcHandler();
                }
                return sPreferencesHandler;
            default:
                return null;
        }
    }
}
