/*
 * Mostly static front end for collecting analytics events and sending them in batches through a
 * LogQueue. Builder.build schedules initializeSdk on PhoenixThread, which creates the single
 * instance, applies schema overrides, attaches the lifecycle listener and replays any focus or
 * lifecycle state seen earlier. On each resume, resumeSession starts a session, calls
 * startCollection to validate the app id and API key and create the queue, then loads logs from
 * disk, starts posting and queues session close and start records; pauseSession stops posting and
 * writes the queue to disk. Events go from EventBuilder through enqueueEvent, which turns them
 * into maps with Schema.makeEvent. All this state is in static fields shared between the caller
 * threads and PhoenixThread, and localCollectionDisabled shuts off most entry points.
 */
package com.miterix;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cynovik.DeviceSpy;
import com.cynovik.FileSystem;
import com.cynovik.Konsole;
import com.cynovik.KoreHashMap;
import com.cynovik.KoreTimeUnit;
import com.cynovik.interfaces.LogSentListener;
import com.cynovik.networkutil.NetworkUtil;
import com.miterix.interfaces.PhoenixErrorListener;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class PhoenixCloud {

    /**
     * Its millisecond value, 45000, is the second LogQueue constructor argument in
     * startCollection.
     */
    public final static KoreTimeUnit runtimeUploadInterval = new KoreTimeUnit(45, TimeUnit.SECONDS);
    public final static KoreTimeUnit multitaskGraceInterval = new KoreTimeUnit(60, TimeUnit.SECONDS);
    /**
     * 30 days; startInitialization uses it when mGeoIPRequestInterval converts to zero
     * milliseconds.
     */
    public final static KoreTimeUnit defaultGEOIPGrace = new KoreTimeUnit(30, TimeUnit.DAYS);
    /**
     * Built from defaultGEOIPGrace; its millisecond value is the delay passed to
     * Schema.requestGeoIP.
     */
    public final static KoreTimeUnit mGeoIPRequestInterval = new KoreTimeUnit(defaultGEOIPGrace);
    public static final String VERSION = "1.0.60";
    /**
     * Set once by initInstance and null until initializeSdk has run on PhoenixThread; isDebug
     * returns false while it is null.
     */
    static PhoenixCloud instance;
    /**
     * While it is registered, onFocusChanged ignores manual focus calls and initializeSdk attaches
     * a BuilderLifecycleListener to it.
     */
    private final static PhoenixLifecycleObserver lifecycleObserver = new PhoenixLifecycleObserver();
    private final static boolean assertionsOff = true;
    /**
     * Set by releaseResources, onQuitting and initializeSdk on old Android; no code here sets it
     * back to false.
     */
    private static boolean localCollectionDisabled;
    /**
     * True only after startCollection has accepted the app id and key and the endpoints report
     * canSend; manualInitialize clears it so that startCollection validates again.
     */
    private static boolean initialized;
    private static String apiKey;
    private static String appId; //non null package app id
    private static PushDeliveryStyle pushStyle;
    private static SessionMan sessionMan = SessionMan.getInstance();
    private static KoreHashMap<String, EventBuilder> eventTemplates = new KoreHashMap<>();
    /**
     * Created in startCollection and set to null by releaseResources and onQuitting, so most
     * readers check it for null first.
     */
    private static LogQueue logQueue;
    /**
     * Same object as endpointsConfig once startCollection succeeds, with the API key set; passed
     * to each posting call.
     */
    private static EndPoints activeEndpoints;
    private static boolean pendingFocus = false; //until we make our instance in initInstance, we should keep track of focus events.
    private final boolean debugMode;
    private boolean autoStartEnabled = true;
    private boolean loadFromDiskEnabled = true;
    private boolean postingEnabled = true;
    /**
     * Third LogQueue constructor argument.
     */
    private int queueLimit = 12;
    private String configApiKey;
    private String configAppId;
    private EndPoints endpointsConfig;
    private EndPoints secondaryEndpoints;
    private Context context;
    /**
     * Resolves to <files dir>/fnx/logs, fixed at construction and given to LogQueue.
     */
    private final String logDirectory;
    private LogSentListener logsSentListener;
    private boolean validationPending = false;

    /**
     * Only records the configuration for startCollection; it neither validates the key nor creates
     * the queue. Schema and DeviceSpy get the context here, before any session or event work.
     */
    private PhoenixCloud(Context appContext, String appId, String key, boolean debugMode, EndPoints endPoints) {
        context = appContext;
        this.debugMode = debugMode;
        endpointsConfig = endPoints;
        Schema.setContext(appContext);
        logDirectory = context.getFilesDir() + "/fnx/logs";
        this.configApiKey = key;
        this.configAppId = appId;
        DeviceSpy.initialize(appContext);
        PhoenixErrorChecker.initializePhoenixCalled(
        );
    }

    /**
     * Passes a null template identifier, so the two-argument overload returns a new EventBuilder
     * and skips the template lookup.
     */
    public static EventBuilder buildEvent(final String name) {
        return buildEvent(name, (String) null);
    }


    /**
     * Asynchronous: the flag is set only when releaseResources runs on PhoenixThread, so calls
     * made right after this still see collection enabled.
     */
    public static void disableLocalCollection() {

        PhoenixThread.execute(PhoenixCloud::releaseResources);
    }


    final void resumeSession() {

        if (localCollectionDisabled) {
            return;
        }

        // Read before start() replaces it, so the close record below can pair the previous session
        // with the one before it.
        Session lastSession = sessionMan.getPreviousSession();

        // The pooled map holds the current session under "start" and the former one under "prev";
        // both must be read out before returnMap hands the map back for reuse.
        KoreHashMap<String, Object> sessions = sessionMan.start();
        Session start = (Session) sessions.get("start");
        Session prev = (Session) sessions.get("prev");

        InternalPools.returnMap(sessions);
        PhoenixThread.execute(PhoenixCloud::saveSession, 1000);


        PhoenixErrorChecker.startSessionCalled(start);
        PhoenixErrorChecker.checkAfterMultiTaskInSession(start);

        if (Schema.isBaseLogMissing()) {
            Schema.initBaseLog(context);
        }

        // On the first resume this resolves the config and creates logQueue; it returns at once
        // when initialized is already true.
        if (autoStartEnabled) {
            startCollection(true);
        }

        // If validation failed or the endpoints refused the key, no loading, posting or session
        // records happen, though the session itself was started above.
        if (!initialized) {
            return;
        }

        if (loadFromDiskEnabled) {

            logQueue.startLoadingFromDisk();
        }

        if (postingEnabled) {
            Konsole.e("PhoenixCloud", "startPostingQueue afterMultitaskIn");
            logQueue.setCanSendFreely(true);
            logQueue.startPostingQueue(activeEndpoints);
        }

        //do session management
        if (start != prev) {
            // Reached only when start() gave a session object other than prev. If the previous
            // session is closed, its close record is queued first and then the start record;
            // otherwise only the start record is queued.
            if (prev != null && prev.getClosedAt() > 0) {
                logQueue.receive(Schema.makeSessionClose(prev, lastSession));
                logQueue.receive(Schema.makeSessionStart(start, prev));
            } else {
                logQueue.receive(Schema.makeSessionStart(start, prev));
            }
        }
    }


    //aka multitask out
    static void pauseSession() {

        // Posting is stopped before the session is paused and the queue is written to disk.
        // resetLoadFromDisk pairs with the startLoadingFromDisk call in resumeSession.
        if (localCollectionDisabled) {
            return;
        }

        if (logQueue != null) {
            logQueue.setCanSendFreely(false);
            logQueue.stopPostingQueue();
            logQueue.stopPostRoutine();
        }


        // Failures are reported to PhoenixErrorChecker with the session state instead of being
        // thrown out of the PhoenixThread task.
        try {
            sessionMan.pause(true);
            if (logQueue != null) {
                logQueue.blitToDisk(false);
                logQueue.resetLoadFromDisk();
            }
        } catch (Exception e) {
            PhoenixErrorChecker.onException("beforeMultitaskOut", sessionMan.toString() + "\n" + PhoenixErrorChecker.getDetails(), e);
        }
    }


    @SuppressWarnings("unused")
    private static void saveSession() {
        sessionMan.save();
    }


    @java.lang.SuppressWarnings("unused")
    public static long getBirthDay() {
        return sessionMan.getBirthDay();
    }


    /**
     * Null until startCollection has passed validation.
     */
    public static EndPoints getEndpoints() {
        return activeEndpoints;
    }

    /**
     * Returns the registered template itself, not a clone, so changes made to it affect later
     * logEvent calls with that name; an unknown name gets a new, unregistered builder.
     */
    public static EventBuilder getEventTemplate(String name) {
        EventBuilder existing = eventTemplates.get(name);

        if (existing != null) {
            return existing;
        }

        return new EventBuilder(name);
    }

    @java.lang.SuppressWarnings("unused")
    public static PhoenixCloud getInstance() {
        return instance;
    }


    @SuppressWarnings("unused")
    public static Session getLastSession() {
        return sessionMan.getPreviousSession();
    }

    protected static LogQueue getLogQueue() {
        return logQueue;
    }

    @SuppressWarnings("unused")
    public static PushDeliveryStyle getPushStyle() {
        return pushStyle;
    }


    @SuppressWarnings("unused")
    public static Session getThisSession() {
        return sessionMan.getCurrentSession();
    }


    /**
     * The first call sets the disabled flag, stops the queue's loading and posting, and later calls
     * return at once. instance and initialized are left as they are, because every entry point
     * checks localCollectionDisabled first.
     */
    private static void releaseResources() {

        if (localCollectionDisabled) {
            return;
        }

        localCollectionDisabled = true;
        Schema.sDimensions.release();
        Schema.removeDeviceSpyListener();
        eventTemplates.clear();
        if (logQueue != null) {
            logQueue.stopLoadingFromDisk();
            logQueue.stopPostingQueue();
            logQueue.stopPostRoutine();
        }
        logQueue = null;
    }


    /**
     * Unlike pauseSession, it leaves the session, the free-send flag and the post routine as they
     * are, and does not write the queue to disk.
     */
    public static void haltBackgroundProcesses() {

        if (logQueue == null) {
            return;
        }

        logQueue.stopLoadingFromDisk();
        logQueue.stopPostingQueue();
    }


    private static void loadLogsFromDisk() {
        logQueue.startLoadingFromDisk();
    }

    @java.lang.SuppressWarnings("unused")
    public static boolean isBornToday() {
        return sessionMan.isBornToday();
    }

    /**
     * startCollection and enqueueEvent use this to choose between URI prevalidation or exceptions
     * and silent drops.
     */
    @SuppressWarnings("unused")
    public static boolean isDebug() {
        if (instance == null) {
            new Exception();
            return false;
        }

        return instance.debugMode;
    }


    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isLocalCollectionDisabled() {
        return localCollectionDisabled;
    }

    @java.lang.SuppressWarnings("unused")
    public static boolean isReadyToUpload() {
        return initialized;
    }


    /**
     * Closes the current session and at once starts a new one, queueing a close record and then a
     * start record.
     */
    private static void rotateSession() {
        if (logQueue == null) {
            return;
        }

        // close() runs even when collection is disabled; only the records and the new session are
        // skipped. A null result also stops here.
        AbstractMap newSessions = sessionMan.close();

        if (localCollectionDisabled || newSessions == null) {
            return;
        }

        Session closed = ((Session) newSessions.get("closed"));
        Session prev = ((Session) newSessions.get("prev"));

        if (!assertionsOff) {
            assert closed != null;
        }

        if (!assertionsOff) {
            assert prev != null;
        }
        logQueue.receive(Schema.makeSessionClose(closed, prev));
        KoreHashMap<String, Object> start = sessionMan.start();
        // The same locals now hold the new session and its predecessor. The asserts below never
        // run because assertionsOff is true.
        closed = ((Session) start.get("start"));
        prev = ((Session) start.get("prev"));

        if (!assertionsOff) {
            assert closed != null;
        }

        if (!assertionsOff) {
            assert prev != null;
        }

        if (!assertionsOff) {
            assert prev.closed > 0 && closed != prev;
        }

        // The values were read before the map goes back to the pool.
        InternalPools.returnMap(start);
        logQueue.receive(Schema.makeSessionStart(closed, prev));
    }

    private void restartCollection() {

        startCollection(false);
    }


    /**
     * Dereferences instance, so it must run after initInstance; initializeSdk calls it right
     * after, only when static events are on.
     */
    @SuppressWarnings("unused")
    private static void startInitialization() {

        Schema.setupDeviceSpyListener();

        long after = mGeoIPRequestInterval.toMillis();

        // Example: a zero interval becomes 30 days, 2,592,000,000 ms.
        if (after == 0) {
            after = defaultGEOIPGrace.toMillis();
        }

        Schema.requestGeoIP(after);

        // If this sets initialized, the startCollection call in the first resumeSession returns at
        // once.
        if (instance.autoStartEnabled) {
            instance.startCollection(true);
        }
    }


    /**
     * Checks on the caller thread, then loads on PhoenixThread.
     */
    public static void loadLogsOnDisk() {
        if (localCollectionDisabled || logQueue == null) {
            return;
        }
        PhoenixThread.execute(
                PhoenixCloud::loadLogsFromDisk);
    }


    /**
     * A registered template is logged as it is and kept for reuse; otherwise a one-off builder is
     * made for the name.
     */
    public static void logEvent(final String eventName) {

        if (localCollectionDisabled) {
            return;
        }

        EventBuilder template = eventTemplates.get(eventName);
        if (template != null) {

            template.logNow();

        } else {
            EventBuilder b = new EventBuilder(eventName);
            b.logNow();
        }
    }

    /**
     * Clearing initialized first makes startCollection run again with the new values; null or
     * empty arguments keep the earlier config. If collection is disabled or no instance exists,
     * initialized stays false and nothing restarts.
     */
    @java.lang.SuppressWarnings("unused")
    public static void manualInitialize(String appId, String apiKey) {

        initialized = false;

        if (localCollectionDisabled) {
            Log.v("PhoenixCloud", "You are trying to manually initialize even tough local collection is disabled.");
            return;
        }

        if (instance == null) {
            Log.v("PhoenixCloud", "Instance failed to make itself!");
            return;
        }

        if (appId != null && !appId.isEmpty()) {
            instance.configAppId = appId;
        }

        if (apiKey != null && !apiKey.isEmpty()) {
            instance.configApiKey = apiKey;
        }

        instance.restartCollection();
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static void notifyLogsSent() {

        // Dereferences instance, so it requires an initialized SDK; the listener is optional.
        LogSentListener listener = instance.logsSentListener;

        if (listener != null) {
            listener.onLogsSent();
        }
    }


    /**
     * Only stored; getPushStyle returns it.
     */
    public static void notifyPushPreference(PushDeliveryStyle style) {
        pushStyle = style;
    }

    /**
     * Manual focus tracking for apps that do not register the lifecycle observer. Before the
     * instance exists only the latest state is kept in pendingFocus, so a focus followed by a loss
     * leaves nothing to replay.
     */
    public static void onFocusChanged(boolean hasFocus) {

        if (lifecycleObserver.isRegistered()) {
            return;
        }

        Konsole.d("PhoenixCloud", "onFocusChanged " + hasFocus);

        if (instance == null) {

            // initializeSdk resumes the session for a focus still held when the instance exists.
            if (hasFocus) {
                pendingFocus = true;
                new Exception();
            } else {
                pendingFocus = false;
                new Exception();
            }

            return;
        }

        if (hasFocus) {

            PhoenixThread.execute(instance::resumeSession);

        } else {
            PhoenixThread.execute(PhoenixCloud::pauseSession);
        }
    }

    /**
     * Tears down on the caller thread: closes the session, stops loading and posting, writes the
     * queue to disk and disables collection for the rest of the process. Unlike panic, queued logs
     * are kept on disk.
     */
    public static void onQuitting() {

        if (localCollectionDisabled) {
            return;
        }

        sessionMan.close();

        if (logQueue != null) {

            //do de initialization
            logQueue.stopLoadingFromDisk();
            logQueue.stopPostingQueue();
            logQueue.blitToDisk(false);
            logQueue = null;
        }

        localCollectionDisabled = true;
    }


    /**
     * Queued: the override is applied later on PhoenixThread.
     */
    public static void overrideSchemaValue(final Schema.Base base, @Nullable final Object value) {
        overrideBaseValue(base, value, true);
    }


    /**
     * Drops queued logs instead of writing them, then disables collection asynchronously.
     */
    public static void panic() {

        if (logQueue != null) {
            logQueue.stopLoadingFromDisk();
            logQueue.stopPostingQueue();
            logQueue.drop();
        }

        disableLocalCollection();
        Log.v("PhoenixCloud", "Panic!");
    }


    /**
     * enqueueEvent decides on PhoenixThread whether the event is kept or dropped.
     */
    public static void receiveLogEvent(final EventBuilder b) {

        PhoenixThread.execute(() -> PhoenixCloud.submitEvent(b));
    }


    /**
     * Must be called before build() runs its setup: initializeSdk attaches the listener only if
     * the observer is registered by then, and replays the resume or stop seen meanwhile.
     */
    public static void registerLifecycleCallback() {

        lifecycleObserver.register();
    }

    public static void sendLogsNow() {
        sendLogsNow(EgressFailurePolicy.FAILURE_POLICY_DEFAULT);
    }


    /**
     * Written straight into Schema.sDimensions on the caller thread, with no check of the disabled
     * flag.
     */
    public static void setDimension(final String key, final Object value) {

        Schema.sDimensions.put(key, value);
    }


    public static void setErrorListener(PhoenixErrorListener errorListener) {

        PhoenixErrorChecker.setListener(errorListener);
    }


    /**
     * Needs a successful startCollection; keeps the queue's current interval.
     */
    public static void startPeriodicUploading() {

        if (localCollectionDisabled || !initialized) {
            return;
        }


        if (logQueue != null) {
            logQueue.startPostingQueue(activeEndpoints);
        }
    }

    /**
     * Runs rotateSession on PhoenixThread.
     */
    @java.lang.SuppressWarnings("unused")
    public static void turnoverSession() {
        PhoenixThread.execute(
                PhoenixCloud::rotateSession);

    }


    public static void unregisterLifecycleCallback() {
        // Clearing the listener first means callbacks that arrive before removal are stored as
        // pending instead of being forwarded.
        lifecycleObserver.setListener(null);
        lifecycleObserver.unregister();
    }


    /**
     * Sets up DeviceSpy again and reruns startCollection, which does nothing if initialized is
     * already true.
     */
    protected void onEnable() {

        if (autoStartEnabled) {
            DeviceSpy.initialize(context);
            restartCollection();
        }
    }


    /**
     * Uses AppInfo's id when no app id was configured; startCollection also does this for ids
     * starting with "-".
     */
    protected void onValidate() {

        if (autoStartEnabled) {
            validationPending = true;
        }


        if (configAppId == null || configAppId.isEmpty()) {
            configAppId = AppInfo.getAppId();
        }
    }


    /**
     * Only the first call sets up AppInfo, the file system, networking and the session store under
     * <files dir>/fnx/sessions2 and creates instance; later calls are ignored whatever their
     * arguments.
     */
    private static void initInstance(final Context context, final String bundle, final String apiKey, final boolean debug, final EndPoints endPoints) {

        if (instance == null) {

            Konsole.d("PhoenixCloud", "INIT " + bundle + " ");
            AppInfo.setAppID(bundle);
            FileSystem.setContext(context);

            NetworkUtil.initialize(context);
            SessionMan.getInstance().initialize(context, context.getFilesDir() + "/fnx/sessions2");

            instance = new PhoenixCloud(context, bundle, apiKey, debug, endPoints);
        }
    }

    @java.lang.SuppressWarnings("unused")
    public String getClientVersion() {
        return VERSION;
    }


    /**
     * The identifier only switches the lookup on; the template is looked up by name. Example:
     * buildEvent("purchase", "x") returns a clone of a registered "purchase" template; with null,
     * or with no such template, a new builder is returned.
     */
    public static EventBuilder buildEvent(final String name, @Nullable final String templateIdentifier) {

        if (templateIdentifier != null) {

            EventBuilder existing = eventTemplates.get(name);

            if (existing != null) {
                return existing.makeClone(name);
            }
        }

        return new EventBuilder(name);
    }


    /**
     * Clones the given builder under the new name when it has a name; a nameless builder is not
     * copied. A null builder throws NullPointerException.
     */
    public static EventBuilder buildEvent(final String name, EventBuilder eventBuilder) {

        if (eventBuilder.getEventName() != null) {
            return eventBuilder.makeClone(name);
        }

        return new EventBuilder(name);
    }

    public static void overrideSchemaValue(final Schema.Base base, @Nullable final Callable<Object> valueGetter) {
        overrideSchemaValue(base, valueGetter, true);
    }


    /**
     * Unlike startPeriodicUploading, this does not check initialized.
     */
    public static void sendLogsNow(EgressFailurePolicy policy) {

        if (!localCollectionDisabled) {

            // Read once: releaseResources may null the field on PhoenixThread meanwhile.
            LogQueue queue = logQueue;
            if (queue == null) {
                return;
            }

            queue.postQueueNow(activeEndpoints, policy);

        }
    }


    /**
     * With queue false the override is applied at once on the caller thread; with true it is
     * deferred to PhoenixThread.
     */
    public static void overrideSchemaValue(final Schema.Base base, @Nullable final Callable<Object> valueGetter, boolean queue) {

        if (localCollectionDisabled) {
            return;
        }

        if (queue) {
            PhoenixThread.execute(() -> applyCallableOverride(base, valueGetter));
        } else {
            Schema.overrideBase(base, valueGetter);
        }
    }

    private static boolean hasText(String value) {
        return value != null && !value.isEmpty();
    }


    /**
     * Posting is stopped before the interval changes and started again, so the new interval
     * applies from the restart. The default queue is built with a millisecond interval.
     */
    public static void startPeriodicUploading(long interval) {

        if (localCollectionDisabled || !initialized) {
            return;
        }

        if (logQueue != null) {
            logQueue.stopPostingQueue();
            logQueue.setPostInterval(interval);
            logQueue.startPostingQueue(activeEndpoints);
        }
    }


    private static void submitEvent(EventBuilder event) {

        enqueueEvent(event);
    }


    @SuppressWarnings("unchecked")
    private static void applyOverride(Schema.Base base, @Nullable Object value) {
        Schema.overrideBase(base, value);
    }


    private static void applyCallableOverride(Schema.Base base, Callable callable) {
        Schema.overrideBase(base, callable);
    }


    /**
     * Checks the disabled flag and initialized, resolves appId, prevalidates endpoint URIs in
     * debug mode, rejects an empty app id or key, then activates the endpoints and creates the
     * queue.
     */
    private void startCollection(boolean firstRun) {


        if (localCollectionDisabled) {
            initialized = false;
            return;
        }

        if (initialized) {
            return;
        }

        // configAppId must be non-null here. Example: "" or "-x" is replaced by
        // AppInfo.getAppId(), while "com.app" is used as it is.
        if (!configAppId.isEmpty() && !configAppId.startsWith("-")) {
            appId = configAppId;
        } else {
            appId = AppInfo.getAppId();
        }

        if (isDebug()) {

            if (endpointsConfig != null) {
                endpointsConfig.preValidateURIs();
            }

            if (secondaryEndpoints != null) {
                secondaryEndpoints.preValidateURIs();
            }
        }


        // A failure returns with initialized still false and no new queue, so a later resume or
        // manualInitialize tries again.
        if (!isValidAppId(appId)) {
            new StringBuilder()
                    .append("App bundle id")
                    .append(" : ")
                    .append(appId)
                    .append(" is invalid !")
                    .toString();

            return;
        }

        if (!hasText(configApiKey)) {
            new StringBuilder()
                    .append("API KEY : ")
                    .append(configApiKey)
                    .append(" is invalid")
                    .toString();
            return;
        }

        apiKey = configApiKey;
        // Reference assignment, so setKey also changes endpointsConfig.
        activeEndpoints = endpointsConfig;
        activeEndpoints.setKey(configApiKey);

        // initialized depends on whether the endpoints accept the key. The queue below is created
        // either way, once; a later call (manualInitialize, or a resume while initialized stays
        // false) keeps it, with its logs and its posting routine.
        initialized = activeEndpoints.canSend();

        if (logQueue == null) {
            logQueue = new LogQueue(logDirectory, runtimeUploadInterval.toMillis(), queueLimit);
        }

    }


    /**
     * Always builds a new builder from the attributes and ignores any template registered under
     * the name.
     */
    public static void logEvent(final String name, @Nullable Map<String, Object> attributes) {

        if (localCollectionDisabled) {
            return;
        }

        EventBuilder b = new EventBuilder(name, attributes);
        b.logNow();
    }


    /**
     * Rejects only the empty string.
     */
    private static boolean isValidAppId(String bundle) {
        return !bundle.isEmpty();
    }


    /**
     * Without a queue, or for a null or nameless event, the event is dropped silently unless in
     * debug mode. Attribute and dimension maps go back to the pool only for non-template builders,
     * after makeEvent has used them. Templates keep theirs for reuse.
     */
    private static void enqueueEvent(EventBuilder event) {

        // In debug mode each guard throws on PhoenixThread instead of dropping the event.
        if (logQueue == null) {

            if (isDebug()) {
                throw new RuntimeException("Phoenix not yet initialized");
            }

            return;
        }


        if (event == null || event.getEventName() == null) {

            if (isDebug()) {
                throw new RuntimeException("event name is empty");
            }
            return;
        }

        if (localCollectionDisabled) {

            if (isDebug()) {
                Log.v("PhoenixCloud", "Discarding log event : " + event.getEventName() + ",local collection has been disabled");
            }
            return;
        }

        // The session's event counter moves on for every event that gets past the guards.
        final KoreHashMap<String, Object> log = Schema.makeEvent(event, sessionMan.incrementEventCount());
        if (!event.isTemplate()) {
            InternalPools.maybeReturn(event.getAttributes());
            InternalPools.maybeReturn(event.getDimensions());
        }
        logQueue.receive(log);
    }


    /**
     * Same queued-or-immediate choice as the Callable overload; initializeSdk passes false so
     * builder overrides are in Schema before any replayed resume.
     */
    private static void overrideBaseValue(final Schema.Base base, @Nullable final Object value, boolean queue) {

        if (localCollectionDisabled) {
            return;
        }

        if (queue) {
            PhoenixThread.execute(() -> applyOverride(base, value));
        } else {
            Schema.overrideBase(base, value);
        }
    }


    /**
     * Options are read when initializeSdk runs on PhoenixThread, not when build() is called.
     */
    public static class Builder {

        private final KoreHashMap<Schema.Base, Object> baseOverrides;
        private Debugger.DebugLogListener debugListener;
        private boolean debugModeEnabled = false;
        private boolean staticEventsEnabled;
        private boolean testEndpointEnabled = false;

        /**
         * The test flag takes precedence over debug mode. Both send to the test paths, the test
         * flag builds an EndPointsTest, and the default uses the raw-data paths; all four URLs
         * share one host.
         */
        private EndPoints createEndpoints() {

            // The host is a placeholder; the system property "phoenix.host" (e.g.
            // http://127.0.0.1:8080) points the endpoints at another server for a run or a test.
            String host = System.getProperty("phoenix.host", "https://api.telemetry.example");
            if (testEndpointEnabled) {
                return new EndPointsTest(
                        host + "/analytics/verifyApiKey",
                        host + "/analytics/sendTest",
                        host + "/analytics/sendBatchTest",
                        host + "/analytics/getBirthdate"

                );
            } else if (debugModeEnabled) {
                return new EndPoints(
                        host + "/analytics/verifyApiKey",
                        host + "/analytics/sendTest",
                        host + "/analytics/sendBatchTest",
                        host + "/analytics/getBirthdate"
                );
            }
            return new EndPoints(
                    host + "/analytics/verifyApiKey",
                    host + "/analytics/sendRawData",
                    host + "/analytics/sendRawDataBatch",
                    host + "/analytics/getBirthdate"
            );
        }

        /**
         * Returns at once; setup runs later on PhoenixThread.
         */
        public void build(Context application, String bundle, String key) {
            PhoenixThread.execute(() -> initializeSdk(application, bundle, key));
        }

        /**
         * Stored only; applied in initializeSdk after the instance exists.
         */
        public Builder overrideSchemaValue(Schema.Base base, @Nullable Object value) {
            baseOverrides.put(base, value);
            return this;
        }


        public Builder setDebugListener(Debugger.DebugLogListener listener) {
            debugListener = listener;
            return this;
        }


        public Builder setDebugMode(boolean debug) {
            debugModeEnabled = debug;
            return this;
        }

        /**
         * Applied at once to the global checker, unlike the other options.
         */
        public Builder setErrorListener(PhoenixErrorListener listener) {
            PhoenixErrorChecker.setListener(listener);
            return this;
        }

        public Builder setTestEndPoint(boolean test) {
            testEndpointEnabled = test;
            return this;
        }

        public Builder setupStaticEvents(boolean enableStaticEvents) {
            staticEventsEnabled = enableStaticEvents;
            return this;
        }

        /**
         * PhoenixThread is set up here so that build() can schedule onto it.
         */
        private Builder() {
            PhoenixThread.initialize();
            baseOverrides = new KoreHashMap<>();
        }

        private void initializeSdk(Context application, String bundle, String key) {

            if (debugListener != null) {
                Debugger.listener = debugListener;
            }

            // Below Android 5.0 collection is disabled for the process and nothing else is set up.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                new StringBuilder()
                        .append(Build.VERSION.SDK_INT)
                        .append(" android version")
                        .append(",")
                        .append("phoenix disabled")
                        .toString();

                PhoenixCloud.localCollectionDisabled = true;
                return;
            }


            PhoenixTime.initialize(application);
            EndPoints endpoints = createEndpoints();
            // Ignored if an instance already exists, so a second build keeps the first
            // configuration.
            PhoenixCloud.initInstance(application, bundle, key, debugModeEnabled, endpoints);

            if (staticEventsEnabled) {
                PhoenixCloud.startInitialization();
            }

            // Applied synchronously so the values are in Schema before the replayed resume below
            // records a session.
            for (Schema.Base schemaBase : baseOverrides.keySet()) {
                overrideBaseValue(schemaBase, baseOverrides.get(schemaBase), false);
            }

            // Attaching the listener and then replaying pending states delivers a resume or stop
            // that happened before the instance existed.
            if (lifecycleObserver.isRegistered()) {

                lifecycleObserver.setListener(new BuilderLifecycleListener(this));
                lifecycleObserver.triggerPendingStates();
            }

            // Focus reported through onFocusChanged before the instance existed; resumeSession is
            // called directly because this already runs on PhoenixThread.
            if (pendingFocus) {
                pendingFocus = false;
                PhoenixCloud.instance.resumeSession();
            }

        }

    }
}
