package com.alvolor.sharedlibs;

import android.content.Context;

import com.alvolor.sharedlibs.utils.ObjectSerializer;

import java.io.File;
import java.util.HashMap;

/** Singleton Manager class that queues Zip Archive Decompressions and provides robust save/resume functionality in case of App close/crash. */
public class ZipArchiveDecompressManager implements ZipArchiveDecompressor.ZipArchiveDecompressorListener {

    private Context context = null;
    private ObjectSerializer serializer = null;

    private ZipArchiveDecompressor decompressor = null;
    private boolean isDecompressing = false;

    /**
     * Keyed by archive path, so one archive is queued only once. Each entry holds zipArchivePath,
     * destinationPath and deleteAfterDecompress as strings, keeping the saved map all strings.
     */
    private HashMap<String, HashMap<String, String>> queue = new HashMap<String, HashMap<String, String>>();

    private static final String ZIP_ARCHIVE_DECOMPRESSOR_QUEUED_FILES_FILENAME = "ZipArchiveDecompressManagerQueued.sav";

    /** Shared Instance */
    private static ZipArchiveDecompressManager sharedInstance;

    /**
     * Registers itself as the decompressor's listener, so every finish or failure goes through
     * handleDidDecompress.
     */
    public ZipArchiveDecompressManager() {
        super();

        decompressor = new ZipArchiveDecompressor();
        decompressor.listener = this;
    }

    public static ZipArchiveDecompressManager getSharedInstance() {
        // We cannot set a few key variables just yet so we wait until setContext and setSerializer are called before loading the queue.
        if(sharedInstance == null) {
            sharedInstance = new ZipArchiveDecompressManager();
        }
        return sharedInstance;
    }

    /**
     * Either setter may be called first. The queue loads only once both context and serializer are
     * set.
     */
    public void setContext(Context context) {
        this.context = context;
        loadQueue();
    }

    public void setSerializer(ObjectSerializer serializer) {
        this.serializer = serializer;
        loadQueue();
    }

    /**
     * The entry is queued and saved before decompression starts, so if the app dies mid-run,
     * loadQueue finds it on the next start and decompresses it again. Runs synchronously on the
     * calling thread.
     */
    public boolean decompress(String zipArchivePath, String destinationPath, Boolean deleteAfterDecompress) {
        enqueue(zipArchivePath, destinationPath, deleteAfterDecompress);
        return decompressor.decompress(zipArchivePath, destinationPath);
    }

    /**
     * At most one archive runs at a time. "First" is whatever the HashMap yields first, with no
     * ordering guarantee.
     */
    private boolean decompressNext() {
        if(isDecompressing) {
            return false;
        }
        if(queue.size() < 1) {
            return false;
        }

        isDecompressing = true;

        // Get the first item in the queue
        for(HashMap<String, String> target : queue.values())
        {
            String zipArchivePath = target.get("zipArchivePath");
            String destinationPath = target.get("destinationPath");

            return decompressor.decompress(zipArchivePath, destinationPath);
        }
        // Queue is empty for some reason. We should never reach this point.
        return false;
    }

    private void deleteFile(String zipArchivePath) {
        File f = new File(zipArchivePath);
        f.delete();
    }

    /**
     * A repeated path is ignored, keeping the first destination and delete flag.
     */
    private void enqueue(String zipArchivePath, String destinationPath, Boolean deleteAfterDecompress) {
        // Did we already queue this item?
        if(queue.containsKey(zipArchivePath)) {
            return;
        }

        HashMap<String, String> entry = new HashMap<String, String>();
        entry.put("zipArchivePath", zipArchivePath);
        entry.put("destinationPath", destinationPath);
        entry.put("deleteAfterDecompress", deleteAfterDecompress.toString());

        queue.put(zipArchivePath, entry);

        saveQueue();
    }

    /**
     * Called on both success and failure, so a failing archive is dropped from the queue rather
     * than retried, and kept on disk. Paths not in the queue are ignored.
     */
    private void handleDidDecompress(String zipArchivePath, boolean decompressed) {
        HashMap<String, String> entry = queue.get(zipArchivePath);
        if(entry == null) {
            return;
        }

        // The flag is stored as a string, so valueOf parses it. Anything other than "true" means
        // false.
        Boolean deleteAfterDecompress = Boolean.valueOf(entry.get("deleteAfterDecompress"));
        if(deleteAfterDecompress && decompressed) {
            deleteFile(zipArchivePath);
        }

        queue.remove(zipArchivePath);
        saveQueue();

        isDecompressing = false;
        decompressNext();
    }

    /**
     * A saved map is adopted only if its first value is itself a HashMap. Otherwise the current
     * queue is kept.
     */
    private void loadQueue() {
        if(context == null || serializer == null) {
            return;
        }

        Object object = serializer.deserialize(context, ZIP_ARCHIVE_DECOMPRESSOR_QUEUED_FILES_FILENAME);
        if(object != null) {
            if (object instanceof HashMap) {
                HashMap<String, Object> dict = (HashMap<String, Object>) object;
                if (dict.size() > 0) {
                    Object val = null;
                    for (Object value: dict.values()) {
                        val = value;
                        break;
                    }

                    // Test for a value in the dictionary and make sure it's a HashMap that contains the data we need.
                    if (val instanceof HashMap) {
                        queue = (HashMap<String, HashMap<String, String>>) (HashMap) dict;
                        decompressNext();
                    }
                }
            }
        }
    }

    /**
     * Does nothing until both context and serializer are set, so entries queued earlier are saved
     * only with the next change.
     */
    private void saveQueue() {
        if(context == null || serializer == null) {
            return;
        }

        serializer.serialize(context, ZIP_ARCHIVE_DECOMPRESSOR_QUEUED_FILES_FILENAME, queue);
    }

    // ---- ZipArchiveDecompressorListener methods
    @Override
    public void zipArchiveDecompressorDidDecompress(String zipArchivePath, String destinationPath) {
        handleDidDecompress(zipArchivePath, true);
    }

    @Override
    public void zipArchiveDecompressorDidFailToDecompress(String zipArchivePath, String destinationPath) {
        handleDidDecompress(zipArchivePath, false);
    }

}
