/*
 * Holds logs in memory until they are posted, by two paths: a Timer that runs PostTask at a fixed
 * rate, and postQueueNow, which sends one batch at once through a BatchResponseListener. takeBatch
 * copies a batch from the head of queue, markSending moves it to inFlight once the request is
 * queued, and the reply either frees it or puts it back at the head. The sending flag keeps one
 * batch out at a time. receive unpacks "data" batches and drops repeated uuids. Logs can be
 * written to files under diskPath and later read back through receiveBatch.
 */
package com.miterix;

import android.os.Looper;

import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.cynovik.DeviceSpy;
import com.cynovik.FileSystem;
import com.cynovik.FileSystemAsync;
import com.cynovik.GsonUtility;
import com.cynovik.Konsole;
import com.cynovik.KoreHashMap;
import com.cynovik.networkutil.NetworkUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.annotation.Nullable;

import okhttp3.Call;

import org.json.JSONObject;

public class LogQueue {
    /**
     * Guards only loadFuture, which the disk executor's listener clears from another thread.
     */
    private static final Object lock = new Object();
    /**
     * Logs waiting to be sent, oldest first; batches are taken from index 0 and failed batches go
     * back there.
     */
    List<KoreHashMap<String, Object>> queue = new PhoenixList<>();
    /**
     * Set by markSending and cleared by releaseInFlight or requeueFront; while true neither send
     * path takes a new batch.
     */
    boolean sending = false;
    /**
     * Must be set true through setCanSendFreely before either send path posts anything; while
     * false they return without applying any failure policy.
     */
    boolean canSendFreely = false;
    /**
     * Largest batch size and, when 1 or more, the queue length that triggers expeditePostingQueue;
     * 0 or less means no limit and no trigger.
     */
    int batchSize;
    /**
     * hashCodes of uuids already accepted, kept until dropAll; two uuids with the same hashCode
     * count as one.
     */
    private HashSet<Integer> uuidHashes = new HashSet<>();
    /**
     * Logs whose request was queued but not yet answered; writeToDisk saves only queue, not these.
     */
    private List<KoreHashMap<String, Object>> inFlight = new PhoenixList<>();
    private String diskPath;
    private StringBuilder buffer;
    private Timer postTimer;
    /**
     * Last call made by postQueue, kept so it can be cancelled.
     */
    private Call postCall;
    /**
     * Non-null from submit until the load completes or is cleared.
     */
    private ListenableFuture<Boolean> loadFuture;
    /**
     * Period in ms between PostTask runs, used at the next postQueueRoutine; it must be positive
     * or scheduleAtFixedRate throws IllegalArgumentException.
     */
    private long postInterval;

    public LogQueue(String diskPath, long postInterval, int batchSize) {
        this.diskPath = diskPath;
        buffer = new StringBuilder();
        this.batchSize = batchSize;
        this.postInterval = postInterval;
    }

    /**
     * True only while no geo fetch has finished (last fetch time 0) and the current time in ms is
     * less than 30 from the fetch start in either direction, since the gap is taken with Math.abs.
     */
    final boolean isGeoFetchInProgress() {
        return DeviceSpy.GeoIP.getLastFetchedAt() == 0 && Math.abs(System.currentTimeMillis() - DeviceSpy.GeoIP.getStartedFetchAt()) < 30;
    }

    public void blitToDisk(boolean clearMemory) {
        PhoenixThread.execute(() -> writeToDisk(clearMemory));
    }

    public void drop() {
        PhoenixThread.execute(this::dropAll);
    }

    /**
     * Acts only when postCall has been executed: that call is cancelled and the timer restarted,
     * so the next PostTask run comes after its 5000 ms delay. With no call made yet it does
     * nothing.
     */
    public void expeditePostingQueue() {
        Konsole.d("LogQueue", "expeditePostingQueue " + (postCall != null && postCall.isExecuted()));
        if (postCall != null && postCall.isExecuted()) {
            postCall.cancel();
            postQueueRoutine(PhoenixCloud.getEndpoints());
        }
    }

    public void onLowMemory() {
        stopLoadingFromDisk();
        stopPostingQueue();
        buffer.setLength(0);
    }

