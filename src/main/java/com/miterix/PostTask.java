/*
 * Sends one batch per timer tick. Each tick hands sendNextBatch to PhoenixThread, which checks
 * every send condition, copies a batch from LogQueue, builds a request from the endpoints and
 * attaches a TimerResponseListener. Unlike LogQueue.postQueue it applies no failure policy; a tick
 * that cannot send just waits for the next.
 */
package com.miterix;

import android.os.Looper;

import com.cynovik.Konsole;
import com.cynovik.KoreHashMap;
import com.cynovik.networkutil.NetworkUtil;

import java.util.List;
import java.util.TimerTask;

class PostTask extends TimerTask {
    final LogQueue logQueue;
    final EndPoints endPoints;

    PostTask(LogQueue logQueue, EndPoints endPoints) {
        this.logQueue = logQueue;
        this.endPoints = endPoints;
    }

    private void sendNextBatch(EndPoints ep) {

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        if (logQueue.isLoadingFromDisk()) {
            return;
        }
        if (PhoenixCloud.isLocalCollectionDisabled())
            return;

        // Each check returns quietly; the timer stays scheduled and tries again next period.
        if (logQueue.queue.size() == 0 || !NetworkUtil.isNetworkAvailable()) return;

        if (!logQueue.canSendFreely) return;
        if (logQueue.sending) return;
        if (logQueue.isGeoFetchInProgress()) return;

        List< KoreHashMap<String, Object> > chunk = logQueue.takeBatch(logQueue.queue, logQueue.batchSize);
        if (chunk == null) {
            logQueue.queue.clear();
            Konsole.e("LogQueue", "post handle null", new Exception());
            return;
        }
        if (chunk.size() == 0) {
            logQueue.queue.clear();
            Konsole.e("LogQueue", "post handle null", new Exception());
            return;
        }

        RequestHandler requestHandler;
        if (chunk.size() == 1) {
            // false marks a single log; the batch form is the map {"data": chunk}, built with
            // true.
            requestHandler = ep.createRequestHandler(chunk.get(0).serialize(), false);
        } else {
            KoreHashMap<String, Object> batchDataMap = InternalPools.getMap();
            batchDataMap.put("data", chunk);

            requestHandler = ep.createRequestHandler(batchDataMap.serialize(), true);
            InternalPools.returnMap(batchDataMap);
        }
        // A null handler clears the whole queue, dropping those logs without a disk write.
        if (requestHandler == null) {
            logQueue.queue.clear();
            Konsole.e("LogQueue", "post queue routine null post ", new Exception());
            return;
        }
        requestHandler.setListener(new TimerResponseListener(this, chunk));
        ep.executeRequest(requestHandler);
    }

    @Override
    public void run() {
        // Moves the work off the Timer thread so queue is only touched on PhoenixThread, as
        // checkThread requires in debug.
        PhoenixThread.execute(() -> sendNextBatch(endPoints));
    }
}
