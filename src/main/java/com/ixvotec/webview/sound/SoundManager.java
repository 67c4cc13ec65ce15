package com.ixvotec.webview.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Game sounds for the web pages, played through a SoundPool. A sound is named by instrument and
 * name; its file is the asset res/sound/<instrument>/<name>.mp3.
 */
public class SoundManager {
    private static final String TAG = "SoundManager";
    private static final String ASSET_DIR = "res/sound/";
    private static final String ASSET_EXT = ".mp3";
    private static final int MAX_STREAMS = 8;

    public interface SoundLoadCompleteListener {
        /**
         * result is the number of sounds that failed to load: 0 when all are ready.
         */
        void onSoundLoadCompleted(int result);
    }

    private static SoundManager sInstance;

    private SoundPool mSoundPool;
    /** full sound name -> SoundPool sample id, for samples that finished loading */
    private final Map<String, Integer> mLoaded = new HashMap<String, Integer>();
    /** SoundPool sample id -> full sound name, for samples still loading */
    private final Map<Integer, String> mLoading = new HashMap<Integer, String>();
    private final Set<String> mFailed = new HashSet<String>();
    private SoundLoadCompleteListener mListener;

    public static synchronized SoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoundManager();
        }
        return sInstance;
    }

    public static String buildFullSoundName(String instrument, String name) {
        return instrument + "/" + name;
    }

    /**
     * Loads the named sounds that are not loaded yet and tells the listener when all of them have
     * finished; with nothing to load it is told at once.
     */
    public synchronized void initSounds(Context context, String[] fullSoundNames, SoundLoadCompleteListener listener) {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                    .build();
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    onLoaded(sampleId, status);
                }
            });
        }
        mListener = listener;
        mFailed.clear();
        if (fullSoundNames != null) {
            for (String fullName : fullSoundNames) {
                if (mLoaded.containsKey(fullName) || mLoading.containsValue(fullName)) {
                    continue;
                }
                try {
                    AssetFileDescriptor afd = context.getAssets().openFd(ASSET_DIR + fullName + ASSET_EXT);
                    mLoading.put(mSoundPool.load(afd, 1), fullName);
                    afd.close();
                } catch (IOException e) {
                    Log.d(TAG, "no sound " + fullName + ": " + e);
                    mFailed.add(fullName);
                }
            }
        }
        notifyIfDone();
    }

    private synchronized void onLoaded(int sampleId, int status) {
        String fullName = mLoading.remove(sampleId);
        if (fullName == null) {
            return;
        }
        if (status == 0) {
            mLoaded.put(fullName, sampleId);
        } else {
            mFailed.add(fullName);
        }
        notifyIfDone();
    }

    private void notifyIfDone() {
        if (mLoading.isEmpty() && mListener != null) {
            SoundLoadCompleteListener listener = mListener;
            mListener = null;
            listener.onSoundLoadCompleted(mFailed.size());
        }
    }

    public synchronized boolean isSoundLoaded(String instrument, String name) {
        return mLoaded.containsKey(buildFullSoundName(instrument, name));
    }

    /**
     * loop as SoundPool takes it: 0 plays once, -1 forever. False when the sound is not loaded or
     * could not be played.
     */
    public synchronized boolean playSound(String instrument, String name, float volume, int loop) {
        Integer sampleId = mLoaded.get(buildFullSoundName(instrument, name));
        return sampleId != null && mSoundPool.play(sampleId, volume, volume, 1, loop, 1.0f) != 0;
    }
}
