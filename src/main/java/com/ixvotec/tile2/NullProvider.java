/*
 * Provides a provider whose data operations do nothing, plus a static acquire/release pair that
 * holds one client connection to sContentUri. acquire replaces any held client with a new one and
 * sends an empty insert through it. release, under mLock, releases the held client and clears it
 * and sFixedSysBug.
 */
package com.ixvotec.tile2;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class NullProvider extends ContentProvider {
    private static Uri sContentUri = Uri.parse("content://com.chino.znmod4.null_provider");
    /**
     * The one client held across the whole process; it is replaced by each acquire and set to null
     * by release.
     */
    private static ContentProviderClient  sContentProviderClient = null;

    private static Object mLock = new Object();
    private static boolean  sFixedSysBug = false;  //是否已修复系统bug



    /**
     * Acquires a client for sContentUri and sends it an empty insert. Failures are only logged.
     * The client stays in sContentProviderClient until release or the next acquire.
     */
    public static void acquire(Context context) {
        try {
            //防止null指针
            ContentProviderClient contentProviderClient = getContentProviderClient(context);
            ContentValues values = new ContentValues();
            if (contentProviderClient != null) {
                contentProviderClient.insert(sContentUri, values);
            }
        } catch (Exception e) {

            String msg = e.toString();
            Log.d("mys", "NullProvider exception = " + msg);
        }

    }

    /**
     * Does nothing when no client is held; exceptions from releasing are swallowed.
     */
    public static void release(Context context) {

        synchronized (mLock) {
            try {
                if (sContentProviderClient != null ) {
                    sContentProviderClient.release();
                    sContentProviderClient = null;
                    sFixedSysBug = false;
                }
            } catch (Exception e) {
            }
        }

    }


    private static ContentProviderClient getContentProviderClient(Context context) {
        // A client still held from an earlier acquire is released before it is replaced.
        if (sContentProviderClient != null) {
            sContentProviderClient.release();
        }
        // From Jelly Bean on, an unstable client is used, so a crash in the provider's process
        // does not bring down the caller; older versions use the stable call. Either call returns
        // null when no provider matches the URI, and acquire checks for that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sContentProviderClient = context.getApplicationContext().getContentResolver()
                    .acquireUnstableContentProviderClient(sContentUri);
        } else {
            sContentProviderClient = context.getApplicationContext().getContentResolver()
                    .acquireContentProviderClient(sContentUri);
        }
        return sContentProviderClient;
    }


    /**
     * Every data operation is a no-op: deletes and updates report 0 rows, while inserts, queries
     * and getType return null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }




    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
