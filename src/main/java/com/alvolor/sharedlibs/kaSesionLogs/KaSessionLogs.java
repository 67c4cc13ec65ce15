/*
 * Queues analytics events for a server. Each event becomes a "key=value" string joined by ";;;",
 * is signed with an MD5 over the session fields, and is posted through KaHttpRequestLoopJ. Every
 * request is also kept in cachedRequests, keyed by its hash, and that map is written to a private
 * file on a background thread until a response with the ok marker removes the entry. At most
 * sendingCap posts are in flight. Once anything is cached, new events join the cache and only the
 * oldest entry by saveCtr is sent, with each success sending the next. The log id and save counter
 * persist in SharedPreferences, and startSession must run before logging because signing hashes
 * uid.
 */
package com.alvolor.sharedlibs.kaSesionLogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class KaSessionLogs {

    private static KaSessionLogs sharedInstance;
    private Context mContext;

    protected String appName;
    protected String uid;
    protected String version;
    protected String flight;
    protected boolean isSaving;
    protected boolean isSavingQueued;


    public boolean debugLogEnabled  = false;
    private long logId;
    public int sendingCap = 1;
    private int activeRequestLog = 0;
    private Handler mMainHandler = null;

    /**
     * Pending requests keyed by their hash; each value holds the posted fields plus the saveCtr
     * stamp that orders retries.
     */
    protected ConcurrentHashMap<String,HashMap<String, String>> cachedRequests;
    private static final String DEFAULT_PREFERENCES_NAME = "com.alvolor.sessionlogsdefault";
    private static final String DEFAULTS_SAVE_COUNTER = "SessionLogSaveCtr";
    /**
     * Next stamp for saveToDisk; it increases with each newly cached request and is stored after
     * each increment, so the order holds across restarts.
     */
    private int saveCtr = 0;
    private static final String DEFAULTS_LOG_ID = "logId";
    private SharedPreferences mSharedPref;

    public static String FILENAME =  "kaSessionLogsv2.sav";
    public static String TAG =  "KaSessionLogs";
    public static String LOG_URL = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQwMDJDNThERTEzQzI4ODFFMEM1NTFEOUUz\n" +
            "MzY2QTE3NkJGRjgzQ0NGRjE5RDFGMzUxQjIzMkQxNkRFNzg3M0FBMDVCQjk3MUI4MDAzNEQ3QjIw\n" +
            "RjU1RDVFOTQyREEzMDY=\n";

    /**
     * Lazily creates the single instance; only the first call's Context is kept and later
     * arguments are ignored.
     */
    public static KaSessionLogs getSharedInstance(Context context){
        if(sharedInstance == null){
            sharedInstance = new KaSessionLogs(context);
        }
        return sharedInstance;
    }



     /**
      * loadCachedLogs runs before mSharedPref is set and uses only mContext; the saved counter
      * falls back to UserDefaults when SharedPreferences holds 0.
      */
     public KaSessionLogs(Context context){
        mContext = context;
        loadCachedLogs();
        if(cachedRequests == null){
            cachedRequests = new ConcurrentHashMap<>();
        }
        mSharedPref = context.getSharedPreferences(DEFAULT_PREFERENCES_NAME, Context.MODE_PRIVATE);

        debugLogEnabled = false;

        saveCtr = mSharedPref.getInt(DEFAULTS_SAVE_COUNTER, 0);
        if(saveCtr==0){
            saveCtr = UserDefaults.getInt(DEFAULTS_SAVE_COUNTER);
        }



    }

    private boolean isConfigured(){
         return true;
    }

    /**
     * Reloads logId through loadDefaults and stores the fields that sendRequestLog puts into every
     * request and hash.
     */
    public void startSession(String appName, String uid, String version, String flight){
        loadDefaults();

        this.appName = appName;
        this.uid = uid;
        this.version = version;
        this.flight = flight;


        if(debugLogEnabled)Log.v(TAG, "Session started.");
    }


    /**
     * Spaces are removed and both names lowercased: ("Level Up", "Game Play") becomes
     * "event_category=gameplay;;;event_name=levelup". This overload adds no logid.
     */
    public void logEventAsync(String eventName, String category){
        // Client's side methods.
        if(this.isConfigured()){
            if(debugLogEnabled)Log.v(TAG, "Logging event: " + eventName);
            category = category.replaceAll(" ", "");
            eventName = eventName.replaceAll(" ", "");
            category = category.toLowerCase();
            eventName = eventName.toLowerCase();
            String LOG_TEMPLATE  = "event_category=%s;;;event_name=%s";
            String params = String.format(LOG_TEMPLATE, category, eventName);
            sendRequestLog(params);
        }

    }

    public void logEventAsync(String eventName, String category, HashMap<String,String> parameters){
        if(this.isConfigured()) {
            if(debugLogEnabled)Log.v(TAG, "Logging event: " + eventName);

            // Increments and persists logId, then writes it into the caller's map, so the call
            // changes that map.
            increaseLog();

            parameters.put("logid", Long.toString(this.logId));

            category = category.replaceAll(" ", "");
            eventName = eventName.replaceAll(" ", "");
            category = category.toLowerCase();
            eventName = eventName.toLowerCase();

            String LOG_TEMPLATE  = "event_category=%s;;;event_name=%s";
            String params = String.format(LOG_TEMPLATE, category, eventName);
            // Extra pairs follow as ";;;key=value" with lowercased keys; sendRequestLog later
            // strips spaces from the values as well.
            params += convertToString(parameters);
            sendRequestLog(params);
        }
    }


    private void sendRequestLog(String logString){
        if(!this.isConfigured())
            return;

        if(debugLogEnabled)Log.v(TAG, "Log data: " + logString);

        logString = logString.replaceAll(" ", "");

        // The signature is md5 of md5(uid), appName, flight, log, uid and version joined in that
        // order, so changing the order changes every hash. Identical log strings in one session
        // give the same hash and so share one cache entry.
        String uidHash = KaServerUtils.md5(uid);

        ArrayList<String> strings = new ArrayList<String>();
        strings.add(uidHash);
        strings.add(appName);
        strings.add(flight);
        strings.add(logString);
        strings.add(uid);
        strings.add(version);

        String hash = KaServerUtils.md5(strings);

        final HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("appName", appName);
        requestParams.put("uid", uid);
        requestParams.put("version", version);
        requestParams.put("hash", hash);
        requestParams.put("log", logString);
        requestParams.put("flight",flight);

        // With entries pending, the oldest goes first and the new request joins the cache behind
        // it, which keeps the send order by saveCtr.
        if(cachedRequests.size()>0){
            sendCachedLogs();
            saveToDisk(requestParams);
        }else{
            if(activeRequestLog < sendingCap){
                activeRequestLog++;

                KaHttpRequestLoopJ.post(LOG_URL, true, requestParams, new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {
                    @Override
                    public void onHttpRequestComplete(boolean success, int statusCode, String responseString, Object userInfo) {

                        if (success && statusCode == HttpURLConnection.HTTP_OK) {
                            onRequestSuccess(responseString, requestParams);
                        } else {
                            onRequestFail(requestParams);
                        }
                    }
                });

                // The request is cached even while in flight, so it survives until a success
                // removes it by hash.
                saveToDisk(requestParams);
            }
            else{
                saveToDisk(requestParams);
            }
        }
    }

    /**
     * Order follows the map's iteration; {Score=10} gives ";;;score=10".
     */
    private String convertToString(HashMap<String, String> params){
        String strParams = "";
        for (String key : params.keySet()) {
            strParams += ";;;"+key.toLowerCase()+"="+params.get(key);
        }
        return strParams;
    }

    /**
     * Called from the post callback. It frees the slot, and only a body with the ok marker removes
     * the entry and triggers the next cached send.
     */
    private void onRequestSuccess(String responseString, HashMap requestDict){
        activeRequestLog--;

        KaServerUtils.KaPlatformErrorCode errorCode = KaServerUtils.getErrorCode(responseString);

        if(errorCode == KaServerUtils.KaPlatformErrorCode.NoError){
            if(debugLogEnabled)Log.v(TAG, "Successfully logged to server.");
            removeFromDisk(requestDict);
            sendCachedLogs();
        }
        else{
            if(debugLogEnabled){
                Log.v(TAG, "Failed to log server, caching data to local disk.");
                saveToDisk(requestDict);
            }
        }
    }

    /**
     * Frees the slot without resending. saveToDisk does nothing when the hash is already cached,
     * and the entry waits for the next sendCachedLogs call.
     */
    private void onRequestFail(HashMap requestDict){
        activeRequestLog--;
        if(debugLogEnabled)Log.v(TAG, "Failed to log server, caching data to local disk.");

        saveToDisk(requestDict);
    }

    /**
     * Adds the request only if its hash is new, stamping the current saveCtr into the passed map:
     * with saveCtr 7 the entry gets "7" and the counter becomes 8. The background writer receives
     * a separate top-level map rather than the live concurrent one.
     */
    private void saveToDisk(HashMap<String, String> userInfoDict){
        String hash = userInfoDict.get("hash");

        if(this.cachedRequests.get(hash) == null){
            userInfoDict.put("saveCtr", ""+saveCtr);
            cachedRequests.put(hash, userInfoDict);
            saveCtr++;

            mSharedPref.edit().putInt(DEFAULTS_SAVE_COUNTER,  saveCtr).apply();
            saveCachedLogs(new HashMap<String, HashMap<String, String>>(cachedRequests));
        }

    }

    private void removeFromDisk(HashMap<String, String>userInfoDict){
        String hash = userInfoDict.get("hash");
        cachedRequests.remove(hash);
        saveCachedLogs(new HashMap<String, HashMap<String, String>>(cachedRequests));
    }

    /**
     * Starts from an empty map each time; a missing or unreadable file leaves it empty.
     */
    private void loadCachedLogs(){
        if(debugLogEnabled)Log.v(TAG, "Trying KaSessionLogs");

        cachedRequests = new ConcurrentHashMap<String, HashMap<String,String>>();
        HashMap<String, HashMap<String, String>> logs = KaSessionLogsDeserializer.deserialize(mContext, FILENAME);

        if (logs == null){
            return;
        }
        else{
            for(String key: logs.keySet()){
                HashMap<String, String> map = logs.get(key);
                cachedRequests.put(key, map);
            }

            if(debugLogEnabled)Log.v(TAG, "Done kaSessionLogs.");
        }
    }

    /**
     * Only one save runs at a time. A call made while isSaving is true only sets isSavingQueued,
     * and saved() then writes the state as it is by then.
     */
    private void saveCachedLogs(HashMap<String, HashMap<String, String>>logs){
        if(!isSaving){
            isSaving = true;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    savingCachedLogs(logs);
                }
            };
            // Each save runs on its own new thread, and savingCachedLogs posts saved() back to the
            // main looper to clear isSaving.
            new Thread(r).start();
        }
        else{
            isSavingQueued = true;
            if(debugLogEnabled)Log.v(TAG, "A saved file is queued..");
        }
    }

    private void savingCachedLogs(HashMap<String, HashMap<String, String>>cachedLogs){
        // Serializes a clone of the snapshot, then hands control back to the main thread whatever
        // serialize returns.
        KaSessionLogsSerializer.serialize(mContext, FILENAME, cachedLogs.clone());

        Runnable saved = new Runnable() {
            @Override
            public void run() {
                saved();
            }
        };
        getMainHandler().post(saved);
    }

    /**
     * Returns the key with the smallest saveCtr, so {h1=3, h2=1} gives h2, or null when the cache
     * is empty. The local saveCtr shadows the field, and -1 means none seen yet. A non-numeric
     * stamp makes parseInt throw.
     */
    private String getOldestLogKey(){
        String key = null;
        int saveCtr = -1;

        Set<String> keys = cachedRequests.keySet();
        for (String k : keys) {
            // A request without a save counter is picked right away.
            HashMap<String, String> request = cachedRequests.get(k);
            if(request!=null && request.get("saveCtr")!=null){
                int s = Integer.parseInt(request.get("saveCtr"));
                if(saveCtr==-1|| saveCtr>s){
                    saveCtr = s;
                    key = k;
                }
            }else{
                key = k;
                break;
            }
        }
        return key;
    }

    private void sendCachedLogs(){

        try{
            ArrayList<String> completedRequests = new ArrayList<String>();

            ArrayList<String> keys = new ArrayList<String>(cachedRequests.keySet());

            // With sendingCap 1 and no active post this is 1; any post in flight makes it 0 and
            // nothing is sent.
            int sendCount = sendingCap-activeRequestLog;

            // Sends only the oldest cached request when a slot is free.
            if(sendCount >= 1){
                if(cachedRequests.size()==0)
                    return;

                String requestKey = null;

                requestKey = getOldestLogKey();

                if(requestKey==null && !keys.isEmpty()){
                    requestKey = keys.get(0);
                }

                HashMap<String, String> request = cachedRequests.get(requestKey);

                if(request==null)
                    return;

                completedRequests.add(requestKey);
                String appName = request.get("appName");
                String uid = request.get("uid");
                String version = request.get("version");
                String hash = request.get("hash");
                String log = request.get("log");
                String flight = request.get("flight");

                // Only the six posted fields are copied, leaving out the saveCtr stamp; the hash
                // is unchanged, so a success still removes the cached entry.
                final HashMap<String, String> requestDict = new HashMap<String, String>();
                requestDict.put("appName", appName);
                requestDict.put("uid", uid);
                requestDict.put("version", version);
                requestDict.put("hash", hash);
                requestDict.put("log", log);
                requestDict.put("flight",flight);

                // Counted before posting; onRequestSuccess or onRequestFail in the callback
                // decrements it.
                activeRequestLog++;
                KaHttpRequestLoopJ.post(LOG_URL, true, requestDict, new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {
                    @Override
                    public void onHttpRequestComplete(boolean success, int statusCode, String responseString, Object userInfo) {
                        if(success && statusCode==HttpURLConnection.HTTP_OK){
                            onRequestSuccess(responseString, requestDict);
                        }else{
                            onRequestFail(requestDict);
                        }
                    }
                });
            }

        }catch(Exception e){
        }
    }

    /**
     * Runs on the main looper after each background write finishes.
     */
    private void saved(){
        isSaving = false;
        if(isSavingQueued){
            isSavingQueued = false;
            saveCachedLogs(new HashMap<String, HashMap<String, String>>(cachedRequests));
        }
    }

    /**
     * Created lazily from the main looper of the stored Context.
     */
    private Handler getMainHandler(){
        if(mMainHandler==null){
            mMainHandler =  new Handler(mContext.getMainLooper());
        }
        return mMainHandler;
    }

    /**
     * Called by startSession, so logId is read again from storage at every session start.
     */
    private void loadDefaults(){

        // Falls back to the value kept in UserDefaults
        logId = mSharedPref.getLong(DEFAULTS_LOG_ID, 0);
        if(logId==0){
            logId = UserDefaults.getLong(DEFAULTS_LOG_ID);
        }

    }

    /**
     * Increments before use, so when both stores hold 0 the first logid sent is 1; apply writes
     * asynchronously.
     */
    private void increaseLog(){
        logId++;
        mSharedPref.edit().putLong(DEFAULTS_LOG_ID, this.logId).apply();
    }

}
