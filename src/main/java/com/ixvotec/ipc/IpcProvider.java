/*
 * Turns a ContentProvider insert into a cross-process call that returns a string. The static
 * invoke tags the caller's ContentValues with the invoker's ipc id and inserts them at the fixed
 * content URI through a freshly acquired client. In the provider's process, insert picks a handler
 * by that id, runs it, and appends its string result to the request URI after a "/". invoke then
 * cuts that prefix off the returned URI to recover the string. Query, update, delete and getType
 * do nothing and return 0 or null.
 */
package com.ixvotec.ipc;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.system.RuntimeCheck;
import com.ixvotec.tile2.GameApp;

public class IpcProvider extends ContentProvider {
    private static Uri sContentUri = Uri.parse("content://com.chino.znmod4.ipc_provider");
    /**
     * The extra 1 counts the "/" that insert puts between the URI and the result. For a URI string
     * of length n and a result "abc", the returned URI has n + 4 characters, and substring(n + 1)
     * yields "abc".
     */
    private static int LENGTH_CONTENT_URI = sContentUri.toString().length() + 1;

    private static Object s_LockFixedBug = new Object();
    private static boolean s_bFixedSysBug = false;
    private static ContentProviderClient s_cpClientFixer = null;

    private static ContentResolver getCr() {
        return GameApp.mContext.getContentResolver();
    }

    /**
     * On API 16 and later the client is unstable, so if the provider's process dies the call fails
     * with DeadObjectException instead of taking the caller down with it. The client is also kept
     * in s_cpClientFixer, but invoke releases it after each call.
     */
    private static ContentProviderClient getContentProviderClient() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            s_cpClientFixer = getCr().acquireUnstableContentProviderClient(sContentUri);
        } else {
            s_cpClientFixer = getCr().acquireContentProviderClient(sContentUri);
        }
        return s_cpClientFixer;
    }

    @Override
    public boolean onCreate() {
		// RuntimeCheck is set up with the provider's context before any insert runs its
		// CheckServiceProcess check.
		RuntimeCheck.init(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
		RuntimeCheck.CheckServiceProcess();
        String strValue = "";
        if (initialValues != null) {
            // insert expects "ipc_id" to be present, and invoke always puts it there before
            // inserting.
            String retValue = ipcHandle(initialValues.getAsInteger("ipc_id"), initialValues);
            // A null result from the handler is sent back as an empty string, so the URI then ends
            // with "/".
            if (retValue != null) {
                strValue = retValue;
            }
        }
        return Uri.parse(new StringBuilder(uri.toString()).append("/").append(strValue).toString());
    }

    private String ipcHandle(int ipcId, ContentValues cv) {
        // An id with no handler, or a handler returning "", gives an empty result, and invoke
        // turns that into "".
        IIpcProviderHandler handler = IpcProviderHandlerFactory.createHandler(ipcId);
        String retValue = "";
        if (handler != null) {
            handler.setContext(getContext());
            retValue = handler.handleRequest(cv);
        }
        return retValue;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static String invoke(ContentValues cv, IIpcProviderInvoker invoker) {
        if (invoker == null) {
            return "";
        }
        if (cv == null) {
            cv = new ContentValues();
        }
        // This overwrites any "ipc_id" already in the caller's values and changes the caller's
        // object, not a copy.
        cv.put("ipc_id", invoker.getIpcId());

		Uri retUri = null;
		ContentProviderClient cpClient = null;
        // Every caught failure, and a null client, leaves retUri null, so the caller only ever
        // sees "". The client is released in finally on every path once it has been acquired.
        try {
			cpClient = getContentProviderClient();
			if (cpClient != null) {
				retUri = cpClient.insert(sContentUri, cv);
			}
        } catch (IllegalStateException e) {

        } catch (IllegalArgumentException e) {

        } catch (DeadObjectException e) {
			Log.d("mys", "IpcProvider invoke exception = " + e.toString());
        } catch (RemoteException e) {
			Log.d("mys", "IpcProvider invoke exception = " + e.toString());
        } catch (SecurityException e) {
			Log.d("mys", "IpcProvider invoke exception = " + e.toString());
        } finally {
			if (cpClient != null) {
				cpClient.release();
			}
        }
        if (retUri != null) {
            String sRet = retUri.toString();
            // A length equal to LENGTH_CONTENT_URI means the handler returned nothing. Only a
            // longer URI carries a non-empty result.
            if (!TextUtils.isEmpty(sRet) && sRet.length() > LENGTH_CONTENT_URI) {
                return sRet.substring(LENGTH_CONTENT_URI);
            }
        }
        return "";
    }
}