    /**
     * Unlike postQueueRoutine, a failed precondition here, including no network or a geo fetch in
     * progress, runs the failure policy at once. A pending call not yet executed is cancelled
     * before the new post is scheduled.
     */
    public void postQueueNow(EndPoints ep, EgressFailurePolicy policy) {
        if (queue.size() == 0) return;
        if (!PhoenixCloud.isReadyToUpload() || !ep.canSend() || Schema.isBaseLogMissing() || !NetworkUtil.isNetworkAvailable() || isGeoFetchInProgress()) {
            handleFailure(policy);
            return;
        }
        if (postCall != null && !postCall.isExecuted()) {
            postCall.cancel();
        }
        PhoenixThread.execute(() -> postQueue(ep, policy));
    }

    /**
     * Replaces any earlier timer, so only one PostTask schedule is active; the first run comes
     * 5000 ms after this call, then every postInterval ms. If a precondition fails, the old timer
     * keeps running.
     */
    public void postQueueRoutine(EndPoints ep) {
        if (PhoenixCloud.isLocalCollectionDisabled() || !PhoenixCloud.isReadyToUpload() || !ep.canSend() || Schema.isBaseLogMissing()) {
            return;
        }
        if (postTimer != null) postTimer.cancel();
        postTimer = new Timer();
        postTimer.scheduleAtFixedRate(new PostTask(this, ep), 5000, postInterval);
    }

    /**
     * Must run on PhoenixThread. A map whose only key is "data" is a batch: {"data":[a,b]} is
     * split and a and b are received one by one, while {"data":[...],"uuid":"x"} has two keys and
     * is stored as one log.
     */
    public void receive(@Nullable KoreHashMap<String, Object> data) {
        checkThread();
        if (data == null) return;
        if (data.isEmpty()) return;
        Object postBatch = data.get("data");
        if (data.size() == 1 && postBatch != null) {
            if (postBatch instanceof Collection) {
                receiveBatch((Collection) postBatch);
            } else {
                PhoenixErrorChecker.onException("receive", "error type:" + postBatch, new Exception());
            }
            return;
        }
        // A log with a uuid is kept only the first time its uuid's hashCode is seen; logs without
        // a uuid are never filtered.
        if (data.get("uuid") != null) {
            if (uuidHashes.add(data.get("uuid").hashCode())) {
                enqueue(data);
            }
        } else {
            enqueue(data);
        }
    }

    public void receiveBatch(@Nullable Collection batch) {
        if (batch == null) return;

        // Holds the batch's own monitor while iterating, so other code that locks the same
        // collection cannot change it mid-loop.
        synchronized (batch) {

            for (Object message : batch) {
                // Each element becomes a KoreHashMap before receive. Maps of that type pass as
                // they are, strings and JSONObjects are parsed with Gson, and other Maps are
                // copied into a pooled map. Any other type is reported and skipped. A parse error
                // leaves data null, which receive ignores.
                if (message instanceof KoreHashMap) {
                    receive((KoreHashMap<String, Object>) message);
                    continue;
                }
                KoreHashMap<String, Object> data = null;
                if (message instanceof String) {
                    try {
                        data = parseMap((String) message);
                    } catch (Exception e) {
                        PhoenixErrorChecker.onException("receiveBatch", "error converting string to map", e);
                    }
                } else if (message instanceof JSONObject) {
                    try {
                        data = parseJsonMap((JSONObject) message);
                    } catch (Exception e) {
                        PhoenixErrorChecker.onException("receiveBatch", "error converting json to map", e);
                    }
                } else if (message instanceof Map) {
                    data = InternalPools.getMap();
                    data.putAll((Map) message);
                } else {
                    PhoenixErrorChecker.onException("receiveBatch", "type error:" + message, new Exception());
                    continue;
                }
                receive(data);
            }
        }
    }

    public void reclaimPendingLogs() {
        PhoenixThread.execute(this::restoreInFlight);
    }

    public void remapBaseValue(String baseKeyName, Object newValue) {
        PhoenixThread.execute(() -> remapValue(baseKeyName, newValue));
        Konsole.d("LogQueue", "remapBaseValue");
    }

