/*
 * Sets up each app process at startup and loads the native game library, trying several locations
 * in turn. onCreate records a start timestamp, then runs initImmediately: that sets up process
 * detection and both preference stores, then branches into UI, service and web process setup. It
 * then calls delayInit and records an init-end timestamp. Each process branch calls
 * doLoadNativeLibraries, which tries System.loadLibrary and then three explicit file paths. The
 * static loadSo flag stops further attempts once one of them succeeds. Static fields expose the
 * timing values, the application context and the instance to other classes.
 */
package com.ixvotec.tile2;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.ixvotec.game.LanguageManager;
import com.ixvotec.liveEvent.LiveEventDownloadHandler;
import com.ixvotec.system.RuntimeCheck;
import com.ixvotec.system.SystemUtil;
import com.ixvotec.util.ConnectionChangedReceiver;
import com.ixvotec.util.SharePreferenceHelper;
import com.ixvotec.util.preferences.ServicePreferencesHelper;
import com.miterix.PhoenixCloud;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GameApp extends Application {

    /**
     * Application context, assigned at the start of onCreate and null before it; the init methods
     * below all read it.
     */
    public static Context mContext;
    /**
     * Set in onCreate; getInstance returns null and forceLoadNativeLibraries does nothing until
     * then.
     */
    private static GameApp s_Instance = null;

    public static long  nActiveResumeEndTime = 0;   //app的resume结束时间
    public static long nAppInitEndTime = 0;   //app init完成的时间
    public static long nBeginTime = 0; //整体开始时间
    public static double nBeginTimeMillis = 0.f;

    /**
     * Bound to the main looper, so runnables given to post and postDelayed run on the main thread
     * whatever thread calls them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    public static boolean isGDPREnforcedCountry=false;

    /**
     * 获取整体开始时间
     */
    public static long getAppStartTime() {
        return nBeginTime;
    }

    public static double getAppStartTimeMillis() {
        return nBeginTimeMillis;
    }

    public static void setAppStartTimeMillis(double lBeginTime) {
        nBeginTimeMillis = lBeginTime;
    }

    /**
     * 设置整体开始时间
     */
    public static void setAppStartTime(long lBeginTime) {
        nBeginTime = lBeginTime;
    }


    public static long getAppInitEndTime() {
        return nAppInitEndTime;
    }

    public static void setAppInitEndTime(long lBeginTime) {
        nAppInitEndTime = lBeginTime;
    }

    public static long getActiveResumeEndTime() {
        return nActiveResumeEndTime;
    }

    public static void setActiveResumeEndTime(long lBeginTime) {
        nActiveResumeEndTime = lBeginTime;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded during onCreate.
        MultiDex.install(this);
    }

    // set once the native library has been loaded in this process
    public static boolean loadSo = false;
    @Override
    public void onCreate() {
        // A start time already set earlier in this process is kept; the value is only filled in
        // when it is still 0.
        if (nBeginTime == 0) {
            setAppStartTime(System.currentTimeMillis());
        }
        PhoenixCloud.registerLifecycleCallback();

        // The context and instance are stored before super.onCreate and initImmediately, because
        // the init steps read mContext.
        mContext = getApplicationContext();
        s_Instance = this;
        super.onCreate();

        initImmediately();

        isQuickLoad = false;
        // The first operand is 0 == 0, so delayInit is called in every process; delayInit checks
        // the process type itself.
        if (0 == 0 || RuntimeCheck.IsServiceProcess()) {
            delayInit();
        }

        //记录app的init完成的时间
        if (getAppInitEndTime() == 0) {
            setAppInitEndTime(System.currentTimeMillis());
        }

    }

    private void initImmediately() {
        // Runs first, ahead of the IsUIProcess, IsServiceProcess and IsWebProcess checks made by
        // the three init calls below.
        RuntimeCheck.init(mContext);
        // Each preference store is given its own ServicePreferencesHelper, built with the
        // preference name that store reports.
        SharePreferenceHelper.init(this, new ServicePreferencesHelper(mContext, SharePreferenceHelper.getPreferencesName()));
        Cocos2dxHelper.setSharedPreferenceImpl(new ServicePreferencesHelper(mContext, Cocos2dxHelper.getSharedPreferenceName()));
        initUIProcess();
        initServiceProcess();
        initWebProcess();
    }

    /**
     * 初始化UI进程相关
     */
    private void initUIProcess() {
        // UI process: loads the native library and records the current network type.
        if (RuntimeCheck.IsUIProcess()) {
            doLoadNativeLibraries();
            ConnectionChangedReceiver.initNetType(mContext);
        }
    }

    /**
     * 初始化服务进程相关
     */
    private void initServiceProcess() {
        // Service process: loads the native library, then initialises Cocos2dxHelper for service
        // use and registers its exception handler.
        if (RuntimeCheck.IsServiceProcess()) {
            doLoadNativeLibraries();
            Cocos2dxHelper.initByService(this);
            Cocos2dxHelper.registerExceptionHandler();
            ConnectionChangedReceiver.initNetType(mContext);
        }
    }

    /**
     * 初始化Web进程相关
     */
    private void initWebProcess() {
        // Web process: loads the native library and initialises Cocos2dxHelper as the service
        // process does, but without the exception handler or network type.
        if (RuntimeCheck.IsWebProcess()) {
            doLoadNativeLibraries();
            Cocos2dxHelper.initByService(this);
        }
    }

    /**
     * UI进程和服务进程的延迟初始化
     */

    public void delayInit() {

        if (RuntimeCheck.IsUIProcess()) {
            LiveEventDownloadHandler.getSharedInstance().init(mContext);
        }

        if (RuntimeCheck.IsServiceProcess()) {
            // Saved language and country selections are passed to LanguageManager, as empty
            // strings when nothing is stored.
            String language = SharePreferenceHelper.getString("key_language_selected", "");
            String country = SharePreferenceHelper.getString("key_country_selected", "");
            LanguageManager.getInstance().init(this, language, country);
        }
    }

    private void setAppsflyerUidToSharePreference(String appsflyerUid) {
        SharePreferenceHelper.setString("appsflyer_uid", appsflyerUid);
    }

    /**
     * First fallback: loads libcocos2dcpp.so from the lib folder beside the files directory (the
     * parent of getFilesDir). It returns false at once when either info object is null, which
     * happens when the package lookup in doLoadNativeLibraries threw before assigning it. Errors
     * are printed and yield false, so the next fallback runs.
     */
    private boolean loadFromParent(ApplicationInfo ai, PackageInfo pi) {
        if (ai == null || pi == null) {
            return false;
        }
        try {
            String libPath = getFilesDir().getParentFile().getAbsolutePath() + "/lib/libcocos2dcpp.so";
            File libFile = new File(libPath);
            if (libFile.exists()) {
                System.load(libPath);
                return true;
            } else {
                Log.d("nativelib", libPath + " not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Second fallback: the same file name under ai.nativeLibraryDir. Errors are printed and return
     * false.
     */
    private boolean loadFromNativeDir(ApplicationInfo ai, PackageInfo pi) {
        if (ai == null || pi == null) {
            return false;
        }
        try {
            Log.d("nativelib", "source dir: " + ai.sourceDir);
            Log.d("nativelib", "native lib dir: " + ai.nativeLibraryDir);
            String libPath = ai.nativeLibraryDir + File.separator + "libcocos2dcpp.so";
            File libFile = new File(libPath);
            if (libFile.exists()) {
                System.load(libPath);
                return true;
            } else {
                Log.d("nativelib", libPath + " not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Third fallback: loads a copy extracted from the APK. Unlike the other fallbacks it rethrows
     * UnsatisfiedLinkError, which then propagates out of doLoadNativeLibraries to its caller.
     */
    private boolean loadByExtract(ApplicationInfo ai, PackageInfo pi) {
        if (ai == null || pi == null) {
            return false;
        }
        try {
            File extractFile = extractLibFromApk(ai.sourceDir, pi.lastUpdateTime, pi.versionCode);
            if (extractFile != null && extractFile.exists()) {
                System.load(extractFile.getAbsolutePath());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            throw e;
        }
        return false;
    }

    public static void forceLoadNativeLibraries() {
        if (s_Instance != null) {
            s_Instance.doLoadNativeLibraries();
        }
    }

    /**
     * Returns at once when a library is already loaded. The library name comes from the manifest
     * metadata key android.app.lib_name. A missing metadata bundle or key makes the load throw,
     * and that lands in the catch blocks, so the fallbacks run.
     */
    public void doLoadNativeLibraries() {

        if (loadSo) {
            return;
        }
        ApplicationInfo ai = null;
        PackageInfo pi = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
            // The signatures flag is requested here, but pi is used only for lastUpdateTime and
            // versionCode when extracting.
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            System.loadLibrary(ai.metaData.getString("android.app.lib_name"));
            loadSo = true;
        } catch (Exception e) {
            loadSo = false;
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            loadSo = false;
            e.printStackTrace();
        }

        if (!loadSo) {
            // The fallbacks are tried in order: parent lib folder, native library folder, APK
            // extraction. The chain stops at the first that loads.
            Log.d("nativelib", "======== auto load lib failed, try load custom at " + SystemUtil.getProcessName(this));
            //加载失败，依次尝试从其他位置加载
            if (loadFromParent(ai, pi)) {
                loadSo = true;
            } else if (loadFromNativeDir(ai, pi)) {
                loadSo = true;
            } else if (loadByExtract(ai, pi)) {
                loadSo = true;
            }
        }
    }

    protected void onLoadNativeLibraries() {
        // Loads only in the UI, service or web process; any other process skips it.
        if (RuntimeCheck.IsUIProcess() || RuntimeCheck.IsServiceProcess() || RuntimeCheck.IsWebProcess()) {
            doLoadNativeLibraries();
        }
    }

    /**
     * Deletes every regular file whose path ends in libcocos2dcpp.so, which covers earlier
     * extracted copies. Temporary files named with a random number and .so are kept, and delete
     * results are ignored.
     */
    private void clearSoInDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getAbsolutePath().endsWith("libcocos2dcpp.so")) {
                    Log.d("nativelib", "deleting old so :" + file.getName());
                    file.delete();
                }
            }
        }
    }

    /**
     * The cached copy is keyed by update time and version code: updateTime 1234 and version 7 give
     * selflib/1234_7_libcocos2dcpp.so. An existing copy is returned without checking its contents.
     * Otherwise older copies are removed and the entry is written to a randomly named temp file,
     * then renamed. The final name only appears once the whole entry has been written. Returns
     * null when the folder can't be made, no entry is found, or the rename leaves no file.
     */
    private File extractLibFromApk(String pathApk, long updateTime, int nVersion) {
        Log.d("nativelib", "start extracting lib from apk");
        String libDir = getFilesDir().getParentFile().getAbsolutePath() + "/selflib";
        String finalLibName = libDir + File.separator + String.valueOf(updateTime) + "_" + String.valueOf(nVersion) + "_" + "libcocos2dcpp.so";
        File libFile = new File(finalLibName);
        if (libFile.exists()) {
            Log.d("nativelib", "lib " + finalLibName + " exist load direct");
            return libFile;
        }

        Log.d("nativelib", "lib " + finalLibName + " not exist extracting from apk");

        boolean extractSuccess = false;
        ZipFile zipFile = null;
        FileOutputStream fos = null;

        //创建lib目录
        File libDirFile = new File(libDir);
        if (!libDirFile.exists()) {
            // mkdir creates one level only; the parent is the app's data folder.
            libDirFile.mkdir();
        }
        if (!libDirFile.exists()) {
            Log.d("nativelib", "create dir: " + libDirFile.getAbsolutePath() + " failed");
            return null;
        }

        clearSoInDir(libDirFile);

        Random random = new Random();
        random.nextInt();
        String tmpLibName = libDir + File.separator + String.valueOf(random.nextInt()) + ".so";
        File tmpLibFile = new File(tmpLibName);
        try {
            zipFile = new ZipFile(pathApk);
            // The armeabi-v7a entry is looked up first, then x86; an APK with only other ABIs
            // yields null here.
            ZipEntry entry = zipFile.getEntry("lib/armeabi-v7a/libcocos2dcpp.so");
            if (entry == null) {
                Log.d("nativelib", "armeabi-v7a entry is not exist " + " trying x86");
                entry = zipFile.getEntry("lib/x86/libcocos2dcpp.so");
            }
            if (entry != null) {
                InputStream is = zipFile.getInputStream(entry);
                fos = new FileOutputStream(tmpLibFile);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                extractSuccess = true;
                Log.d("nativelib", "extract success to " + tmpLibName);
            }
        } catch (IOException e) {
            Log.d("nativelib", e.toString());
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the zip file closes the entry's input stream too.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (extractSuccess) {
            // The rename result is not checked; whether libFile exists afterwards decides success.
            tmpLibFile.renameTo(libFile);
            if (libFile.exists()) {
                return libFile;
            } else {
                Log.d("nativelib", "rename failed");
            }
        } else {
            Log.d("nativelib", "extract lib failed");
        }
        return null;
    }

    public static GameApp getInstance() {
        return s_Instance;
    }

    public void post(Runnable r) {
        mHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    public static boolean isQuickLoad = false;


    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Cached result of getCpuName, filled on the first successful lookup.
     */
    public static String strCpuName = "";
    /**
     * Reads at most the first 2048 characters of /proc/cpuinfo and finds "Hardware". It splits the
     * rest on whitespace and takes the third token: "Hardware : ABC123" gives ["Hardware", ":",
     * "ABC123"] and so "ABC123". If "Hardware" is not found, or an IOException occurs, the cached
     * value is returned, which is empty before any success.
     */
    public static String getCpuName() {
        if (strCpuName != "") {
            return strCpuName;
        }

        String cpuInfoPath = "/proc/cpuinfo";
        String[] cpuInfo;
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);
            try {
                char[] cpuInfoChars = new char[2048];
                reader.read(cpuInfoChars, 0, 2048);
                int indextHS = -1;
                String allInfo = new String(cpuInfoChars);
                indextHS = allInfo.indexOf("Hardware");
                if (indextHS <= 0) {
                    return strCpuName;
                }
                allInfo = allInfo.substring(indextHS);
                cpuInfo = allInfo.split("\\s+");
                if (cpuInfo.length > 2) {
                    strCpuName = cpuInfo[2];
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {

        }
        return strCpuName;
    }
}
