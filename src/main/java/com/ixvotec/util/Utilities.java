/*
 * Provides device, storage, locale, network and notification helpers from one lazily created
 * singleton. init must run first. It stores the Context that the context-based queries use, and it
 * reads the current Activity from the UnityPlayer class by reflection for the activity-based
 * methods (device id, refresh rate, debug flag, string lookup, package check). Static accessors
 * reach the same instance through getInstance, so the app start time and the two notification-tap
 * flags live on it as process-wide state. Notifications are posted through buildNotification,
 * which on API 26+ builds through getNotification and registers the shared channel before
 * notifying.
 */
package com.ixvotec.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.alvolor.helpers.PendingIntentHelper;
import com.alvolor.sharedlibs.core.UserDefaults;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Utilities {
    /**
     * Set by init. The locale, storage, memory, browser and network helpers use it, so init has to
     * run before any of them.
     */
    private Context context = null;
    /**
     * Read from UnityPlayer.currentActivity in init and left null if that lookup fails.
     * getAndroidId then logs and returns an empty id, and isDebug returns false.
     */
    private Activity activity = null;
    /**
     * Epoch milliseconds stored by setAppCreateTime; 0 until that method is called.
     */
    private long appCreateTime = 0;
    /**
     * Process-wide flag for a tapped push notification, read and written only through the static
     * accessors below.
     */
    private boolean isTapPush = false;
    private boolean isTapLocalNotification = false;

    /**
     * Created on the first getInstance call and reused after that, so every static helper sees the
     * same fields.
     */
    private static Utilities instance = null;
    private static final String TAG = "HCFramework";

    //For saved values
    private static final String USER_UDID = "userUdid";
    /**
     * Used both when the channel is created and when notifications are built on API 26+. The two
     * uses must match, or the notification would point at a channel that does not exist.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "HCFrameworkNotificationChannel";
    /**
     * The name users see for the channel is the same as the log tag.
     */
    private static final CharSequence CHANNEL_NAME = TAG;

    public static Utilities getInstance() {
        if (instance == null) {
            instance = new Utilities();
        }
        return instance;
    }

    public void setAppCreateTime() {
        this.appCreateTime = System.currentTimeMillis();
    }

    /**
     * Example: if setAppCreateTime ran 1,500 ms ago, this returns 1500. If it was never called,
     * the start time is 0 and the full current epoch time in milliseconds comes back.
     */
    public static long getAppElapsedTime() {
        Utilities instance = getInstance();
        return System.currentTimeMillis() - instance.appCreateTime;
    }

    public void init(Context con) {
        this.context = con;
        try {
            // currentActivity is a static field, so the argument given to get is ignored. Any
            // failure, such as a missing class or field, is only logged and leaves activity
            // unchanged.
            Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field activityField = unityClass.getDeclaredField("currentActivity");

            this.activity = (Activity) activityField.get(unityClass);
        } catch (Exception e) {
            Log.e(TAG, "Get UnityActivity error! error=" + e.getMessage());
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void UnitySendMessage(String go, String funcName, String msg) {
        try {
            Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            // Looks up the static UnitySendMessage(String, String, String). Because the method is
            // static, the receiver passed to invoke is ignored. Reflection and invocation errors
            // are logged and swallowed, so the caller gets no sign that the call failed.
            Method m = unityClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            m.invoke(activity, go, funcName, msg);
        } catch (Exception e) {
            Log.e(TAG, "UnitySendMessage error! error=" + e.getMessage());
        }
    }

    public void printStacktrace() {
        Log.i(TAG, "Printing stack trace:");
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        // Frames before index 2 are skipped. Each remaining frame is logged in the familiar "at
        // Class.method(File:line)" form.
        for (int i =2; i < traces.length; i++) {
            StackTraceElement element = traces[i];
            Log.i(TAG,"\tat " + element.getClassName() + "." + element.getMethodName() +"(" + element.getFileName() + ":" + element.getLineNumber() + ")");
        }
    }

    public String getAndroidId() {
        // The id is cached under USER_UDID. After the first successful read it comes from storage,
        // and no Activity is needed.
        String uuid = UserDefaults.getString(USER_UDID, "");
        if (uuid.isEmpty()) {
            //Get new udid
            if (null != this.activity) {
                // Reads the secure-settings id, saves it, then flushes it with synchronize so
                // later calls find it in the cache.
                uuid =  Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
                UserDefaults.putString(USER_UDID, uuid);
                UserDefaults.synchronize();
            } else {
                // Without an Activity nothing is saved and the empty string from storage is
                // returned.
                Log.e(TAG, "getAndroidId: error failed to get id context is missing");
                printStacktrace();
            }
        }
        return uuid;
    }

    public static String getAndroidBrowser() {
        String browser = "unknown";
        try {
            // Asks which activity would open a plain web URL by default and reports that
            // activity's label. Any exception, for example no match or no context, leaves the
            // result as "unknown".
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
            ResolveInfo rinfo = getInstance().context.getPackageManager().resolveActivity(i,PackageManager.MATCH_DEFAULT_ONLY);
            browser = rinfo.loadLabel(getInstance().context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return browser;
    }

    public static float getRefreshRate(){
        // The rate, in frames per second, of the Activity's default display. It needs init to have
        // found an Activity.
        Display display = ((WindowManager)getInstance().activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getRefreshRate();
    }

    public static String getLanguageCode() {
        Locale locale;
        // API 24+ has a locale list, and its first entry is the primary locale. Older versions
        // only have the single deprecated locale field.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            locale = getInstance().context.getResources().getConfiguration().getLocales().get(0);
        }else{
            locale = getInstance().context.getResources().getConfiguration().locale;
        }
        // Returns the language code only, e.g. "en" for an English locale.
        return locale.getLanguage();
    }

    public static String getDisplayCountry() {
        Locale locale;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            locale = getInstance().context.getResources().getConfiguration().getLocales().get(0);
        }else{
            locale = getInstance().context.getResources().getConfiguration().locale;
        }
        // The country is named in English whatever the device language is, e.g. "United States". A
        // locale without a country gives an empty string.
        return locale.getDisplayCountry(Locale.US);
    }

    // Returns "free,total"; on error, whatever part was already computed
    public static String getDeviceSpace() {
        Context context = getInstance().context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager stManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            long totalSpace = 0;
            long freeSpace = 0;
            String totalSpaceStr = "";
            String freeSpaceStr = "";
            String spaceStr = "";

            // Both managers are needed, so if either is missing the result is "," with both parts
            // empty.
            if (null == stManager || null == stats ) {
                return ",";
            }

            try{
                freeSpace = Environment.getDataDirectory().getFreeSpace();
                freeSpaceStr = Formatter.formatFileSize(context, freeSpace);
                // The free part is stored before the total is looked up, so a later failure still
                // returns the free amount alone.
                spaceStr = freeSpaceStr;
                String uuid = stManager.getPrimaryStorageVolume().getUuid();
                UUID storageUuid;
                // A null UUID means the primary volume is the built-in storage, which
                // StorageStatsManager addresses as UUID_DEFAULT. Any other volume's UUID string is
                // parsed.
                if ( uuid == null ) {
                    storageUuid = StorageManager.UUID_DEFAULT;
                } else {
                    storageUuid = UUID.fromString(uuid);
                }

                totalSpace = stats.getTotalBytes(storageUuid);
                totalSpaceStr = Formatter.formatFileSize(context, totalSpace);
                spaceStr = freeSpaceStr+","+totalSpaceStr;
            }catch(Exception e) {
                e.printStackTrace();
            }

            return spaceStr;

        } else {
            long totalSpace = 0;
            long freeSpace = 0;
            String totalSpaceStr = "";
            String freeSpaceStr = "";
            String spaceStr = "";
            try {
                // Below API 26 both figures come from the filesystem that holds the data
                // directory.
                freeSpace = Environment.getDataDirectory().getFreeSpace();
                totalSpace = Environment.getDataDirectory().getTotalSpace();

                freeSpaceStr = Formatter.formatFileSize(context, freeSpace);
                spaceStr = freeSpaceStr;
                totalSpaceStr = Formatter.formatFileSize(context, totalSpace);
                spaceStr = freeSpaceStr+","+totalSpaceStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spaceStr;
        }
    }

    public static long getFreeSpaceMB(boolean isExternal)
    {
        StatFs stat = getStats(isExternal);
        long blockSize, availableBlocks;

        // Before API 18 only the int getters exist; from API 18 the long versions are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        }
        else
        {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        }

        // Example: 1000 available blocks of 4096 bytes make 4,096,000 bytes, and integer division
        // by 1048576 (1024 * 1024) gives 3 MB. BigInteger keeps the product from overflowing a
        // long.
        return (BigInteger.valueOf(availableBlocks).multiply(BigInteger.valueOf(blockSize))).divide(BigInteger.valueOf (1048576)).intValue();
    }

    @SuppressWarnings("deprecation")
    private static StatFs getStats(boolean isExternal)
    {
        // true measures shared external storage; false measures the app data partition.
        String path = isExternal ? Environment.getExternalStorageDirectory().getAbsolutePath() : Environment.getDataDirectory().getAbsolutePath();
        return new StatFs(path);
    }

    public static long getMemoryUsed() {
        try {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) getInstance().context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(memInfo);
            long totalByteSize = memInfo.totalMem;	//Bytes
            // Example: 4 GiB total and 1 GiB available gives 3072 MB in use. Any exception returns
            // 0.
            return (totalByteSize - memInfo.availMem) / (1024 * 1024);
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public List<String> stringToList(String jsonIdList) {
        // The -1 limit keeps trailing empty pieces, and the isEmpty check below drops them with
        // the rest. "a,,b," becomes [a, b], and an empty string gives an empty list.
        String[] strIds = jsonIdList.split(",", -1);
        List<String> list = new ArrayList<String>();
        for (String s : strIds) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * The reverse of stringToList: [a, b] becomes "a,b" and an empty list becomes "". An item that
     * contains a comma comes back from stringToList as separate items.
     */
    public String listToString(List<String> list) {
        StringBuilder itemIds = new StringBuilder();
        for(int i = 0; i < list.size(); i++) {
            if (i != 0) {
                itemIds.append(",");
            }
            itemIds.append(list.get(i));
        }
        return itemIds.toString();
    }

    public boolean isDebug() {
        try {
            String projectPackageName = activity.getPackageName();
            // Reads the static DEBUG field of the BuildConfig class in the Activity's package. Any
            // failure, including a null activity, returns false.
            Class<?> clazz = Class.forName(projectPackageName + ".BuildConfig");
            Field field = clazz.getField("DEBUG");
            return (boolean)field.get(null);
        } catch (Exception e) {
            Log.e(TAG, "Get BuildConfig.DEBUG error! error=" + e.getMessage());
            return false;
        }
    }

    public PendingIntent getNotificationPendingIntent(Context context, String appLaunchType, int requestCode) {
        String packageName = null;
        try {
            // If the app's own package info cannot be found, the name stays null and the method
            // returns null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageName error=" + e.getMessage());
        }
        if (packageName == null) {
            return null;
        }

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher activity has no launch intent, so no PendingIntent is
        // created.
        if (launchIntent == null) {
            return null;
        }
        // Passes the launch type through to the launched activity as an extra.
        launchIntent.putExtra("appLaunchType", appLaunchType);
        // If the launch activity is already at the top of the task, it gets this intent through
        // onNewIntent instead of a new instance being created.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The system treats intents that differ only in extras as the same PendingIntent. Giving
        // each a different requestCode keeps them apart.
        return PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntentHelper.getMutability());
    }

    public static void buildNotification(Context context, String title, String body, PendingIntent pendingIntent, int notificationId) {
        boolean useDrawableIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        Resources resources = context.getResources();
        // Lollipop and later look for a "notification_icon" drawable; older versions use the
        // "app_icon" mipmap. getIdentifier returns 0 when the resource is missing.
        int iconId = useDrawableIcon ? resources.getIdentifier("notification_icon", "drawable", context.getPackageName()) : resources.getIdentifier("app_icon", "mipmap", context.getPackageName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = getNotification(context, title, body, pendingIntent, NOTIFICATION_CHANNEL_ID);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26+ the channel must exist before notify. Creating it again with the same id
            // does not make a second channel.
            setNotificationChannel(notificationManager);
            if (null != notificationManager) {
                notificationManager.notify(notificationId, notification);
            }
        } else {
            // Below API 26 the compat builder is used directly, with the default sound and
            // auto-cancel when the notification is tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(iconId)
                    .setContentTitle(title)
                    .setContentText(body).setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            setNotificationChannel(notificationManager);
            if (null != notificationManager) {
                notificationManager.notify(notificationId, mBuilder.build());
            }
        }
    }

    public static Notification getNotification(Context context, String title, String body, PendingIntent pendingIntent, String channelId) {
        boolean useDrawableIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        Resources resources = context.getResources();
        int iconId = useDrawableIcon ? resources.getIdentifier("notification_icon", "drawable", context.getPackageName()) : resources.getIdentifier("app_icon", "mipmap", context.getPackageName());

        // The API 28+ branch and the API 26–27 branch build the same notification. Below API 26
        // the method returns null; buildNotification only calls it on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Notification.Builder mBuilder = new Notification.Builder(context, channelId)
                    .setSmallIcon(iconId)
                    .setContentTitle(title)
                    .setContentText(body).setStyle(new Notification.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            return mBuilder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder mBuilder = new Notification.Builder(context, channelId)
                    .setSmallIcon(iconId)
                    .setContentTitle(title)
                    .setContentText(body).setStyle(new Notification.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            return mBuilder.build();
        }

        return null;
    }

    public static void setNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance. Below API 26 channels do not exist and this method does nothing.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void setIsTapLocalNotification(boolean isTapLocalNotification) {
        // The tap flags are stored on the singleton, so any caller in the process can read them
        // later through the matching getters.
        Utilities.getInstance().isTapLocalNotification = isTapLocalNotification;
    }

    public static boolean isTapLocalNotification() {
        return Utilities.getInstance().isTapLocalNotification;
    }

    public static void setIsTapPushNotification(boolean isTapPushNotification) {
        Utilities.getInstance().isTapPush = isTapPushNotification;
    }

    public static boolean isTapPushNotificcation() {
        return Utilities.getInstance().isTapPush;
    }

    public String getString(int stringId) {
       // Looks the string up in the Activity's resources, so it needs init to have found an
       // Activity.
       return activity.getResources().getString(stringId);
    }

    public static boolean isPackageInstalled(String packagename)
    {
        PackageManager pm = getInstance().activity.getPackageManager();
        try {
            // Returns true as soon as package info is found; a missing package throws
            // NameNotFoundException and gives false.
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        // Returns false when there is no active network or when the active network is not
        // connected; true only when it reports a connection.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        }
        if (!connectivityManager.getActiveNetworkInfo().isConnected()) {
            return false;
        }
        return true;
    }
}