    /**
     * Runs on the caller's thread and touches only queue, not inFlight. birthDate is multiplied by
     * 1000 before comparing with AT_MILLIS, so it is taken in seconds; each log must hold a Long
     * under AT_MILLIS or the cast and unboxing throw.
     */
    public void remapBirthDate(long birthDate) {
        for (KoreHashMap<String, Object> postLog : queue) {
            long logTimeMillis = (Long) postLog.get(Schema.Base.AT_MILLIS.getName());
            postLog.put(Schema.Base.BIRTH_DATE.getName(), birthDate);
            // DEVICE_NEW is true when the log was made on the same day as the birth date.
            postLog.put(Schema.Base.DEVICE_NEW.getName(), PhoenixTime.isSameDay(birthDate * 1000, logTimeMillis));
        }
    }

    /**
     * Unlike stopLoadingFromDisk, this clears loadFuture whether or not a load is running, so the
     * next startLoadingFromDisk can submit again.
     */
    public void resetLoadFromDisk() {
        if (isLoadingFromDisk()) loadFuture.cancel(true);
        clearLoadFuture();
    }

    public void setCanSendFreely(boolean canSend) {
        canSendFreely = canSend;
    }

    public void setPostInterval(long miliSeconds) {
        postInterval = miliSeconds;
    }

    /**
     * loadFuture is set back to null when a load completes, so a later call loads again.
     */
    public void startLoadingFromDisk() {
        Konsole.d("LogQueue", "startLoadingFromDisk " + loadFuture);
        if (loadFuture == null) submitLoadFromDisk();
    }

    /**
     * Restarts the timer only when no immediate post is waiting, that is when postCall is null,
     * cancelled or already executed.
     */
    public void startPostingQueue(EndPoints ep) {
        Konsole.d("LogQueue", "startPostingQueue " + (postCall == null || postCall.isCanceled() || postCall.isExecuted()));
        if (postCall == null || postCall.isCanceled() || postCall.isExecuted())
            postQueueRoutine(ep);
    }

    /**
     * The cancel may interrupt the disk thread; the future is cleared here and again by its
     * completion listener.
     */
    public void stopLoadingFromDisk() {
        if (isLoadingFromDisk()) {
            loadFuture.cancel(true);
            clearLoadFuture();
        }
    }

    /**
     * Stops only the timer; a request already made keeps its listener and still reports back.
     */
    public void stopPostRoutine() {
        if (postTimer != null) {
            postTimer.cancel();
            postTimer = null;
        }
    }

    /**
     * Cancels only the immediate-post call; the timer keeps running.
     */
    public void stopPostingQueue() {
        Konsole.d("LogQueue", "stopPostingQueue " + (postCall != null));
        if (postCall != null) {
            postCall.cancel();
            postCall = null;
        }
    }

    /**
     * Also forgets every uuid, so logs seen before can be accepted again.
     */
    private void dropAll() {
        Konsole.d("LogQueue", "drop");
        queue.clear();
        inFlight.clear();
        uuidHashes.clear();
    }

