package com.alvolor.sharedlibs.crashlogger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alvolor.sharedlibs.KaAppseeAndKaErrorLogHelper;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.ObjectSerializer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class KaCrashLogger implements KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler {
    private static KaCrashLogger sharedInstance = null;

    private class KaCrashLog
    {
        public KaCrashLog()
        {
            this.appVersionName = "";
            this.date = "";
            this.deviceId = "";
            this.deviceModel = "";
            this.errorDescription = "";
            this.logId = 0;
            this.stackTrace = "";
            this.systemName = "";
            this.systemVersion = "";
            this.timeSinceSessionStart = 0;
        }

        public String appVersionName;
        public String date;
        public String deviceId;
        public String deviceModel;
        public String errorDescription;
        public int logId;
        public String stackTrace;
        public String systemName;
        public String systemVersion;
        public long timeSinceSessionStart;

        @Override
        public String toString() {
            String ret = "";
            
            ret = String.format("logId = %d;", logId);
            ret += String.format("\ndate = %s;", date);
            ret += String.format("\nbuildVersion = %s;", appVersionName);
            ret += String.format("\nmodel = %s;", deviceModel);
            ret += String.format("\nsystemName = %s;", systemName);
            ret += String.format("\nsystemVersion = %s;", systemVersion);
            // timeSinceSessionStart is in whole seconds, measured from when this instance was
            // constructed.
            ret += String.format("\ntimeSpent = %s;", Long.toString(timeSinceSessionStart, 10));
            ret += String.format("\nuid = %s;", deviceId);
            ret += String.format("\nreason = %s;", errorDescription);
            ret += String.format("\nstackTrace = \n%s;", stackTrace);
            
            return ret;
        }
    }

    private final static long CRASH_LOGGER_REQUEST_RESEND_DELAY = 10000;
    private static final String CRASH_LOGGER_DEBUG_LOG_TAG = "KaCrashLogger";
    private static final String CRASH_LOGGER_SERVER_URL_STRING = "QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                               NjI5ODM3NUM0QzY2N0Q2OUY3RjAzODQyRjAwOThFNzY3RUIyOTc1NTFEQzM3MkZCRjQ4Q0ZENkZC\n                                                                               NjJEN0E3OUY1RTQ4RENEQkFDNTc3MzcwRUFDQkUzQTkxNUM5RENEQURDOEY3Mg==";
    private static final String CRASH_LOGGER_QUEUED_LOGS_FILENAME = "kaCrashLogQueued.sav";
    private static final String PREFERENCE_FILE_NAME = "com.alvolor.sharedlibs.crashlogger.KaCrashLogger.pref";
    private static final String PREFERENCE_NEXT_LOG_ID_KEY = "NEXT_LOG_ID";

    private final String systemName = "Android";

    private Context context = null;
    private String appPackageName = null;
    private String appVersionName = null;
    private String deviceId = null;
    /**
     * A negative value makes generateLogId return 0 until setContext loads the stored counter.
     */
    private int nextLogId = -10; // In this case this means the initial value hasn't been loaded
    private Handler httpRequestHandler;
    private ObjectSerializer serializer = null;
    private int maxRetryCount = 5;
    private int currentRetryCount = 0;
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = null;
    private String deviceModel = null;
    private SharedPreferences preferences = null;
    private ArrayList<HashMap<String, String>> queuedLogs = new ArrayList<HashMap<String, String>>();
    private long sessionStartTime = 0;
    private String systemVersion = null;
    private HashMap<String, String> latestLog = null;
    int loggedCrashCount = 0;
    int maxLoggedCrashCount = 1;
    private KaCrashLoggerListener mKaCrashLoggerListener;

    public KaCrashLogger(Looper eventLooper) {
        if (eventLooper != null) {
            this.httpRequestHandler = new Handler(eventLooper);
        } else {
            // Handler() needs a Looper on the current thread. A thread without one never loops, so
            // the resends then go to the main looper, and the constructor never throws for it.
            this.httpRequestHandler = (Looper.myLooper() != null) ? new Handler() : new Handler(Looper.getMainLooper());
        }

        this.queuedLogs = new ArrayList<HashMap<String, String>>();
        this.sessionStartTime = System.currentTimeMillis();
        this.systemVersion = Integer.toString(android.os.Build.VERSION.SDK_INT,10); // Base 10
        this.deviceModel = android.os.Build.MODEL;

        // startsWith is case-sensitive. With MANUFACTURER "Acme" and MODEL "X1" the result is
        // "Acme X1"; a MODEL of "Acme X1" is kept as is, but "acme X1" would become "Acme acme
        // X1".
        if (!this.deviceModel.startsWith(android.os.Build.MANUFACTURER)) {
            this.deviceModel = android.os.Build.MANUFACTURER
                    + " " + this.deviceModel;
        }

        // The previous handler is kept so an uncaught exception can still reach it after being
        // logged. Each new instance wraps whatever handler was installed before it.
        this.defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handleUncaughtException(thread, throwable);
            }
        });
    }

    public static KaCrashLogger getSharedInstance() {
        if (KaCrashLogger.sharedInstance == null) {
            KaCrashLogger.sharedInstance = new KaCrashLogger(null);
        }

        return KaCrashLogger.sharedInstance;
    }

    public static void initialize(Looper eventLooper){
        // This has an effect only before the first getSharedInstance() call. After that, the
        // instance already exists and eventLooper is ignored.
        if (KaCrashLogger.sharedInstance == null) {
            KaCrashLogger.sharedInstance = new KaCrashLogger(eventLooper);
        }
    }

    public void setKaCrashLoggerListener(KaCrashLoggerListener kaCrashLoggerListener){
        mKaCrashLoggerListener = kaCrashLoggerListener;
    }

    /**
     * Generates a ready-made stack trace string to a given exception.
     *
     * @param ex the throwable object being handled
     */
    public static String generateExceptionStackTraceString(Throwable ex) {
        Writer stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();
        stackTrace = removeDuplicateStackTraceEntries(stackTrace);

        return stackTrace;
    }

    /**
     * Removes duplicate entries in a given stack trace, leaving the first instance intact.
     *
     * @param stackTrace The original stack trace
     *
     * @return The given stack trace with duplicate entries removed
     */
    private static String removeDuplicateStackTraceEntries(String stackTrace) {
        // printStackTrace separates frames with "\n\t", so each piece is one "at ..." line, a "...
        // n more" line, or the header plus a "Caused by" line. LinkedHashSet keeps the first copy
        // of each in its original order, so a recursion repeating the same frame 100 times leaves
        // one copy.
        Set<String> lines = new LinkedHashSet<String>(Arrays.asList(stackTrace.split("\n\t")));
        StringBuilder sb = new StringBuilder();

        boolean firstLine = true;
        for (String line : lines) {
            if (firstLine) {
                firstLine = false;
            } else {
                sb.append("\n\t");
            }

            sb.append(line);
        }

        return sb.toString();
    }

    /**
     * Sets a context
     * Used for reading/saving log files to its file system.
     *
     * @param context the context to associate with the crash logger.
     */
    public void setContext(Context context) {
        this.context = context;

        // context must not be null, because it is dereferenced at once. Setters called earlier for
        // package name or version name take precedence over PackageInfo, since those fields are
        // filled only while null.
        this.preferences = this.context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        this.nextLogId = this.preferences.getInt(PREFERENCE_NEXT_LOG_ID_KEY, 0);

        if (this.appPackageName == null || this.appVersionName == null) {
            PackageInfo packageInfo = null;

            try {
                packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);

            } catch (PackageManager.NameNotFoundException e) {
                Log.e(CRASH_LOGGER_DEBUG_LOG_TAG, "Name not found exception on context package", e);
            }

            if (this.appPackageName == null) {
                this.appPackageName = (packageInfo != null) ? packageInfo.packageName : "";
            }

            if (this.appVersionName == null) {
                this.appVersionName = (packageInfo != null) ? packageInfo.versionName : "";
            }
        }
        // This runs on every setContext call, but the queue file is deleted only when the stored
        // version code differs from the installed one.
        deletePreviousLogs();
    }

    public HashMap<String, String> getLatestLog() {
        return latestLog;
    }

    private void deletePreviousLogs(){
        if( analyzeVersionCode())
        {
            boolean deleted = context.deleteFile(CRASH_LOGGER_QUEUED_LOGS_FILENAME);
            Log.d(CRASH_LOGGER_DEBUG_LOG_TAG, "Old logs deleted : " + Boolean.toString(deleted) );
        }
    }

    /**
     * Analyzes the version code of the last time the system was run, to determine whether older
     * logs should be deleted.
     * Old logs are deleted when the stored version code is missing or differs from the current one.
     */
    private boolean analyzeVersionCode(){
        boolean deleteOlderLogs = false;
        if( context != null ) {

            String versionKey = "com.kooapp.app.versionkey";
            // -1 marks a missing key. The current code is stored right away, so the deletion
            // happens once per version change. If the package lookup fails, 0 is stored and
            // compared next time.
            int newVersionCode = UserDefaults.getInt(versionKey, -1);
            int currentBuildCode = 0;
            try {
                currentBuildCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if( newVersionCode == -1 || newVersionCode != currentBuildCode) {
                UserDefaults.putInt(versionKey, currentBuildCode);
                UserDefaults.synchronize();
                deleteOlderLogs = true;
            }
        }

        return  deleteOlderLogs;
    }

    /**
     * Sets the application package name
     *
     * @param newAppPackageName the new application package name
     */
    public void setAppPackageName(String newAppPackageName) {
        this.appPackageName = newAppPackageName;
    }

    /**
     * Sets the version name for app
     *
     * @param appVersionName the new application version name
     */
    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /**
     * Sets a device id to associate with the logger
     *
     * @param deviceId the device id to associate with the crash logger.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Gets the next log id to be used. Then sets the current log id to be used.
     *
     * @return the new log id
     */
    private int generateLogId() {
        int logId = 0;

        // The id is 0 until setContext has run. After that, a stored value of 4 yields id 5, and 5
        // is written back. apply() persists asynchronously.
        if (this.preferences != null && this.nextLogId >= 0) {
            this.nextLogId++;
            logId = this.nextLogId;
            this.preferences.edit().putInt(PREFERENCE_NEXT_LOG_ID_KEY, this.nextLogId).apply();
        }

        return logId;
    }

    /**
     * Sets the serializer used to save and load queued logs.
     *
     * @param serializer the new serializer to assign to the crash logger.
     */
    public void setSerializer(ObjectSerializer serializer) {
        this.serializer = serializer;
    }

    /**
     * Adds a crash log to the queue and saves the queue.
     *
     * @param log the crash log to add to the queue.
     */
    private void logCrash(HashMap<String, String> log) {
        // The log is queued and saved before the process exits through the default handler, so it
        // can be sent on a later run. Without a context and serializer, it stays only in memory.
        latestLog = log;

        this.queuedLogs.add(log);

        this.saveLogs();
    }

    private void logCrash(KaCrashLog log)
    {
        HashMap<String, String> hashMapCrashLog = new HashMap<String, String>();

        hashMapCrashLog.put("crashLog", log.toString());

        this.logCrash(hashMapCrashLog);
    }

    /**
     * Convenience method for logging an exception to the crash logger queue.
     * <p>
     * Some data is automatically deduced from the given exception and local data:
     * <ul>
     * <li>[logId] - A unique id associated with the log</li>
     * <li>[date] - The time associated with the crash</li>
     * <li>[reason] - The description of the thrown exception</li>
     * <li>[stackTrace] - The stack trace associated with the thrown exception</li>
     * <li>[buildVersion] - The app's version name</li>
     * <li>[uid] - The device id that is sent to the logger</li>
     * <li>[model] - The device's model</li>
     * <li>[systemName] - The name of the system platform the app is running on</li>
     * <li>[systemVersion] - Current version of android system</li>
     * <li>[timeSpent] - Time, in seconds, since the session started</li>
     * </ul>
     * This is called by the crash logs event handler when an unhandled exception occurs.
     *
     * @param ex the {@link Throwable} to be logged.
     */
    public void logCrash(Throwable ex) {
        KaCrashLog crashLog = new KaCrashLog();

        crashLog.appVersionName = this.appVersionName;
        crashLog.date = this.generateFormattedDate();
        crashLog.deviceId = this.deviceId;
        crashLog.deviceModel = this.deviceModel;
        crashLog.errorDescription = ex.toString();
        crashLog.logId = this.generateLogId();
        crashLog.stackTrace = KaCrashLogger.generateExceptionStackTraceString(ex);
        crashLog.systemName = this.systemName;
        crashLog.systemVersion = this.systemVersion;
        crashLog.timeSinceSessionStart = this.calculateSecondsSinceSessionStart();

        this.logCrash(crashLog);
    }

    /**
     * Sends all logs currently in the queue to the server.
     */
    public void sendQueuedLogs() {
        this.loadLogs();

        if (this.queuedLogs.size() > 0) {
            Log.i(CRASH_LOGGER_DEBUG_LOG_TAG, String.format("Sending %d crash logs" + " to the server...", this.queuedLogs.size()));

            for (HashMap<String, String> queuedLog : this.queuedLogs) {
                this.sendLog(queuedLog);
            }

        } else {
            Log.i(CRASH_LOGGER_DEBUG_LOG_TAG, "No crash logs" + " to send.");
        }
    }

    /**
     * Sends a log to the server.
     * <p>
     * If the server returns an error, the same log will be sent again after
     * a delay of {@link #CRASH_LOGGER_REQUEST_RESEND_DELAY} milliseconds.
     *
     * @param logData the log data to send.
     */
    public void sendLog(HashMap<String, String> logData) {
        // "crashLog" is the only key written by logCrash(KaCrashLog), so queued entries carry all
        // their data under it.
        String crashLogData = logData.get("crashLog");

        String requestUrl = CRASH_LOGGER_SERVER_URL_STRING;

        HashMap<String, String> parameters = new HashMap<String, String>();

        parameters.put("appName", this.appPackageName);
        parameters.put("crashLog", crashLogData);
        parameters.put("version", this.appVersionName);

        // logData travels as the request's userInfo and comes back in onHttpRequestComplete.
        KaHttpRequestLoopJ.post(requestUrl, true, parameters, logData, this);
    }

    /**
     * Delays a resend of a given log and schedules it to be resent.
     * <p>
     * This method is used as a fallback when the server returns an error so that the log can be sent
     * again at a later time, up to the maximum retry count.
     *
     * @param logData the log o be resent.
     * @param delay   the duration until the log is scheduled to be resent.
     */
    public void sendLogAfterDelay(final HashMap<String, String> logData, long delay) {
        // One counter covers every log, and nothing in this class lowers it. After maxRetryCount
        // resends in total, no further resend is scheduled for any log.
        if (this.currentRetryCount >= this.maxRetryCount) {
            Log.e(CRASH_LOGGER_DEBUG_LOG_TAG, "Max retry count");
            return;
        }

        this.currentRetryCount++;

        Runnable sendLogRunnable = new Runnable() {
            @Override
            public void run() {
                KaCrashLogger.this.sendLog(logData);
            }
        };

        // The resend runs on the looper given to the constructor, or on the constructing thread's
        // looper (the main looper when that thread has none).
        this.httpRequestHandler.postDelayed(sendLogRunnable, delay);
    }

    /**
     * Calculates the elapsed time between now and the time the logger was started.
     *
     * @return the whole number of seconds between session start and current time.
     */
    private long calculateSecondsSinceSessionStart() {
        // Integer division truncates, so 12,999 ms gives 12 seconds.
        return (System.currentTimeMillis() - this.sessionStartTime) / 1000;
    }

    /**
     * Generates a formatted date string to represent now time.
     *
     * @return the named time description of now
     */
    private String generateFormattedDate() {
        // Locale.US keeps ASCII digits whatever the device locale. Z gives a numeric offset such
        // as +0000.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        Date now = new Date();

        return dateFormat.format(now);
    }

    /**
     * Deals with a request that successfully returned a server response.
     * <p>
     * If the error code of the response is success, the data is deleted from the queue, otherwise
     * the request will be scheduled to be resent after a delay.
     *
     * @param logData the log data to send.
     * @param content the server response.
     */
    @SuppressWarnings("unchecked")
    private void handleRequestSuccess(HashMap logData, String content) {
        KaServerUtils.KaPlatformErrorCode errorCode = KaServerUtils.getErrorCode(content);

        if (errorCode == KaServerUtils.KaPlatformErrorCode.NoError) {
            Log.d(CRASH_LOGGER_DEBUG_LOG_TAG, "Crash log submitted.");
            // Removal uses HashMap equality on contents and drops the first equal entry. Each
            // entry's text carries its own logId and date, so equal entries are unlikely.
            this.queuedLogs.remove(logData);
            this.saveLogs();

        } else {
            Log.w(CRASH_LOGGER_DEBUG_LOG_TAG, String.format("Crash log sending failed. Server error: %s.", content));
            // A server-reported error counts toward the same retry limit as an HTTP failure.
            this.sendLogAfterDelay(logData, CRASH_LOGGER_REQUEST_RESEND_DELAY);
        }
    }

    /**
     * Deals with a request that did not return a 200 response.
     * <p>
     * The request will be scheduled to be resent after a delay.
     *
     * @param responseCode the http response code
     * @param logData      the log data to send.
     */
    @SuppressWarnings("unchecked")
    private void handleRequestFailure(int responseCode, HashMap logData) {
        Log.e(CRASH_LOGGER_DEBUG_LOG_TAG,
                String.format("Crash log sending failed. Request error: %d.", responseCode));

        this.sendLogAfterDelay(logData, CRASH_LOGGER_REQUEST_RESEND_DELAY);
    }

    /**
     * Handles a thrown exception that didn't get caught somewhere along the thread/callstack.
     * <p>
     * Notifies the listener, then logs the crash and passes it on to the default handler
     * while the logged crash count is below the maximum.
     * @param thread the thread where the exception occurred.
     * @param throwable the thrown exception.
     */
    private void handleUncaughtException(Thread thread, Throwable throwable) {
        if (mKaCrashLoggerListener != null){
            mKaCrashLoggerListener.appHasCrashed();
        }

        // The count is raised before logging. With maxLoggedCrashCount at 1, only the first
        // uncaught exception in the process is logged and handed to the previous handler.
        if( shouldLog() ) {
            loggedCrashCount++;
            this.logCrash(throwable);
            defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    private boolean shouldLog(){
        return loggedCrashCount<maxLoggedCrashCount;
    }

    @SuppressWarnings("unchecked")
    private void loadLogs() {
        if (this.context == null) {
            Log.e(CRASH_LOGGER_DEBUG_LOG_TAG, "Unable to load crash log data; " +
                    "context not set.");
            return;
        }

        if (this.serializer == null) {
            Log.e(CRASH_LOGGER_DEBUG_LOG_TAG, "Unable to load crash log data; " +
                    "serializer not set.");
            return;
        }

        Object fileContent = this.serializer.deserialize(this.context, CRASH_LOGGER_QUEUED_LOGS_FILENAME);

        // The in-memory queue is replaced only when the file holds a non-empty list whose first
        // element is a HashMap. Otherwise, logs already queued in memory are kept as they are.
        if (fileContent != null && fileContent instanceof ArrayList) {
            ArrayList fileContentArray = (ArrayList) fileContent;

            if (fileContentArray.size() > 0 && fileContentArray.get(0) instanceof HashMap) {
                this.queuedLogs = (ArrayList<HashMap<String, String>>) fileContentArray;
                // latestLog follows the last entry read from the file, just as logCrash sets it to
                // the entry just queued.
                latestLog = this.queuedLogs.get(this.queuedLogs.size() - 1);//take the latest log
            }
        }
    }

    private void saveLogs() {
        if (this.context == null) {
            Log.e(CRASH_LOGGER_DEBUG_LOG_TAG, "Unable to save crash log data; " +
                    "context not set.");
            return;
        }

        if (this.serializer == null) {
            Log.e(CRASH_LOGGER_DEBUG_LOG_TAG, "Unable to save crash log data; " +
                    "serializer not set.");
            return;
        }

        this.serializer.serialize(this.context, CRASH_LOGGER_QUEUED_LOGS_FILENAME, this.queuedLogs);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onHttpRequestComplete(boolean success, int responseCode, String content, Object userInfo) {
        // userInfo is the same map passed to post() in sendLog, so the callback knows which queued
        // entry it answers for.
        HashMap logData = (HashMap) userInfo;

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                // Only a 200 response has its body checked for a server error code; every other
                // code goes down the resend path.
                this.handleRequestSuccess(logData, content);
                break;

            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
            case HttpURLConnection.HTTP_RESET:
            case HttpURLConnection.HTTP_PARTIAL:
                // There is no break here, so these 2xx codes are reported and then fall through to
                // the failure path, which schedules a resend like any error.
                KaAppseeAndKaErrorLogHelper.logError("CrashLogger", "response code:" + responseCode);

            default:
                this.handleRequestFailure(responseCode, logData);
                break;
        }
    }

    public interface KaCrashLoggerListener {
        public void appHasCrashed();
    }

}
