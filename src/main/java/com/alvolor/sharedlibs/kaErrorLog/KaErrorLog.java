package com.alvolor.sharedlibs.kaErrorLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Process;

import com.ixvotec.tile2.GameApp;
import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.ObjectSerializer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Queues error logs, persists them and sends them to the error log server.
 * <br><br>
 * See {@link #logErrorWithObject(String, String, KaErrorLogObject)} and
 * {@link KaErrorLogObject}.
 */
public class KaErrorLog implements KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler
{
	public static final String TAG = "KaErrorLog";
	private static final String ERROR_LOGGER_QUEUED_LOGS_FILENAME = "kaErrorQueued.sav";
	public static final String FILENAME = "kaErrorCached.sav";
    public static final String ERROR_LINK = "QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                            "                                                                               NjI5ODM3NUM0QzY2N0Q2OUY3RjAzODQyRjAwOThFNzY3RUIyOTc1MEZDQkNBMzVBNzYxRUUxNjQy\n" +
                                            "                                                                               RTIxMjY0NEI1RkNFN0VEQkFDNTc3MzcwRUFDQkUzQTkxNUM5RENEQURDOEY3Mg==";
	public static final long REQUEST_TIMEOUT = 10000;
	
	public boolean isDebug = false;
	
	private static KaErrorLog sharedInstance = null;
	
	private static final String PREFERENCE_APP_VERSION_NAME_KEY = "kaErrorVersion";
	private static final String PREFERENCE_FILENAME = "com.alvolor.pref";
	
	public static KaErrorLog getSharedInstance()
	{
		// The instance is created lazily on first call, and the same instance is returned
		// afterwards.
		if( sharedInstance == null )
		{
			sharedInstance = new KaErrorLog();
		}
		
		return sharedInstance;
	}
	
	private String appVersionName = null;
	
	private String appPackageName = null;
	
	// Serializer used to persist the cached and queued logs.
	private ObjectSerializer serializer = null;
	
	private Context context = null;
	
	protected Handler saveHandler;
	protected Handler httpRequestHandler;
	
	protected boolean didLoadLogs = false;
	protected boolean isSaving = false;
	protected boolean isSavingQueued = false;
	
	/**
	 * Error logs which have been submitted and SUCCESSFULLY
	 * received an 'okay' from the server.
	 * <br><br>
	 * This needs to be a list of HashMaps in order for Java
	 * serialization to work.  We rely on this class because
	 * ArrayList is serializable so long as we pass in
	 * Serializable objects.
	 */
	protected ArrayList<HashMap<String, String>> cachedLogs = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Similar to cachedLogs, just for logs that have yet to be sent out
	 * or which have yet to be confirmed by the server.  Entries should
	 * be removed as soon as the server sends back an "okay" to being
	 * received correctly.
	 * <br><br>
	 * This needs to be a list of HashMaps in order for Java
	 * serialization to work.
	 */
	protected ArrayList<HashMap<String, String>> queuedLogs = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Similar to queuedLogs, but used to prevent trying to send the save request
	 * more than once whilst it's in the process of getting confirmation.
	 */
	protected ArrayList<HashMap<String, String>> sendingLogs = new ArrayList<HashMap<String, String>>();
	
	/* Public Methods */
	
	/**
	 * Returns the printed stack trace of the passed exception
	 * as a string, with duplicate entries removed.
	 * <br><br>
	 * <b>Note:</b> Exception can be any sub class of the Throwable Java class.
	 */
	public static String generateExceptionStackTraceString(Throwable e)
	{
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		String data = errors.toString();
		
		return removeDuplicateStackTraceEntries(data);
	}
	
	/**
	 * <p>
	 * Removes duplicate passed in from stack trace, using newlines and tabs
	 * to determine stack trace boundaries.
	 * </p>
	 * <p>
	 * <b>Note:</b> This still preserves the order of the stack trace, so there
	 * is no sorting going on.
	 * </p>
	 * @param stackTrace
	 * @return
	 */
	private static String removeDuplicateStackTraceEntries(String stackTrace)
	{
		// Splitting on "\n\t" puts the header line first and each "at ..." frame in its own entry,
		// and the LinkedHashSet keeps only the first occurrence of each, in order. For example,
		// "E\n\tat a\n\tat b\n\tat a" becomes "E\n\tat a\n\tat b".
		Set<String> stackEntrySet = new LinkedHashSet<String>(Arrays.asList(stackTrace.split("\n\t")));
		StringBuilder parsed = new StringBuilder();
		
		boolean isFirst = true;
		for(String stackEntry : stackEntrySet)
		{
			if(isFirst)
			{
				isFirst = false;
			}
			else
			{
				parsed.append("\n\t");
			}
			parsed.append(stackEntry);
		}
		return parsed.toString();
	}
	
	public void setContext(Context context)
	{
		this.context = context;
		
		// The package manager is queried only for values that have not been set already. If the
		// lookup fails, the missing values become "".
		if(appPackageName == null || appVersionName == null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if(appPackageName == null) {
				appPackageName = packageInfo != null ? packageInfo.packageName : "";
			}
			
			if(appVersionName == null) {
				appVersionName = packageInfo != null ? packageInfo.versionName : "";
			}
		}
		
		// This must run after appVersionName is set, because versionNameDidChange compares it with
		// the stored version.
		if(versionNameDidChange()) {
			clearCache();
		}
	}

	/**
	 * Sets application package name, should be set before {@link #setContext(Context)}
	 * - otherwise gets value from package manager
	 * @param appPackageName
	 */
	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	/**
	 * Sets application version name, should be set before {@link #setContext(Context)}
	 * - otherwise gets value from package manager
	 * @param appVersionName
	 */
	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public void setSerializer(ObjectSerializer serializer)
	{
		this.serializer = serializer;
	}
	
	/**
	 * Save handler is a handler on the main thread.
	 * @return
	 */
	public Handler getSaveHandler()
	{
		if(saveHandler == null)
		{
			// With a context, the handler uses the main looper. Without one, it binds to the
			// looper of the calling thread.
			if(context == null) {
				saveHandler = new Handler();
			} else {
				saveHandler = new Handler(context.getMainLooper());
			}
		}
		
		return saveHandler;
	}
	
	/**
	 * getHttpRequestHandler is a handler on the main thread.
	 * @return
	 */
	public Handler getHttpRequestHandler()
	{
		if(httpRequestHandler == null)
		{
			if(context == null) {
				httpRequestHandler = new Handler();
			} else {
				httpRequestHandler = new Handler(context.getMainLooper());
			}
		}
		
		return httpRequestHandler;
	}
	
	/**
	 * Logs an error using the passed error name and description; the
	 * object passed in is appended in its stringified form.
	 * <br><br>
	 * We log the stringified form of the object; see 
	 * {@link KaErrorLogObject}
	 * @param errorName
	 * @param description
	 * @param object
	 */
	public void logErrorWithObject(String errorName, String description, KaErrorLogObject object) {
		String versionDescription = "app version: " + appVersionName;
        String deviceInfo="udid: "+ AppInfo.getUUID();
		// The udid line is added only for a non-empty description. A null description throws here.
		if(!description.equals("")) {
            versionDescription += "\n" + deviceInfo + "\n";
		}
		
		HashMap<String, String> logData = new HashMap<String, String>();
		logData.put("error", errorName);
		logData.put("description", versionDescription + description + "\n" + object.objectStringify());
		logError(logData);
	}

	/**
	 * Logs an error using the passed error name and description.
	 * @param errorName
	 * @param description
	 */
	public void logError(String errorName, String description) {
		String versionDescription = "app version: " + appVersionName;
        String deviceInfo="udid: "+ AppInfo.getUUID();
        String phoneModel = "model: " + GameApp.getPhoneModel();
		// This overload also adds the phone model, but only when the description is non-empty.
		if(!description.equals("")) {
            versionDescription += "\n" + deviceInfo + "\n" + phoneModel + "\n";
		}
		
		HashMap<String, String> logData = new HashMap<String, String>();
		logData.put("error", errorName);
		logData.put("description", versionDescription + description);
		logError(logData);
	}
	
	/**
	 * Log error with exceptionForStackTrace passed in.
	 * <br><br>
	 * <b>Note:</b> exceptionForStackTrace can be any sub class of the Throwable Java class.
	 * @param errorName
	 * @param description
	 * @param exceptionForStackTrace
	 */
	public void logExceptionStack(String errorName, String description, Exception exceptionForStackTrace)
	{
		String versionDescription = "app version: " + appVersionName;
        String deviceInfo="udid: "+ AppInfo.getUUID();

		// Unlike the other overloads, this one accepts a null or empty description and always
		// appends the udid. For example: "app version: X\ndesc\nudid: U\n" followed by the stack
		// trace.
		if(description!=null && !description.equals("")) {
			versionDescription += "\n" + description;
		}
        versionDescription += "\n" + deviceInfo + "\n";

		HashMap<String, String> logData = new HashMap<String, String>();
		logData.put("error", errorName);
		logData.put("description", versionDescription + generateExceptionStackTraceString(exceptionForStackTrace));
		logError(logData);
	}
	
	/**
	 * Log error with exceptionForStackTrace passed in.
	 * <br><br>
	 * <b>Note:</b> exceptionForStackTrace can be any sub class of the Throwable Java class.
	 * @param errorName
	 * @param description
	 * @param exceptionForStackTrace
	 */
	public void logExceptionStack(String errorName, String description, Throwable exceptionForStackTrace)
	{
		String versionDescription = "app version: " + appVersionName;
        String deviceInfo="udid: "+ AppInfo.getUUID();
		// A null description throws here. An empty one leaves out both the description and the
		// udid lines.
		if(!description.equals("")) {
			versionDescription += "\n" + description + "\n" + deviceInfo + "\n";
		}
		
		HashMap<String, String> logData = new HashMap<String, String>();
		logData.put("error", errorName);
		logData.put("description", versionDescription + generateExceptionStackTraceString(exceptionForStackTrace));
		logError(logData);
	}
	
	/* Private Methods */

    /**
	 * Adds and error to the queue; if successful, saves to disk
	 * and attempts to send all logs in the queue.
	 * @param errorData
	 */
	private void logError(HashMap<String, String> errorData)
	{
		boolean success = false;
		
		// Persisted logs must be loaded before the duplicate check. Otherwise logs from an earlier
		// run would not be seen as repeats.
		success = loadLogs();
		if(!success)
		{
			Log.e(TAG, "Unable to log error; failed to load logs from storage.");
			return;
		}
		
		// Don't send error logs which have been sent previously. We check
		// in both the cache and the queued list to limit repeat submissions.
		if(cachedLogs.contains(errorData) || queuedLogs.contains(errorData)) {
			Log.d(TAG, "This error has already been logged.");
			return;
		}
		
		String errorName = errorData.get("error");
		
		if(errorName == null) {
			Log.e(TAG, "Invalid error name (null).");
			return;
		}
		
		// Add in to the queue of logs to send.
		queuedLogs.add(errorData);
		
		// The queue is written to storage before the send starts, so a log is kept even if the
		// request never completes.
		save();
		
		sendQueuedLogs();
	}
	
	/**
	 * Sends the set of logs that have no yet been sent successfully.
	 */
	public void sendQueuedLogs()
	{
		boolean success = false;
		
		success = loadLogs();
		if(!success)
		{
			Log.e(TAG, "Unable to send queued logs; failed to load logs from storage.");
			return;
		}
		
		for(int i = 0; i < queuedLogs.size(); i++) {
			HashMap<String, String> data = queuedLogs.get(i);
			
			// Logs already awaiting a response or a resend are skipped, so calling this
			// repeatedly does not post the same log twice.
			if(!this.isErrorLogSubmitRequestWaitingForResponse(data)) {
				this.sendLog(data);
			}
		}
	}
	
	/**
	 * Automatically sends a HTTP POST request to the error log servers.
	 * @param errorLog
	 */
	private void sendLog(HashMap<String, String> errorLog)
	{
		String errorName = errorLog.get("error");
		String description = errorLog.get("description");
		
		if(errorName == null)
		{
			Log.e(TAG, "Invalid error name (null).");
			return;
		}
		
		// Null or empty descriptions are sent as "null".
		if(description == null || description.isEmpty())
		{
			description = "null";
		}
		
		HashMap<String, String> serialisedErrorLogData = new HashMap<String, String>();
		serialisedErrorLogData.put("appName", appPackageName);
		serialisedErrorLogData.put("errorDescription", errorName);
		serialisedErrorLogData.put("additionalInfo", description);
		
		// The log is marked as in flight before the post, and the same map is passed as userData.
		// The completion handler can then remove it from sendingLogs by equality.
		sendingLogs.add(errorLog);

        KaHttpRequestLoopJ.post(ERROR_LINK, true, serialisedErrorLogData, errorLog, this);
	}
	
	/**
	 * Sends the log again after {@code delayTime} milliseconds.
	 * @param errorLog
	 * @param delayTime
	 */
	private void sendLogAfterDelay(final HashMap<String, String> errorLog, long delayTime) {
		// Schedule the request in the runloop and send it later when it is time.
		this.getHttpRequestHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sendingLogs.remove(errorLog);
				sendLog(errorLog);
			}
		}, delayTime);
	}
	
	/**
	 * Helper method for checking if an a request is waiting in
	 * the queue of requests to send.
	 * @param errorLog
	 * @return
	 */
	private boolean isErrorLogSubmitRequestWaitingForResponse(HashMap<String, String> errorLog) {
		int index = -1;
		
		// Check for a sending request with the same target.
		for(int i = 0; i < sendingLogs.size(); i++) {
			if(sendingLogs.get(i).equals(errorLog)) {
				index = i;
				break;
			}
		}
		
		if(index == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks to see if the version name has changed and stores
	 * the current version name.
	 * @return
	 * Returns true if the version number has been changed or the
	 * context is not set; otherwise returns false.
	 */
	private boolean versionNameDidChange()
	{
		boolean versionDidChange = false;
		
		if(context == null) {
			Log.e(TAG, "Unable to check version; context not set.");
			return true;
		}
		
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
		String lastVersion = preferences.getString(PREFERENCE_APP_VERSION_NAME_KEY, "");
		
		// With no stored version, the current one is stored and nothing is cleared. A first launch
		// therefore keeps any cached logs.
		if((lastVersion == null) || (lastVersion.equals(""))) {
			//this is only the first time version is saved to prevent deleting all the cached logs at first launch
			//if we first launch the game after installing a new version few logs will be lost but it's acceptable
			
			preferences.edit().putString(PREFERENCE_APP_VERSION_NAME_KEY, appVersionName).apply();
			
			return false;
		}
		
		if(appVersionName.equals(lastVersion)) {
			return false;
		}
		
		// The new version is stored before returning true, so the cache is cleared only once per
		// version change.
		preferences.edit().putString(PREFERENCE_APP_VERSION_NAME_KEY, appVersionName).apply();
		
		versionDidChange = true;
		
		return versionDidChange;
	}
	
	/**
	 * We handle success by removing the log from the queue and placing
	 * it into the cache.
	 * @param errorLog
	 * @param responseString
	 * 
	 * <br><br>
	 * <i>This method is run on the main thread.</i>
	 */
	private void handleRequestSuccess(HashMap errorLog, String responseString) {
		KaServerUtils.KaPlatformErrorCode code = KaServerUtils.getErrorCode(responseString);
		if(code == KaServerUtils.KaPlatformErrorCode.NoError) {
			// Only a NoError reply moves the log from the queue to the cache. Any other code
			// leaves it in queuedLogs and in sendingLogs until the delayed resend posts it, so
			// sendQueuedLogs does not post it meanwhile.
			sendingLogs.remove(errorLog);
			queuedLogs.remove(errorLog);
			
			cachedLogs.add(errorLog);
			
			save();
			
			Log.d(TAG, this.getClass().getName() + ": Error sent to server." +
					String.format("\nReason: %s", errorLog.get("error")) + 
					String.format("\nDescription: %s", errorLog.get("description")));
		} else {
			// This is considered a form of failure; we resend this request after 10 seconds
			// has elapsed in the RunLoop.
			Log.w(TAG, String.format("Error log sending failed. Server error: %s.", responseString));
			
			// Send the error log data again after 10 seconds.
			this.sendLogAfterDelay(errorLog, 10000);
		}
	}
	
	/**
	 * We handle failure by resending the request after a delay; the log stays
	 * in the sending list until then.
	 * @param errorLog
	 * @param responseCode
	 * 
	 * <br><br>
	 * <i>This method is run on the main thread.</i>
	 */
	private void handleRequestFailure(HashMap errorLog, int responseCode) {
		Log.w(TAG, String.format("Request failed. Request error: %d.", responseCode));
		
		// Send the error log data again after 10 seconds.
		this.sendLogAfterDelay(errorLog, 10000);
	}

	public void clearCache() {
		cachedLogs.clear();
		
		if(context != null) {
			// FILENAME is the file save() writes the sent logs to. The persisted file is removed,
			// but queuedLogs is left as it is.
			context.deleteFile(FILENAME);
		}
	}

	/**
	 * <i>This method may be run on secondary threads; synchronize if necessary.</i>
	 * @return
	 * Returns true if data was loaded or the data was already loaded. Returns false
	 * if it was impossible to load.
	 */
	private boolean loadLogs()
	{
		boolean success = false;
		
		// Storage is read only once. After that the in-memory lists are authoritative, and later
		// calls do not reread the file.
		if(didLoadLogs)
		{
			success = true;
			return success;
		}
		
		if(context == null)
		{
			Log.e(TAG, "Unable to load error log data; context not set.");
			// Returning false without setting didLoadLogs lets a later call retry once the context
			// and serializer are set.
			return success;
		}
		
		if(serializer == null)
		{
			Log.e(TAG, "Unable to load error log data; serializer not set.");
			return success;
		}
		
		Object object;
		
		object = serializer.deserialize(context, FILENAME);
		if((object != null) && (object instanceof ArrayList))
		{
			ArrayList list = (ArrayList) object;
			
			// Only accept a non-empty list of HashMaps.
			if((list.size() > 0) && (list.get(0) instanceof HashMap))
			{
				cachedLogs = (ArrayList<HashMap<String, String>>) object;
			}
		}
		
		object = serializer.deserialize(context, ERROR_LOGGER_QUEUED_LOGS_FILENAME);
		if((object != null) && (object instanceof ArrayList))
		{
			ArrayList list = (ArrayList) object;
			
			// Only accept a non-empty list of HashMaps.
			if((list.size() > 0) && (list.get(0) instanceof HashMap))
			{
				queuedLogs = (ArrayList<HashMap<String, String>>) object;
			}
		}
		
		// Even if this isn't the first load, if we've made it to here it
		// means the load was done correctly.
		didLoadLogs = true;
		success = true;
		
		return success;
	}
	
	/**
	 * <i>This method should only be ran on the main thread.</i>
	 */
	private void save()
	{
		// Only one writer thread runs at a time. A call made during a write only sets
		// isSavingQueued, and saved() then starts one more write. Five calls during one write
		// cause a single extra write, which picks up the latest lists.
		if(!isSaving)
		{
			isSaving = true;
			
			// Please note that save are on a secondary thread.
			// This method is done on the main thread, so the lists are copied here and the
			// writer never reads them while they change.
			final ArrayList<HashMap<String, String>> cached = new ArrayList<HashMap<String, String>>(cachedLogs);
			final ArrayList<HashMap<String, String>> queued = new ArrayList<HashMap<String, String>>(queuedLogs);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Background priority keeps disk writes from competing with the main thread.
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					saving(cached, queued);
				}
			}).start();
		}
		else
		{
			isSavingQueued = true;
		}
	}
	
	/**
	 * <i>This method is run on a secondary thread.</i>
	 */
	private void saving(ArrayList<HashMap<String, String>> cachedLogs, ArrayList<HashMap<String, String>> queuedLogs)
	{
		if(context == null)
		{
			Log.e(TAG, "Unable to save error log data; context not set.");
			return;
		}
		
		serializer.serialize(context, FILENAME, cachedLogs);
		
		serializer.serialize(context, ERROR_LOGGER_QUEUED_LOGS_FILENAME, queuedLogs);
		
		final Runnable saved = new Runnable() {
			@Override
			public void run() {
				saved();
			}
		};
		
		// The completion is posted back to the save handler so that saved() runs on that handler's
		// thread.
		getSaveHandler().post(saved);
	}
	
	/**
	 * <i>This method is run on the main thread.</i>
	 */
	private void saved()
	{
		// This runs on the save handler's thread once the write has finished. Clearing isSaving
		// here, and not in saving(), keeps the flags on one thread.
		isSaving = false;
		
		if(isSavingQueued)
		{
			isSavingQueued = false;
			this.save();
		}
	}

	@Override
	public void onHttpRequestComplete(boolean success, int responseCode, String responseString, Object userData) {
		// Only a 200 response code reaches the success path. There the body is still checked for a
		// platform error code.
		if(responseCode != HttpURLConnection.HTTP_OK) {
			this.handleRequestFailure((HashMap)userData, responseCode);
		} else {
			this.handleRequestSuccess((HashMap)userData, responseString);
		}
	}
}
