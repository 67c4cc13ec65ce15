/*
 * Implements ISharedPreferences so that every read and write lands in the service process. There,
 * calls go straight to an Android SharedPreferences file; in any other process, ServiceIpcInvoker
 * packs them into ContentValues and sends them through IpcProvider. On the service side,
 * ServiceIpcHandler unpacks the request, finds or creates a ServicePreferencesHelper for the named
 * file and runs the same call, which now takes the local branch. Results travel back as strings,
 * and the client parses them into the requested type. Both ends depend on the shared EXTRA_ key
 * names and the TYPE_ and ACTION_ codes, so changing one side alone breaks the exchange.
 */
package com.ixvotec.util.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ixvotec.ipc.AbsIpcProviderHandler;
import com.ixvotec.ipc.IIpcProviderInvoker;
import com.ixvotec.ipc.IpcProviderHandlerFactory;
import com.ixvotec.ipc.IpcProvider;
import com.ixvotec.system.RuntimeCheck;
import com.ixvotec.util.ISharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 代理到服务进程里执行SharedPreferences操作.
 *
 */
public class ServicePreferencesHelper implements ISharedPreferences {

    /**
     * Type codes sent under EXTRA_TYPE. handleRequest picks the getter or setter from them, so
     * each number must stay distinct.
     */
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_LONG = 3;
    private static final int TYPE_STRING = 4;
    private static final int TYPE_FLOAT = 5;

    /**
     * Action codes sent under EXTRA_ACTION; any other value makes handleRequest do nothing and
     * reply null.
     */
    private static final int ACTION_GET = 1;
    private static final int ACTION_SET = 2;

    /**
     * Keys of the request ContentValues, which ServiceIpcHandler reads back by the same names.
     */
    private static String EXTRA_PREF_NAME = "pref_name";
    private static String EXTRA_ACTION = "action";
    private static String EXTRA_TYPE = "type";
    private static String EXTRA_KEY = "key";
    private static String EXTRA_VALUE = "value";

    /**
     * Opened only in the service process. In other processes it stays null and every call goes
     * through mIpcInvoker instead.
     */
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private String mSharedPreferenceName;

    /**
     * Client side of the IPC route, bound to the same file name.
     */
    private ServiceIpcInvoker mIpcInvoker = null;


    /**
     * A null or empty name throws IllegalArgumentException. The application context is kept rather
     * than the caller's, and the file is opened eagerly only when running in the service process.
     */
    public ServicePreferencesHelper(Context context, String sharePreferenceName) {
        if (TextUtils.isEmpty(sharePreferenceName)) {
            throw new IllegalArgumentException();
        }

        mContext = context.getApplicationContext();
        mSharedPreferenceName = sharePreferenceName;
        mIpcInvoker = new ServiceIpcInvoker(sharePreferenceName);
        if (RuntimeCheck.IsServiceProcess()) {
            mSharedPreferences = mContext.getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
        }
    }

    private SharedPreferences getSharedPreferences() {
        // Runs the service-process check first, then opens the file lazily if the constructor did
        // not.
        RuntimeCheck.CheckServiceProcess();
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    @Override
    public long getLongValue(String key, long defaultValue) {
        // Each getter follows this split: a local read in the service process, otherwise an IPC
        // round trip. The null check returns defaultValue if no file could be obtained.
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            return sharedPreferences == null ? defaultValue : sharedPreferences.getLong(key, defaultValue);
        } else {
            return mIpcInvoker.getLongValue(key, defaultValue);
        }
    }

