package com.ixvotec.system;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;

import com.ixvotec.ipc.IpcProvider;
import com.ixvotec.webview.ui.WebViewActivity;

/**
 * Which process this is, from the manifest: the UI process carries the package's name, the
 * service process is the one IpcProvider runs in (it owns the preference files), the web process
 * the one WebViewActivity is declared in. A process may play several roles: a host that runs
 * every component in one process (such as Robolectric) makes it UI and service.
 */
public class RuntimeCheck {
    private static boolean sInited = false;
    private static boolean sIsUIProcess = false;
    private static boolean sIsServiceProcess = false;
    private static boolean sIsWebProcess = false;

    /**
     * Called early and often (content providers are created before the Application), so it works
     * from any context and only the first call does the work.
     */
    public static synchronized void init(Context context) {
        if (sInited || context == null) {
            return;
        }
        // Set first: looking IpcProvider up may create it here, and its onCreate calls init again.
        sInited = true;
        String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Application.getProcessName() : SystemUtil.getProcessName(context);
        if (processName == null) {
            sInited = false;
            return;
        }
        PackageManager pm = context.getPackageManager();
        sIsUIProcess = processName.equals(context.getPackageName());
        try {
            ProviderInfo ipcProvider = pm.getProviderInfo(new ComponentName(context, IpcProvider.class), 0);
            sIsServiceProcess = processName.equals(ipcProvider.processName)
                    || runsHere(context, ipcProvider.authority);
            sIsWebProcess = processName.equals(
                    pm.getActivityInfo(new ComponentName(context, WebViewActivity.class), 0).processName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the provider of this authority is a local object of this process.
     */
    private static boolean runsHere(Context context, String authority) {
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(authority);
        if (client == null) {
            return false;
        }
        try {
            return client.getLocalContentProvider() != null;
        } finally {
            client.release();
        }
    }

    public static boolean IsUIProcess() {
        return sIsUIProcess;
    }

    public static boolean IsServiceProcess() {
        return sIsServiceProcess;
    }

    public static boolean IsWebProcess() {
        return sIsWebProcess;
    }

    /**
     * Only the service process may touch the preference files: anywhere else this throws, and
     * IpcProvider's caller sees an empty reply.
     */
    public static void CheckServiceProcess() {
        if (!sIsServiceProcess) {
            throw new IllegalStateException("not the service process");
        }
    }
}
