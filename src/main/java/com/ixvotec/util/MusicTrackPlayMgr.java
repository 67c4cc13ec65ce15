/*
 * Plays a timeline of sound effects in real time and loops it. initTrack fills trackList from
 * JSON, and playRecord starts a Timer that waits one second and then calls playEffect every few
 * milliseconds on the timer thread. Each tick fires every cell whose time offset has passed and
 * advances index. stopRecord cancels the timer but keeps index and lastPauseTime, so a later
 * onResume continues from the same offset, while playRecord restarts from zero.
 */
package com.ixvotec.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicTrackPlayMgr {
    public class MusicCell {
        public String inst;
        public String key;
        public int time;
    }

    private static MusicTrackPlayMgr sInstance = null;
    private List<MusicCell> trackList = new ArrayList<MusicCell>();
    /**
     * timer and task are rebuilt after every stopRecord, because a cancelled Timer or an already
     * scheduled TimerTask cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Milliseconds between playEffect calls once the first delay has passed.
     */
    private long period = 3;
    private int index = 0;
    private static final int DELAY_TIME = 1000;
    /**
     * Wall-clock moment treated as offset zero; each tick subtracts it from the current time.
     */
    private long beginTime;
    /**
     * Elapsed milliseconds since beginTime as of the latest tick; onResume uses it to restore the
     * playback position.
     */
    private long lastPauseTime = 0;

    public static MusicTrackPlayMgr getInstance() {
        if (sInstance == null) {
            synchronized (MusicTrackPlayMgr.class) {
                sInstance = new MusicTrackPlayMgr();
            }
        }
        return sInstance;
    }

    private void initCheck() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    playEffect();
                }
            };

        }
    }

    public MusicTrackPlayMgr() {

    }

    public void playRecord() {
        stopRecord();
        initCheck();
        index = 0;
        lastPauseTime = 0;
        // Offset zero is placed one DELAY_TIME ahead, so the first tick, which fires after that
        // delay, sees about 0 ms elapsed.
        beginTime = System.currentTimeMillis() + DELAY_TIME;
        timer.schedule(task, DELAY_TIME, period);
    }

    public void stopRecord() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void onResume() {
        stopRecord();
        initCheck();
        // Moving beginTime back by lastPauseTime makes the first tick read the old offset. If
        // playback stopped at 4200 ms, the first tick after the 1000 ms delay computes about 4200
        // again. index is not reset, so cells already played are not repeated.
        beginTime = System.currentTimeMillis() + DELAY_TIME - lastPauseTime;
        timer.schedule(task, DELAY_TIME, period);
    }

    public void initTrack(String jsonString) {
        // An empty string returns before the clear, so the previous track is kept. Otherwise the
        // list is emptied first, and a JSONException partway through leaves only the cells parsed
        // before it.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        trackList.clear();
        try {
            JSONObject obUnserialize = new JSONObject(jsonString);
            if (!obUnserialize.isNull("play_track")) {
                JSONArray track = obUnserialize.getJSONArray("play_track");
                if (track != null) {
                    for (int i = 0; i < track.length(); i++) {
                        // Each element must be an array of the form [inst, key, time], with time
                        // in the same milliseconds as the elapsed offset in playEffect.
                        JSONArray cell = track.getJSONArray(i);
                        if (cell != null) {
                            MusicCell pCell = new MusicCell();
                            pCell.inst = cell.getString(0);
                            pCell.key = cell.getString(1);
                            pCell.time = cell.getInt(2);

                            trackList.add(pCell);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void playEffect() {
        long curTime = System.currentTimeMillis();
        lastPauseTime = curTime - beginTime;
        int trackSize = trackList.size();
        if (index < trackSize) {
            // Cells are taken in list order, and the loop stops at the first cell that is not yet
            // due, so the list needs ascending times. With cells at 0, 500 and 500 and 510 ms
            // elapsed, all three play in one tick.
            for (int i = index; i < trackSize; i++) {
                MusicCell cell = trackList.get(i);
                if (lastPauseTime < cell.time) {
                    return;
                } else {
                    Log.d("shengming", "android cell inst =" + cell.inst + " cell name =" + cell.key);
                    NativeUtil.playSoundEffect(cell.inst, cell.key);
                    index++;
                }
            }

        } else {
            // One tick after the last cell has played, playback restarts from index 0 with a fresh
            // timer and a new one-second delay, so the track repeats.
            stopRecord();
            playRecord();
        }
    }
}
