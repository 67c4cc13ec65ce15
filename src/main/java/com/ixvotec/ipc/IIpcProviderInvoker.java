package com.ixvotec.ipc;

/**
 * The caller side of an IpcProvider request: its id picks the handler in the service process.
 */
public interface IIpcProviderInvoker {
    int getIpcId();
}