    /**
     * Runs on the FileSystemAsync executor. Each file holds one JSON list; its logs are handed to
     * PhoenixThread and the file is deleted right after, before they are received. A file that
     * reads as null is deleted, while a file whose read throws is logged and kept. Returns false
     * if the listing step throws.
     */
    private Boolean loadFromDisk() throws Exception {
        try {
            File[] files = FileSystem.getFiles(diskPath);
            Konsole.d("LogQueue", "LOAD FROM DISK ROUTINE : files:" + files.length);
            for (File file : files) {
                try {
                    final ArrayList metricEvents = (ArrayList) FileSystem.tryReadJSON(file.getPath(), null);
                    if (metricEvents == null) {
                        Konsole.d("LogQueue", "LOAD FROM DISK ROUTINE : NULL LIST");
                        file.delete();
                    } else {
                        PhoenixThread.execute(() -> receiveLoaded(metricEvents));
                        file.delete();
                    }
                } catch (Exception e) {
                    Konsole.e("LogQueue", "load error : " + e.getMessage(), e);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Puts unanswered logs back for sending, after any already queued. When queue is empty the two
     * lists are swapped instead of copied, leaving inFlight as the empty former queue.
     */
    private void restoreInFlight() {
        if (inFlight.size() != 0) {
            if (queue.size() == 0) {
                List<KoreHashMap<String, Object>> temp = inFlight;
                inFlight = queue;
                queue = temp;
            } else {
                queue.addAll(inFlight);
                inFlight.clear();
            }
        }
    }

    /**
     * loadFuture is assigned before addListener runs, so the listener's clearLoadFuture always
     * comes after the assignment, even if the load has already finished.
     */
    private void submitLoadFromDisk() {
        if (PhoenixCloud.isLocalCollectionDisabled())
            return;

        final ListeningExecutorService es = FileSystemAsync.executorService;

        (loadFuture = es.submit(this::loadFromDisk)).addListener(new Runnable() {
            @Override
            public void run() {
                clearLoadFuture();
            }
        }, es);
    }

    /**
     * Writes the whole queue as one file named by the current time in ms. A false return keeps the
     * queue in memory whatever clearMemory says, and an empty queue writes no file.
     */
    private void writeToDisk(boolean clearMemory) {
        Konsole.d("LogQueue", "blitToDisk " + clearMemory + " " + queue.size());
        if (queue.size() == 0) {
            cleanUp(clearMemory);
            return;
        }
        try {
            boolean didBlit = FileSystem.tryWriteJson(diskPath + "/" + System.currentTimeMillis(), queue);
            if (didBlit) {
                stopLoadingFromDisk();
            } else {
                clearMemory = false;
            }
        } catch (Exception e) {
            // a write that throws is not reported
        }
        cleanUp(clearMemory);
    }

    /**
     * Called from onQueued. Logs stay in queue until this runs, so a batch whose request is never
     * queued is not left in inFlight.
     */
    final void markSending(List<KoreHashMap<String, Object>> batch) {
        checkThread();
        sending = true;
        queue.removeAll(batch);
        inFlight.addAll(batch);
    }

    /**
     * Replaces a value only in logs that already hold the key; logs missing it are left as they
     * are.
     */
    private void remapValue(String baseKeyName, Object newValue) {
        synchronized (queue) {
            Iterator<KoreHashMap<String, Object>> i = queue.iterator();
            while (i.hasNext()) {
                KoreHashMap<String, Object> map = i.next();
                if (map.containsKey(baseKeyName))
                    map.put(baseKeyName, newValue);
            }
        }
    }

    /**
     * Read under lock because the disk executor's listener clears loadFuture.
     */
    final boolean isLoadingFromDisk() {
        synchronized (lock) {
            return loadFuture != null && !loadFuture.isDone();
        }
    }

    /**
     * Checks only when PhoenixCloud.isDebug() is true; then any call made off the PhoenixThread
     * executor throws.
     */
    private void checkThread() {
        if (PhoenixCloud.isDebug()) {
            Konsole.d("LogQueue", "" + PhoenixThread.isCurrentThreadInExecutor());
            if (!PhoenixThread.isCurrentThreadInExecutor()) {
                throw new RuntimeException("receive running in thread : " + Thread.currentThread().getName());
            }
        }
    }

    /**
     * With batchSize 20, the 20th queued log calls expeditePostingQueue, and so does each later
     * one while 20 or more wait.
     */
    private void enqueue(KoreHashMap<String, Object> value) {
        queue.add(value);
        if (batchSize >= 1 && queue.size() >= batchSize) {
            expeditePostingQueue();
        }
    }

    private void receiveLoaded(ArrayList metricEvents) {
        receiveBatch(metricEvents);
    }

    /**
     * Called after a 200 reply. The maps go back to InternalPools, so nothing may use them
     * afterwards, and sending is cleared so the next batch can go.
     */
    void releaseInFlight(List<KoreHashMap<String, Object>> chunk) {
        checkThread();

        inFlight.removeAll(chunk);
        for (KoreHashMap<String, Object> map : chunk) {
            InternalPools.returnMap(map);
        }
        sending = false;
    }

    List<KoreHashMap<String, Object>> takeBatch(List<KoreHashMap<String, Object>> dataList, int desiredSize) {
        checkThread();
        // Returns null for an empty list. Otherwise it copies the first min(desiredSize, size)
        // logs without removing them, e.g. 7 logs with desiredSize 20 gives 7. A desiredSize of 0
        // or less sets no limit, as it sets no size trigger in enqueue.
        if (dataList.size() < 1) return null;

        List<KoreHashMap<String, Object>> messages;
        final int size = dataList.size();
        if (desiredSize < 1 || desiredSize > size) desiredSize = size;

        messages = new ArrayList<>();
        // The copy holds the same map objects as dataList; only the list is new.
        for (int i = 0; i < desiredSize; i++) {
            messages.add(dataList.get(i));
        }

        return messages;
    }

    /**
     * Clears only queue; inFlight and uuidHashes stay.
     */
    private void cleanUp(boolean clearMemory) {
        if (clearMemory) {
            Konsole.d("LogQueue", "cleanUp " + clearMemory + " " + queue.size());
            queue.clear();
        }
    }

    private void clearLoadFuture() {
        synchronized (lock) {
            loadFuture = null;
        }
    }

    /**
     * The flags combine. BLIT_TO_DISK with RELEASE writes the queue and then clears it if the
     * write succeeded. BLIT_TO_DISK alone writes and keeps it. RELEASE alone drops queue, inFlight
     * and uuids without writing. With neither flag everything stays in memory.
     */
    void handleFailure(EgressFailurePolicy policy) {
        boolean release = policy.hasFlag(EgressFailurePolicy.FAILURE_POLICY_RELEASE_FROM_QUEUE);
        if (policy.hasFlag(EgressFailurePolicy.FAILURE_POLICY_BLIT_TO_DISK)) {
            blitToDisk(release);
        } else if (release) {
            drop();
        }
    }

    /**
     * Only 200 counts as sent; another 2xx code such as 204 returns false and the batch is
     * requeued.
     */
    boolean handleResponseCode(int code) {
        if (code == HttpURLConnection.HTTP_OK) {
            PhoenixCloud.notifyLogsSent();
            return true;
        }

        return false;
    }

    /**
     * Adds the chunk at index 0 in its own order, so a failed batch is retried before newer logs.
     */
    void requeueFront(List<KoreHashMap<String, Object>> chunk) {
        checkThread();
        queue.addAll(0, chunk);
        inFlight.removeAll(chunk);
        sending = false;
    }

    /**
     * Runs on PhoenixThread. The chunk stays in queue until onQueued calls markSending.
     */
    private void postQueue(EndPoints ep, EgressFailurePolicy policy) {

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        // These two gates return without running the failure policy, so the logs wait for the
        // timer.
        if (!canSendFreely) return;
        if (sending) return;
        Call call;
        BatchResponseListener listener;
        List<KoreHashMap<String, Object>> chunk = takeBatch(queue, batchSize);
        listener = new BatchResponseListener(this, chunk, ep, policy);

        // takeBatch returns null only when queue is empty.
        if (chunk == null) {
            queue.clear();
            Konsole.e("LogQueue", "post handle null", new Exception());
            handleFailure(policy);
            return;
        }
        if (chunk.size() == 0) {
            queue.clear();
            Konsole.e("LogQueue", "post handle null", new Exception());
            handleFailure(policy);
            return;
        }

        // One log goes as its own serialized map; several are wrapped as {"data": chunk}, the
        // shape receive unpacks as a batch.
        if (chunk.size() == 1) {
            call = ep.sendLog(chunk.get(0).serialize(), listener);
        } else {
            KoreHashMap<String, Object> batchDataMap = InternalPools.getMap();
            batchDataMap.put("data", chunk);

            call = ep.sendBatch(batchDataMap.serialize(), listener);
            // The wrapper goes back to the pool only after serialize has built the request body.
            InternalPools.returnMap(batchDataMap);
        }

        postCall = call;
        if (call == null) {
            Konsole.e("LogQueue", "post handle null", new Exception());
            handleFailure(policy);
            return;
        }
    }

    private KoreHashMap<String, Object> parseMap(String message) throws Exception {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a KoreHashMap
        // rather than a plain map.
        Type mapType = new TypeToken<KoreHashMap<String, Object>>() {
        }.getType();
        return GsonUtility.gson.fromJson(message, mapType);
    }

    private KoreHashMap<String, Object> parseJsonMap(JSONObject message) throws Exception {
        Type mapType = new TypeToken<KoreHashMap<String, Object>>() {
        }.getType();
        // The JSONObject is turned back into its JSON text and parsed the same way as a string.
        return GsonUtility.gson.fromJson(String.valueOf(message), mapType);
    }
}
