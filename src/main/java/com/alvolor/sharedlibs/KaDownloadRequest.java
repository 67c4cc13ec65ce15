/*
 * Downloads a URL, stores the body in a temp file, and can then extract it as a zip next to the
 * destination. start issues the HTTP GET and hands a successful body to processData. processData
 * does the file work on a handler thread shared by all instances and reports the outcome through
 * the listener. The listener and the unzip flag must be set before the response arrives, because
 * both are read only when the callbacks run.
 */
package com.alvolor.sharedlibs;

import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.KaHandlerThread;

import java.io.File;

public class KaDownloadRequest {

    private String mUrl;

    private File dest;
    private File temp;
    private boolean willUnzip;

    /**
     * Created by the first request that is constructed and shared by every later one.
     */
    private static KaHandlerThread sThread;
    private KaFileManager mFileManager = new KaFileManager();

    private KaDownloadRequestResultListener mListener;

    /**
     * Null until processData finishes; HTTP failures reported by start never set it.
     */
    private KaDownloadRequestState state;

    public enum KaDownloadRequestState {
        Idle,
        Running,
        DownloadOK,
        DownloadFailed,
        WriteFailed,
        ZipFailed,
    }

    public interface KaDownloadRequestResultListener {
        void onWriteFinished(KaDownloadRequestState state);
        void onFail(final int errorStatusCode, final KaDownloadRequestState state);
    }

    public KaDownloadRequest(String url, File dest, File temp) {
        if(sThread == null){
            sThread = new KaHandlerThread("KaDownloadRequestThread");
        }

        this.mUrl = url;
        this.dest = dest;
        this.temp = temp;
    }

    public void setDownloadRequestListener(KaDownloadRequestResultListener delegate) {
        mListener = delegate;
    }

    public void start() {
        KaHttpRequestLoopJ.get(this.mUrl, false, null, new KaHttpRequestLoopJ.KaHttpRequestByteResponseHandler() {
            @Override
            public void onHttpRequestComplete(boolean success, final int errorStatusCode, byte[] responseByte, Object aUserInfo) {
                if(success) {
                    processData(responseByte);
                } else if(mListener != null) {
                    mListener.onFail(errorStatusCode, KaDownloadRequestState.DownloadFailed);
                }
            }
        });
    }

    private void processData(final byte[] responseData) {
        sThread.doRunnable(new Runnable() {
            @Override
            public void run() {
                // A null or empty body counts as DownloadFailed, but unlike an HTTP error it is
                // reported through onWriteFinished.
                if(responseData != null && responseData.length > 0) {
                    boolean written = mFileManager.write(responseData, temp);
                    if(written) {
                        if(willUnzip) {
                            // Extracts into dest's parent folder rather than into dest itself; the
                            // true flag asks the manager to delete the temp archive once
                            // extraction succeeds.
                            boolean unzipped = ZipArchiveDecompressManager.getSharedInstance().decompress(temp.getAbsolutePath(), dest.getParentFile().getAbsolutePath(), true);
                            if(unzipped) {
                                onWriteDone(KaDownloadRequestState.DownloadOK);
                            } else {
                                onWriteDone(KaDownloadRequestState.ZipFailed);
                            }
                        } else {
                            onWriteDone(KaDownloadRequestState.DownloadOK);
                        }
                    } else {
                        onWriteDone(KaDownloadRequestState.WriteFailed);
                    }
                } else {
                    onWriteDone(KaDownloadRequestState.DownloadFailed);
                }
            }
        });
    }

    public KaDownloadRequestState getState() {
        return state;
    }

    public boolean isWillUnzip() {
        return willUnzip;
    }

    public void setWillUnzip(boolean willUnzip) {
        this.willUnzip = willUnzip;
    }

    /**
     * Runs on the shared handler thread, so the listener is called there.
     */
    private void onWriteDone(KaDownloadRequestState aState) {
        state = aState;

        if(this.mListener != null) {
            this.mListener.onWriteFinished(aState);
        }
    }
}
