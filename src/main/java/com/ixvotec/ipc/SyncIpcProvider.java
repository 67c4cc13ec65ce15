/*
 * Lets the public static methods of SyncIpcProvider be called from any process and run in the
 * service process. Outside it, a method forwards itself through SyncIpcInvoker. The invoker packs
 * the method name, the argument count, and each argument's type name and value into ContentValues
 * under index-suffixed keys, then sends them through IpcProvider.invoke under the sync ipc id. On
 * the receiving side, SyncIpcHandler records the application context in sContext and rebuilds the
 * types and values. It then calls the same-named static method by reflection and returns its
 * toString() as the string result. A forwarded method must therefore be public, and its parameter
 * types must be limited to boolean, int, long and String.
 */
package com.ixvotec.ipc;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.game.LanguageManager;
import com.ixvotec.system.RuntimeCheck;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.Commons;
import com.ixvotec.util.SharePreferenceHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SyncIpcProvider {

    /**
     * Each request handled by SyncIpcHandler sets this to the application context, and setLanguage
     * uses it when present.
     */
    private static Context sContext;

    private SyncIpcProvider() {
    }

    /**
     * Sets the language, forwarding the call to the service process when needed.
     */
    public static void setLanguage(String language, String country) {
        if (RuntimeCheck.IsServiceProcess()) {
            // Called here directly (not forwarded), no request has set sContext.
            Context context = sContext != null ? sContext : GameApp.mContext;
            Commons.setLanguage(context, language, country);
            SharePreferenceHelper.setString("key_language_selected", language);
            SharePreferenceHelper.setString("key_country_selected", country);
            LanguageManager.getInstance().init(context, language, country);
        } else {
            // The name and the two String types must match setLanguage's declaration exactly,
            // because the handler finds the target with getMethod. The null return type makes
            // invoke return null.
            SyncIpcInvoker.getInstance().invoke("setLanguage", new Class[]{String.class, String.class},
                    new Object[]{language, country}, null);
        }
    }

    public static void setDmcSdkEnabled(boolean enabled) {
    }


    private static class SyncIpcInvoker implements IIpcProviderInvoker {

        //IPC KEY
        public static final String METHOD_NAME = "method_name";
        public static final String ARG_COUNT = "arg_count";
        public static final String ARG_TYPE = "arg_type";
        public static final String ARG = "arg";

        private static SyncIpcInvoker sInstance;

        /**
         * The singleton is created lazily, and the method is synchronized so that concurrent first
         * calls share one instance.
         */
        public static synchronized SyncIpcInvoker getInstance() {
            if (sInstance == null) {
                sInstance = new SyncIpcInvoker();
            }
            return sInstance;
        }

        /**
         * For setLanguage("en", "US") this builds method_name=setLanguage and arg_count=2. It adds
         * arg_type0 and arg_type1 holding "java.lang.String", with arg0="en" and arg1="US".
         * IpcProvider.invoke then adds ipc_id. A null argTypes and a null args both count as zero
         * arguments.
         */
        public Object invoke(final String methodName, Class<?>[] argTypes, Object[] args, Class<?> returnType) {
            if (TextUtils.isEmpty(methodName)) {
                throw new IllegalArgumentException("attempt to invoke illegal method");
            }
            int argTypesLen = (argTypes == null ? 0 : argTypes.length);
            int argLen = (args == null ? 0 : args.length);
            if (argTypesLen != argLen) {
                throw new IllegalArgumentException("illegal arguments");
            }
            ContentValues cv = new ContentValues();
            cv.put(METHOD_NAME, methodName);
            cv.put(ARG_COUNT, argLen);
            for (int i = 0; i < argLen; ++i) {
                // Each type name is stored as a String, because updateContentValue matches
                // String.class for it.
                updateContentValue(cv, ARG_TYPE + i, String.class, argTypes[i].getName());
                updateContentValue(cv, ARG + i, argTypes[i], args[i]);
            }
            String retVal = IpcProvider.invoke(cv, this);
            return getReturnValue(returnType, retVal);
        }

        /**
         * Only the primitive classes boolean, int and long and String match, so a boxed class such
         * as Boolean.class stores nothing for that value. The separate ifs never match more than
         * once because the four names differ. The boxed value must agree with the declared type,
         * or the cast throws ClassCastException.
         */
        private static void updateContentValue(ContentValues cv, String paramName, Class<?> type, Object value) {
            String typeName = type.getName();
            if (TextUtils.equals(typeName, boolean.class.getName())) {
                cv.put(paramName, (Boolean) value);
            } if (TextUtils.equals(typeName, int.class.getName())) {
                cv.put(paramName, (Integer) value);
            } if (TextUtils.equals(typeName, long.class.getName())) {
                cv.put(paramName, (Long) value);
            } if (TextUtils.equals(typeName, String.class.getName())) {
                cv.put(paramName, (String) value);
            }
        }

        /**
         * An empty reply or a null return type gives null. Otherwise the text is parsed into the
         * named type, so "true" with boolean.class gives Boolean.TRUE. Non-numeric text for int or
         * long throws NumberFormatException.
         */
        private static Object getReturnValue(Class<?> rtClass, String value) {
            if (TextUtils.isEmpty(value) || null == rtClass) {
                return null;
            }
            String rtClassName = rtClass.getName();
            if (TextUtils.equals(rtClassName, boolean.class.getName())) {
                return Boolean.valueOf(value);
            }
            if (TextUtils.equals(rtClassName, int.class.getName())) {
                return Integer.valueOf(value);
            }
            if (TextUtils.equals(rtClassName, long.class.getName())) {
                return Long.valueOf(value);
            }
            if (TextUtils.equals(rtClassName, String.class.getName())) {
                return String.valueOf(value);
            }
            return null;
        }

        @Override
        public int getIpcId() {
            return IpcProviderHandlerFactory.IPC_ID_SYNC;
        }
    }

    public static class SyncIpcHandler extends AbsIpcProviderHandler {

        @Override
        public String handleRequest(ContentValues cv) {
            // This is set before the reflective call, so a forwarded setLanguage runs with this
            // process's application context.
            sContext = getContext().getApplicationContext();
            String methodName = cv.getAsString(SyncIpcInvoker.METHOD_NAME);
            if (TextUtils.isEmpty(methodName)) {
                return null;
            }
            try {
                // A null type array from getArgumentTypes makes getMethod look up a no-argument
                // method. The lookup only finds public methods. The null receiver in invoke
                // requires the method to be static, and an instance method fails inside the
                // generic catch.
                Method m = SyncIpcProvider.class.getMethod(methodName, getArgumentTypes(cv));
                m.setAccessible(true);
                Object rt = m.invoke(null, getArguments(cv));
                // A void method, or one returning null, gives null, which IpcProvider sends back
                // as an empty string.
                if (rt != null) {
                    return rt.toString();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A missing or empty type name leaves that slot null. A name that cannot be loaded also
         * leaves it null, after the stack trace is printed.
         */
        private Class<?>[] getArgumentTypes(ContentValues cv) {
            Integer cnt = cv.getAsInteger(SyncIpcInvoker.ARG_COUNT);
            if (cnt == null || cnt < 1) {
                return null;
            }
            int len = cnt;
            Class[] rv = new Class[len];
            for (int i = 0; i < len; ++i) {
                String clazzName = cv.getAsString(SyncIpcInvoker.ARG_TYPE + i);
                if (TextUtils.isEmpty(clazzName)) {
                    continue;
                }
                try {
                    Class<?> clazz = getPrimitiveTypeClass(clazzName);
                    if (clazz == null) {
                        clazz = Class.forName(clazzName);
                    }
                    rv[i] = clazz;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return rv;
        }

        /**
         * Class.forName cannot load primitive names such as "int", so those three are mapped here
         * first.
         */
        private Class<?> getPrimitiveTypeClass(String name) {
            if (TextUtils.equals(name, boolean.class.getName())) {
                return boolean.class;
            } else if (TextUtils.equals(name, int.class.getName())) {
                return int.class;
            } else if (TextUtils.equals(name, long.class.getName())) {
                return long.class;
            }
            return null;
        }

        private Object[] getArguments(ContentValues cv) {
            Integer cnt = cv.getAsInteger(SyncIpcInvoker.ARG_COUNT);
            if (cnt == null || cnt < 1) {
                return null;
            }
            int len = cnt;
            Object[] rv = new Object[len];
            for (int i = 0; i < len; ++i) {
                // Values come back as the boxed objects that were stored. Method.invoke unboxes
                // them for primitive parameters.
                rv[i] = cv.get(SyncIpcInvoker.ARG + i);
            }
            return rv;
        }
    }
}