    @Override
    public boolean getBooleanValue(String key, boolean defaultValue) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            return sharedPreferences == null ? defaultValue : sharedPreferences.getBoolean(key, defaultValue);
        } else {
            return mIpcInvoker.getBooleanValue(key, defaultValue);
        }
    }

    @Override
    public int getIntValue(String key, int defaultValue) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            return sharedPreferences == null ? defaultValue : sharedPreferences.getInt(key, defaultValue);
        } else {
            return mIpcInvoker.getIntValue(key, defaultValue);
        }
    }

    @Override
    public String getStringValue(String key, String defaultValue) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            return sharedPreferences == null ? defaultValue : sharedPreferences.getString(key, defaultValue);
        } else {
            return mIpcInvoker.getStringValue(key, defaultValue);
        }
    }

    @Override
    public float getFloatValue(String key, float defaultValue) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            return sharedPreferences == null ? defaultValue : sharedPreferences.getFloat(key, defaultValue);
        } else {
            return mIpcInvoker.getFloatValue(key, defaultValue);
        }
    }

    @Override
    public void setBooleanValue(String key, boolean value) {
        // Each setter writes through an editor in the service process and returns silently if no
        // file is available; elsewhere it forwards the value over IPC.
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            if (sharedPreferences == null) return;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            applyToEditor(editor);
        } else {
            mIpcInvoker.setBooleanValue(key, value);
        }
    }

    @Override
    public void setLongValue(String key, long value) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            if (sharedPreferences == null) return;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            applyToEditor(editor);
        } else {
            mIpcInvoker.setLongValue(key, value);
        }
    }

    @Override
    public void setIntValue(String key, int value) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            if (sharedPreferences == null) return;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            applyToEditor(editor);
        } else {
            mIpcInvoker.setIntValue(key, value);
        }
    }

    @Override
    public void setStringValue(String key, String value) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            if (sharedPreferences == null) return;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            applyToEditor(editor);
        } else {
            mIpcInvoker.setStringValue(key, value);
        }
    }


    @Override
    public void setFloatValue(String key, float value) {
        if (RuntimeCheck.IsServiceProcess()) {
            SharedPreferences sharedPreferences = getSharedPreferences();
            if (sharedPreferences == null) return;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            applyToEditor(editor);
        } else {
            mIpcInvoker.setFloatValue(key, value);
        }
    }

    /**
     * apply() exists from API level 9 (GINGERBREAD) and writes to disk asynchronously; earlier
     * versions fall back to the synchronous commit().
     */
    private void applyToEditor(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Builds one request per call holding file name, action, type, key and value, and hands it to
     * IpcProvider, with getIpcId selecting the preferences handler on the receiving side.
     */
    private static class ServiceIpcInvoker implements ISharedPreferences, IIpcProviderInvoker {
        private String mSharedPreferencesName = null;

        public ServiceIpcInvoker(String prefName) {
            if (prefName == null) {
                throw new IllegalArgumentException();
            }
            mSharedPreferencesName = prefName;
        }

        @Override
        public long getLongValue(String key, long defaultValue) {
            ContentValues requestCV = new ContentValues();
            requestCV.put(EXTRA_PREF_NAME, mSharedPreferencesName);
            requestCV.put(EXTRA_ACTION, ACTION_GET);
            requestCV.put(EXTRA_TYPE, TYPE_LONG);
            requestCV.put(EXTRA_KEY, key);
            // The default is sent along so the service side can return it when the key is absent.
            requestCV.put(EXTRA_VALUE, Long.valueOf(defaultValue));
            try {
                // The reply is a decimal string. A null or malformed reply, or any exception from
                // invoke, drops through to defaultValue below.
                return Long.valueOf(IpcProvider.invoke(requestCV, this));
            } catch (Exception e) {
                //nothing to do
            }
            return defaultValue;
        }

        @Override
        public boolean getBooleanValue(String key, boolean defaultValue) {
            ContentValues requestCV = new ContentValues();
            requestCV.put(EXTRA_PREF_NAME, mSharedPreferencesName);
            requestCV.put(EXTRA_ACTION, ACTION_GET);
            requestCV.put(EXTRA_TYPE, TYPE_BOOLEAN);
            requestCV.put(EXTRA_KEY, key);
            requestCV.put(EXTRA_VALUE, Boolean.valueOf(defaultValue));
            try {
                // Boolean.valueOf does not throw: a null or unrecognised reply yields false, so
                // here only an exception from invoke returns defaultValue.
                return Boolean.valueOf(IpcProvider.invoke(requestCV, this));
            } catch (Exception e) {
                //nothing to do
            }
            return defaultValue;
        }

        @Override
        public int getIntValue(String key, int defaultValue) {
            ContentValues requestCV = new ContentValues();
            requestCV.put(EXTRA_PREF_NAME, mSharedPreferencesName);
            requestCV.put(EXTRA_ACTION, ACTION_GET);
            requestCV.put(EXTRA_TYPE, TYPE_INT);
            requestCV.put(EXTRA_KEY, key);
            requestCV.put(EXTRA_VALUE, Integer.valueOf(defaultValue));
            try {
                // Integer.valueOf throws NumberFormatException on a null or non-numeric reply,
                // which the catch turns into defaultValue.
                return Integer.valueOf(IpcProvider.invoke(requestCV, this));
            } catch (Exception e) {
                //nothing to do
            }
            return defaultValue;
        }

        @Override
        public String getStringValue(String key, String defaultValue) {
            ContentValues requestCV = new ContentValues();
            requestCV.put(EXTRA_PREF_NAME, mSharedPreferencesName);
            requestCV.put(EXTRA_ACTION, ACTION_GET);
            requestCV.put(EXTRA_TYPE, TYPE_STRING);
            requestCV.put(EXTRA_KEY, key);
            requestCV.put(EXTRA_VALUE, defaultValue);
            try {
                // A string never written comes back as an empty reply, which gives defaultValue.
                String value = IpcProvider.invoke(requestCV, this);
                return TextUtils.isEmpty(value) ? defaultValue : value;
            } catch (Exception e) {
                //nothing to do
            }
            return defaultValue;
        }

        @Override
        public float getFloatValue(String key, float defaultValue) {
            ContentValues requestCV = new ContentValues();
            requestCV.put(EXTRA_PREF_NAME, mSharedPreferencesName);
            requestCV.put(EXTRA_ACTION, ACTION_GET);
            requestCV.put(EXTRA_TYPE, TYPE_FLOAT);
            requestCV.put(EXTRA_KEY, key);
            requestCV.put(EXTRA_VALUE, Float.valueOf(defaultValue));
            try {
                // Float.valueOf throws on a null reply, and the catch then returns defaultValue.
                return Float.valueOf(IpcProvider.invoke(requestCV, this));
            } catch (Exception e) {
                //nothing to do
            }
            return defaultValue;
        }

        @Override
        public void setBooleanValue(String key, boolean value) {
            ContentValues values = new ContentValues();
            values.put(EXTRA_PREF_NAME, mSharedPreferencesName);
            values.put(EXTRA_ACTION, ACTION_SET);
            values.put(EXTRA_TYPE, TYPE_BOOLEAN);
            values.put(EXTRA_KEY, key);
            values.put(EXTRA_VALUE, Boolean.valueOf(value));
            // The reply is ignored. Unlike the getters, the setters do not catch exceptions from
            // invoke, so those reach the caller.
            IpcProvider.invoke(values, this);
        }

        @Override
        public void setLongValue(String key, long value) {
            ContentValues values = new ContentValues();
            values.put(EXTRA_PREF_NAME, mSharedPreferencesName);
            values.put(EXTRA_ACTION, ACTION_SET);
            values.put(EXTRA_TYPE, TYPE_LONG);
            values.put(EXTRA_KEY, key);
            values.put(EXTRA_VALUE, Long.valueOf(value));
            IpcProvider.invoke(values, this);
        }

        @Override
        public void setIntValue(String key, int value) {
            ContentValues values = new ContentValues();
            values.put(EXTRA_PREF_NAME, mSharedPreferencesName);
            values.put(EXTRA_ACTION, ACTION_SET);
            values.put(EXTRA_TYPE, TYPE_INT);
            values.put(EXTRA_KEY, key);
            values.put(EXTRA_VALUE, Integer.valueOf(value));
            IpcProvider.invoke(values, this);
        }

        @Override
        public void setStringValue(String key, String value) {
            ContentValues values = new ContentValues();
            values.put(EXTRA_PREF_NAME, mSharedPreferencesName);
            values.put(EXTRA_ACTION, ACTION_SET);
            values.put(EXTRA_TYPE, TYPE_STRING);
            values.put(EXTRA_KEY, key);
            values.put(EXTRA_VALUE, value);
            IpcProvider.invoke(values, this);
        }

        @Override
        public void setFloatValue(String key, float value) {
            ContentValues values = new ContentValues();
            values.put(EXTRA_PREF_NAME, mSharedPreferencesName);
            values.put(EXTRA_ACTION, ACTION_SET);
            values.put(EXTRA_TYPE, TYPE_FLOAT);
            values.put(EXTRA_KEY, key);
            values.put(EXTRA_VALUE, Float.valueOf(value));
            IpcProvider.invoke(values, this);
        }

        @Override
        public int getIpcId() {
            // Routes these requests to the handler registered under the preferences IPC id.
            return IpcProviderHandlerFactory.IPC_ID_PREFERENCES;
        }
    }

    /**
     * Receiving end in the service process. It keeps one ServicePreferencesHelper per file name
     * for the handler's lifetime, so repeated requests for a name reuse the same instance.
     */
    public static class ServiceIpcHandler extends AbsIpcProviderHandler {
        private Map<String, ISharedPreferences> mPreferencesImpls = new HashMap<String, ISharedPreferences>();

        /**
         * A null or empty name yields null, which handleRequest turns into a null reply. Because
         * this runs in the service process, the created helper takes its local branch and never
         * loops back into IPC.
         */
        private ISharedPreferences getSharedPreferencesImpl(Context context, String sharedPreferencesName) {
            if (TextUtils.isEmpty(sharedPreferencesName)) {
                return null;
            }

            ISharedPreferences sharedPreferences = mPreferencesImpls.get(sharedPreferencesName);
            if (sharedPreferences == null) {
                sharedPreferences = new ServicePreferencesHelper(context, sharedPreferencesName);
                mPreferencesImpls.put(sharedPreferencesName, sharedPreferences);
            }

            return sharedPreferences;
        }

        @Override
        public String handleRequest(ContentValues args) {
            RuntimeCheck.CheckServiceProcess();
            String sharedPreferencesName = args.getAsString(EXTRA_PREF_NAME);
            // A missing or empty EXTRA_PREF_NAME ends the request here with a null reply.
            ISharedPreferences preferencesImpl = getSharedPreferencesImpl(getContext(), sharedPreferencesName);
            if (preferencesImpl == null) {
                return null;
            }
            // getAsInteger returns an Integer that is unboxed here, so a request lacking the
            // action or type key throws NullPointerException; the same holds for a missing value
            // in the primitive getters and setters below.
            int action = args.getAsInteger(EXTRA_ACTION);
            int type = args.getAsInteger(EXTRA_TYPE);
            if (action == ACTION_GET) {
                if (type == TYPE_BOOLEAN) {
                    // Appending "" turns the result into the reply string the client parses; for
                    // example, int 5 becomes "5" and true becomes "true".
                    return preferencesImpl.getBooleanValue(args.getAsString(EXTRA_KEY), args.getAsBoolean(EXTRA_VALUE)) + "";
                } else if (type == TYPE_INT) {
                    return preferencesImpl.getIntValue(args.getAsString(EXTRA_KEY), args.getAsInteger(EXTRA_VALUE)) + "";
                } else if (type == TYPE_LONG) {
                    return preferencesImpl.getLongValue(args.getAsString(EXTRA_KEY), args.getAsLong(EXTRA_VALUE)) + "";
                } else if (type == TYPE_STRING) {
                    // A null string travels as an empty reply.
                    return preferencesImpl.getStringValue(args.getAsString(EXTRA_KEY), args.getAsString(EXTRA_VALUE));
                } else if (type == TYPE_FLOAT) {
                    return preferencesImpl.getFloatValue(args.getAsString(EXTRA_KEY), args.getAsFloat(EXTRA_VALUE)) + "";
                }
            } else if (action == ACTION_SET) {
                if (type == TYPE_BOOLEAN) {
                    // Writes are applied in the service process, and the reply stays null.
                    preferencesImpl.setBooleanValue(args.getAsString(EXTRA_KEY), args.getAsBoolean(EXTRA_VALUE));
                } else if (type == TYPE_INT) {
                    preferencesImpl.setIntValue(args.getAsString(EXTRA_KEY), args.getAsInteger(EXTRA_VALUE));
                } else if (type == TYPE_LONG) {
                    preferencesImpl.setLongValue(args.getAsString(EXTRA_KEY), args.getAsLong(EXTRA_VALUE));
                } else if (type == TYPE_STRING) {
                    preferencesImpl.setStringValue(args.getAsString(EXTRA_KEY), args.getAsString(EXTRA_VALUE));
                } else if (type == TYPE_FLOAT) {
                    preferencesImpl.setFloatValue(args.getAsString(EXTRA_KEY), args.getAsFloat(EXTRA_VALUE));
                }
            }
            // Set requests and unknown action or type codes all reply null; a client getter
            // receiving null then follows its own fallback in its parse step.
            return null;
        }
    }
}
