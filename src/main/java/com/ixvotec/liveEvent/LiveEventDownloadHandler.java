/*
 * Downloads a zip for a named live event into its own folder under the file manager's internal
 * root. It reports the download as Running while it is in flight and Idle once it succeeds or
 * fails, and it tells native code about each success. init must run before any download or
 * listing, because those calls use mContext and mFileManager from it. init also keeps the app's
 * version name in a private preferences file and calls resetCounters when that name changes.
 * hasFilesDownloaded and getDownloadedFiles read back the contents of an event's folder.
 */
package com.ixvotec.liveEvent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixvotec.util.NativeUtil;
import com.alvolor.sharedlibs.KaDownloadRequest;
import com.alvolor.sharedlibs.KaFileManager;
import com.alvolor.sharedlibs.utils.KaObjectSerializer;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.ObjectSerializer;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class LiveEventDownloadHandler {
    /**
     * The instance is created on first use with no locking.
     */
    private static LiveEventDownloadHandler sharedInstance;
    private static final String TAG = "LiveEventDownloadHandler";

    public static final String LIVE_EVENT_DOWNLOAD_SUCCEEDED = "com.ixvotec.liveEvent.EVENT_DOWNLOAD_SUCCEEDED";
    public static final String LIVE_EVENT_DOWNLOAD_FAILED = "com.ixvotec.liveEvent.EVENT_DOWNLOAD_FAILED";

    private static final String PREFERENCE_APP_VERSION_NAME_KEY = "CURRENT_VERSION_NAME";
    private static final String PREFERENCE_FILE_NAME = "com.ixvotec.liveEvent.LiveEventDownloadHandler.pref";

    private Context mContext;
    private KaFileManager mFileManager;
    private SharedPreferences mPreferences;
    /**
     * Holds failure counts keyed by URL, in memory, and incrementDownloadFailureCountForUrl
     * updates them.
     */
    private HashMap<String, Integer> mUrlCounts = new HashMap<String, Integer>();
    private ObjectSerializer mSerializer = null;
    private int mServerErrorCount = 0;
    private int mFailInterval;
    public enum LiveEventDownloadHandlerStatus { Idle, Running }
    private LiveEventDownloadHandlerStatus mStatus = LiveEventDownloadHandlerStatus.Idle;

    public static LiveEventDownloadHandler getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new LiveEventDownloadHandler();
        }
        return sharedInstance;
    }

    public void init(Context context) {
        this.mContext = context;
        this.mFileManager = new KaFileManager();
        this.mSerializer = KaObjectSerializer.getSharedInstance();
        // The preferences are opened before the version check below, which reads and writes them.
        this.mPreferences = mContext.getSharedPreferences(
                PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        this.loadURLCounts();

        PackageInfo pInfo = null;
        try {
            // API 33 and later use the PackageInfoFlags overload, and older releases use int
            // flags. If the package lookup fails, pInfo stays null and the version check is
            // skipped.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.PackageInfoFlags.of(0L));
            } else
            {
                pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        if(pInfo != null) {
            // The first run only records the version name. Counters are reset only when a recorded
            // name differs from the current one.
            if (versionNameDidChange(mPreferences, pInfo.versionName))
            {
                resetCounters();
            }
        }
    }

    public LiveEventDownloadHandlerStatus getLiveEventDownloadHandlerStatus(){
        return mStatus;
    }

    public void downloadLiveEventFile(String liveEventUrl, String liveEventName){
        Log.d(TAG, "Starting download:" + liveEventUrl);
        // An empty URL returns before the status changes, so the handler stays Idle.
        if("".equals(liveEventUrl)) return;
        String rootDir = this.mFileManager.getInternalRootDir(this.mContext);

        // For the event "summer", the files are <root>/summer/liveEvent.zip with the temporary
        // file summer/liveEventTmp.zip beside it.
        final File outputFile = new File(rootDir + File.separator + liveEventName + File.separator  + "liveEvent.zip");
        final File outputTmpFile = new File(rootDir + File.separator + liveEventName + File.separator  + "liveEventTmp.zip");
        Log.d(TAG, "File Path: " + rootDir + File.separator + liveEventName + File.separator);

        KaDownloadRequest request = new KaDownloadRequest(liveEventUrl, outputFile, outputTmpFile);
        request.setWillUnzip(true);

        // Set before start() so that callers polling the status see the download as in flight. It
        // returns to Idle when the download succeeds or fails.
        mStatus = LiveEventDownloadHandlerStatus.Running;

        // These copies are final so that the anonymous listener can capture them.
        final String url = liveEventUrl;
        final String event_name = liveEventName;

        request.setDownloadRequestListener(new KaDownloadRequest.KaDownloadRequestResultListener(){
            public void onWriteFinished(KaDownloadRequest.KaDownloadRequestState state) {
                // A file has been written
                if (state == KaDownloadRequest.KaDownloadRequestState.DownloadOK) {
                    mStatus = LiveEventDownloadHandlerStatus.Idle;
                    Log.d(TAG, "Download request Success:" +  url);
                    NativeUtil.onDownloadLEAssetSuccess(event_name);
                } else {
                    // Treat the write error as a normal download failure
                    handleDownloadFailure(HttpURLConnection.HTTP_OK, state, url, event_name, mFailInterval);
                }
            }

            public void onFail(int statusCode, KaDownloadRequest.KaDownloadRequestState state) {
                handleDownloadFailure(statusCode, state, url, event_name, mFailInterval);
            }
        });
        // The listener is set before start(), so the request's outcome is delivered to it.
        request.start();
    }

    /**
     * The method only resets the status to Idle and logs the state and event name.
     */
    private void handleDownloadFailure(final int statusCode, KaDownloadRequest.KaDownloadRequestState state, final String url, final String event_name, int failInterval) {
        mStatus = LiveEventDownloadHandlerStatus.Idle;
        Log.e(TAG, "Download request fail:" + state + ", event_name:" + event_name);
    }

    private void loadURLCounts() {

    }

    private void resetCounters() {

    }

    /**
     * A URL with no entry starts at 0, so its first failure returns 1. Each call persists the map
     * through saveUrlCounts.
     */
    private Integer incrementDownloadFailureCountForUrl(String url) {
        Integer count = this.mUrlCounts.get(url);
        if (count == null) {
            count = new Integer(0);
        }
        count = count + 1;
        this.mUrlCounts.put(url, count);

        this.saveUrlCounts();
        return count;
    }

    private void saveUrlCounts() {

    }

    /**
     * With no context it reports a change. An empty stored name is replaced by the current one and
     * reported as no change. For a stored "1.2" and a current "1.3", it writes "1.3" and returns
     * true. apply() saves the value asynchronously.
     */
    private boolean versionNameDidChange(SharedPreferences preferences, String versionName)
    {
        if (mContext == null)
        {
            return true;
        }

        String prevVersionName = "";
        prevVersionName = preferences.getString(PREFERENCE_APP_VERSION_NAME_KEY, prevVersionName);
        if (prevVersionName.equals(""))
        {
            // set the current version name and return false
            preferences.edit().putString(PREFERENCE_APP_VERSION_NAME_KEY, versionName).apply();
            return false;
        }

        if (versionName.equals(prevVersionName))
        {
            return false;
        }

        // Version name changed, save the value and return true
        preferences.edit().putString(PREFERENCE_APP_VERSION_NAME_KEY, versionName).apply();
        return true;
    }

    public boolean hasFilesDownloaded(String event_name) {
        File[] downloadedFiles = this.getDownloadedFiles(event_name);
        // A missing folder gives null and an empty folder gives length 0, and both count as
        // nothing downloaded.
        if (downloadedFiles == null) {
            return false;
        }

        return downloadedFiles.length > 0;
    }

    public File[] getDownloadedFiles(String event_name) {
        String rootDir = this.mFileManager.getInternalRootDir(this.mContext);
        File downloadFolder = new File(rootDir + File.separator, event_name);
        // listFiles returns null when the folder does not exist or is not a directory, and that
        // null is passed on to the caller.
        File[] files = downloadFolder.listFiles();
        if (files == null) {
            return null;
        }

        return files;
    }

}
