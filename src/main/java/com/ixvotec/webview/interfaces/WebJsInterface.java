/*
 * Bridges JavaScript running in a WebView to the host Android app: each @JavascriptInterface
 * method is callable from page script and either returns a value right away or starts work on the
 * native side. The host Activity is held weakly and the JsActivityCallBack is held as given; both
 * are set once in the constructor, along with the Vibrator. Methods that touch views, toasts or
 * the callback object post a Runnable to the activity's UI thread. Other methods read values
 * stored in WebConfigManager, send GameBroadcast messages, or call utility classes with the
 * application context GameApp.mContext. When the activity is gone, most methods return "", false
 * or 0, or do nothing.
 */
package com.ixvotec.webview.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorEvent;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.chino.znmod4.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.Commons;
import com.ixvotec.util.MarketUtil;
import com.ixvotec.util.MusicUnlockHelper;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetUtil;
import com.ixvotec.util.PackageUtil;
import com.ixvotec.util.concurrent.BackgroundThread;
import com.ixvotec.util.preferences.CocosSharedPreferenceHelper;
import com.ixvotec.util.preferences.LevelRecordBean;
import com.ixvotec.webview.broadcast.GameBroadcast;
import com.ixvotec.webview.callback.JsActivityCallBack;
import com.ixvotec.webview.encode.UrlEncoder;
import com.ixvotec.webview.ipc.data.WebConfigManager;
import com.ixvotec.webview.sound.SoundManager;
import com.ixvotec.webview.ui.WebViewActivity;
import com.ixvotec.webview.ui.WebViewLayout;
import com.ixvotec.webview.util.WebUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebView calls these methods on its own background thread, not the UI thread. That is why
 * every UI step below goes through runOnUiThread.
 */
public class WebJsInterface {

    /**
     * Keys of the JSON object built by get_device_info.
     */
    public static final String API_VERSION = "api_version";
    public static final String APP_VERSION = "app_version";
    public static final String DEVICE_ID = "did";
    public static final String DEVICE_TYPE = "device_type";
    public static final String IMEI = "imei";
    private static final int TYPE_COIN = 1;
    private static final int TYPE_DIAMOND = 3;
    private static final int TYPE_LIFE = 2;

    /**
     * Weak, so this bridge does not keep a finished activity in memory; get() can return null at
     * any time, so each use checks the result.
     */
    private WeakReference<Activity> refActivity;
    /**
     * Null when the one-argument constructor is used, so every call on it is guarded by a null
     * check.
     */
    private JsActivityCallBack mCallBack;
    /**
     * Fetched once at construction; vibrate and hasVibrator treat null as "no vibrator".
     */
    Vibrator vibrator;

    public WebJsInterface(Activity activity) {
        this(activity, null);
    }

    /**
     * refActivity is always null on a fresh instance, so the activity is always wrapped here;
     * activity must be non-null because getSystemService is called on it directly.
     */
    public WebJsInterface(Activity activity, JsActivityCallBack cb) {
        if (refActivity == null) {
            refActivity = new WeakReference<Activity>(activity);
        }
        mCallBack = cb;
        vibrator = (Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
    }

    /**
     * The data argument is not read; the answer is the login flag kept in WebConfigManager.
     */
    @JavascriptInterface
    public boolean isLoginGameCenter(String data) {
        if (refActivity == null) { return false; }

        return WebConfigManager.getInstanse(GameApp.mContext).getLoginGameService();
    }

    @JavascriptInterface
    public String getUserInfo() {
        return WebConfigManager.getInstanse(GameApp.mContext).getUseInfo();
    }

    /**
     * Hands the script's callback name to mCallBack.pressBackCallback on the UI thread; nothing
     * happens if the activity has been collected or no callback object was given.
     */
    @JavascriptInterface
    public void registerReturnKeyCallback(final String callback) {
        if (refActivity == null) { return; }
        Log.e("ymymym",  "registerReturnKeyCallback  " + callback);
        final Activity activity = refActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallBack != null) {
                        mCallBack.pressBackCallback(callback);
                    }
                }
            });
        }
    }

    /**
     * Same pattern as registerReturnKeyCallback, but the name goes to loginCallBack.
     */
    @JavascriptInterface
    public void registerLoginCallback(final String callback) {
        if (refActivity == null) { return; }
        final Activity activity = refActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallBack != null) {
                        mCallBack.loginCallBack(callback);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public String getDeviceinfo() {
        return WebUtils.getDeviceInfo();
    }

    /**
     * Builds a fixed-shape JSON string; for version code 105 the result is
     * {"app_version":"105","api_version":1,"did":"","device_type":2,"imei":""}.
     */
    @JavascriptInterface
    public String get_device_info() {

        Context context = GameApp.mContext;

        JSONObject object = new JSONObject();
        // Concatenating with "" turns the integer version code into its decimal string.
        String appVersion = PackageUtil.getVersionCode(context, context.getPackageName()) + "";
        if (appVersion == null) {
            appVersion = "";
        }
        try {
            object.put(APP_VERSION, appVersion);
            object.put(API_VERSION, 1); //固定是1
            object.put(DEVICE_ID, "");

            object.put(DEVICE_TYPE, 2); //固定是2
            object.put(IMEI, "");
        } catch (JSONException e) {}

        return object.toString();
    }

    @JavascriptInterface
    public boolean isPkInstall(String pkg) {
        return PackageUtil.isHasPackage(GameApp.mContext, pkg);
    }

    /**
     * Trims the package name before opening the store page, so " com.x.y " becomes "com.x.y";
     * nothing opens if the activity is gone.
     */
    @JavascriptInterface
    public void go2Google(final String skipPackageName) {
        Activity activity = refActivity.get();
        String pkgname = skipPackageName.trim();
        if (activity != null) {
            MarketUtil.smartGo2GooglePlay(GameApp.mContext, pkgname);
        }
        
    }

    /**
     * Launching the app runs on BackgroundThread; only after that call returns is the web view
     * closed, with code 0, on the UI thread. An empty or null package name does nothing.
     */
    @JavascriptInterface
    public void openApp(final String pkg) {
        BackgroundThread.post(new Runnable() {

            @Override
            public void run() {
                final Activity activity = refActivity.get();
                if (activity != null) {
                    if (!TextUtils.isEmpty(pkg)) {
                        PackageUtil.openApp(GameApp.mContext, pkg);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mCallBack != null) {
                                    mCallBack.closeWebView(0);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * WiFi是否可用
     */
    @JavascriptInterface
    public boolean isWifiAvailable() {
        return NetUtil.isWiFiActive(GameApp.mContext);
    }

    /**
     * 显示web内容区域
     */
    @JavascriptInterface
    public void hideWaitingView() {
        final Activity activity = refActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallBack != null) {
                        mCallBack.showWebView();
                    }
                }
            });
        }
    }

    /**
     * 复制兑换码
     *
     * @param code 用户兑换码标签
     */
    @JavascriptInterface
    public void copyExchangeCode(final String code) {
        if (!TextUtils.isEmpty(code)) {
            ClipboardManager cm = (ClipboardManager) GameApp.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(code);
            final Activity activity = refActivity.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.message_tag_card_exchange_code_copy, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void isGetExchangeCode(boolean status) {
        final Activity activity = refActivity.get();
        if (activity != null) {
            if (!status) {
            }
        }
    }

    /**
     * 生成活动签名
     */
    @JavascriptInterface
    public String createSecret(final String url) {
        if (refActivity == null) { return ""; }
        Activity activity = refActivity.get();
        if (activity != null) {
            return UrlEncoder.getSign(activity, url);
        }
        return "";
    }

    /**
     * 保存游戏许可文件
     */
    @JavascriptInterface
    public void saveGameLicenseFile(String licData) {
        WebUtils.createGameLicenseFile(licData);
    }

    @JavascriptInterface
    public String getActDeviceInfo() {
        return WebUtils.createActDeviceInfo();
    }

    /**
     * 生成活动签名
     */
    @JavascriptInterface
    public String getActSign(final String url) {
        Activity activity = refActivity.get();

        if (activity != null) {
            return UrlEncoder.getSign(activity, url);
        }
        return "";
    }

    /**
     * The isFinishing check avoids calling finish again on an activity that is already closing.
     */
    @JavascriptInterface
    public void closeWebView() {
        if (refActivity == null) { return; }
        final Activity activity = refActivity.get();
        if (activity != null && !activity.isFinishing()) {
            {
                activity.finish();
            }
        }
    }

    /**
     * The prize amount is forwarded as the raw string; it is not parsed here.
     */
    @JavascriptInterface
    public void sendPrize(String coinCount) {
        Activity activity = refActivity.get();
        if (null != activity && !activity.isFinishing()) {
            GameBroadcast.sendPrize(activity, coinCount);
        }
    }

    /**
     * Same pattern as registerReturnKeyCallback, but the name goes to shareCallBack.
     */
    @JavascriptInterface
    public void registerShareCallback(final String callback) {
        if (refActivity == null) { return; }
        final Activity activity = refActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallBack != null) {
                        mCallBack.shareCallBack(callback);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public String getEmailKey() {
        return "";
    }


    @JavascriptInterface
    public void saveEmailKey(String data) {
    }


    @JavascriptInterface
    public boolean isClickLike(final int msgId) {
        //是否点击赞

        return false;
    }

    @JavascriptInterface
    public void shareToFacebook(final String data) {


    }

    /**
     * Only sends the report while the activity is alive and not finishing.
     */
    @JavascriptInterface
    public void reportLoginBtnPV() {
        if (refActivity == null) { return; }
        Activity activity = refActivity.get();
        if (null != activity && !activity.isFinishing()) {

            GameBroadcast.reportLoginBtnPV(activity);
        }
    }

    /**
     * Despite the name, this sends the broadcast that starts login.
     */
    @JavascriptInterface
    public void reportLoginBtnClick() {
        if (refActivity == null) { return; }
        Activity activity = refActivity.get();
        if (null != activity && !activity.isFinishing()) {

            GameBroadcast.startLogin(activity);
        }
    }

    @JavascriptInterface
    public int isNewUser() {
        return 2;
    }

    @JavascriptInterface
    public void doH5Report(final int reportType) {

    }

    @JavascriptInterface
    public void login() {

    }

    /**
     * Unlike isPkInstall, this check goes through Commons and passes no context.
     */
    @JavascriptInterface
    public boolean isInstallApp(final String pkgName) {
        return Commons.isHasPackage(pkgName);
    }

    /**
     * Same clipboard write as copyExchangeCode but with no toast.
     */
    @JavascriptInterface
    public void copyToClipboard(String content) {
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager cm = (ClipboardManager) GameApp.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(content);

        }
    }

    // 反馈功能
    @JavascriptInterface
    public void postFeedbackData(String jsonObject) {
        WebConfigManager.getInstanse(GameApp.mContext).setStringValue("feed_back_json", jsonObject);
        GameBroadcast.sendFeedbackJson(GameApp.mContext);
    }

    /**
     * Returns "" when nothing has been stored under "feed_back_device_json".
     */
    @JavascriptInterface
    public String getFeedbackDeviceinfo() {
        return WebConfigManager.getInstanse(GameApp.mContext).getStringValue("feed_back_device_json", "");
    }

    /**
     * Reads the same "diamond_count" key that queryMoney reports as "d".
     */
    @JavascriptInterface
    public int getDiamonds() {
        return WebConfigManager.getInstanse(GameApp.mContext).getIntValue("diamond_count", 0);
    }

    /**
     * Requires the host to be a WebViewActivity, since the weak reference is cast to it before the
     * null check.
     */
    @JavascriptInterface
    public void closeLoading() {
        final WebViewActivity activity = (WebViewActivity) refActivity.get();
        if (activity == null) { return; }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    WebViewLayout layout = activity.getLayout();
                    if (layout != null) {
                        layout.hideLoadingView();
                    }
                }
            }
        });

    }

    /**
     * GameBroadcast.sendJumpSongPage takes value before type, so the last two arguments are passed
     * in the opposite order from this method's parameters.
     */
    @JavascriptInterface
    public void webJumpSongPage(int songId, int type, int value) {
        GameBroadcast.sendJumpSongPage(GameApp.mContext, songId, value, type);
    }

    /**
     * The answer is not in the return value, which is always "". The id list goes out by
     * broadcast, and the callback name is registered through getUnlockStateCallback on the UI
     * thread.
     */
    @JavascriptInterface
    public String isSongUnlock(String songIdList, final String callback) {
        GameBroadcast.sendIsSongUnlock(GameApp.mContext, songIdList);
        if (refActivity != null) {
            final Activity activity = refActivity.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            mCallBack.getUnlockStateCallback(callback);
                        }
                    }
                });
            }
        }
        return "";
    }

    /**
     * The song info goes out by broadcast first; the callback name is then registered on the UI
     * thread through unlockCallback.
     */
    @JavascriptInterface
    public void unlockSong(String songInfo, final String callback) {
        //解锁回调
        GameBroadcast.sendUnLockSong(GameApp.mContext, songInfo);

        if (refActivity == null) { return; }
        final Activity activity = refActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallBack != null) {
                        mCallBack.unlockCallback(callback);
                    }
                }
            });
        }
    }

    /**
     * The id must be a decimal integer; input such as "12a" makes parseInt throw, which is caught
     * and logged, so no broadcast is sent.
     */
    @JavascriptInterface
    public void jumpToSongPage(String songId) {
        if (!TextUtils.isEmpty(songId)) {
            try {
                GameBroadcast.sendJumpSongPage(GameApp.mContext, Integer.parseInt(songId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the UI thread for the same reason as the toast in copyExchangeCode.
     */
    @JavascriptInterface
    public void showToast(final String message) {
        final Activity activity = refActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Expects an object that maps each instrument to an array of sound names. For example,
     * {"piano":["c4","d4"],"drum":["kick"]} yields three names, each built by
     * SoundManager.buildFullSoundName from its instrument and sound. Keys whose value is not an
     * array, and empty names, add nothing. If the JSON is malformed or yields no names,
     * fullSoundNames stays null, but initSounds is still called.
     */
    @JavascriptInterface
    public void initGameSound(final String soundNamesJsonStr, final String callback) {
        String[] fullSoundNames = null;
        if (!TextUtils.isEmpty(soundNamesJsonStr)) {
            try {
                List<String> fullSoundNameList = new ArrayList<String>();
                JSONObject jsonObject = new JSONObject(soundNamesJsonStr);
                Iterator<String> it = jsonObject.keys();
                String instrument;
                // Keys come in whatever order JSONObject.keys() returns; the list follows that
                // order.
                while (it.hasNext()) { // traversal categories
                    instrument = it.next();
                    JSONArray soundNameArray = jsonObject.optJSONArray(instrument);
                    int soundNum = soundNameArray != null ? soundNameArray.length() : 0;
                    String soundName;
                    for (int i = 0; i < soundNum; i++) { // traversal sounds in one category
                        soundName = soundNameArray.optString(i, "");
                        if (!TextUtils.isEmpty(soundName)) {
                            fullSoundNameList.add(SoundManager.buildFullSoundName(instrument, soundName));
                        }
                    }
                }

                // An empty list leaves fullSoundNames null instead of passing a zero-length array.
                if (fullSoundNameList.size() > 0) {
                    String[] fullSoundNamesArray = new String[fullSoundNameList.size()];
                    fullSoundNames = fullSoundNameList.toArray(fullSoundNamesArray);
                }
            } catch (JSONException e) {
            }
        }
        
        // When loading completes, the script callback is invoked with a null argument whatever
        // result code is reported, and only when a callback name was given.
        SoundManager.getInstance().initSounds(GameApp.mContext, fullSoundNames, new SoundManager.SoundLoadCompleteListener() {
            @Override
            public void onSoundLoadCompleted(int result) {
                if (!TextUtils.isEmpty(callback) && mCallBack != null) {
                    mCallBack.callback(callback, null);
                }
            }
        });
    }

    /**
     * Returns false without playing if the sound was not loaded by an earlier initGameSound;
     * otherwise the result of SoundManager.playSound is returned.
     */
    @JavascriptInterface
    public boolean playSound(final String instrument, final String soundName, float volume, int loop) {
        Log.d("mys", "play sound " + instrument + " " + soundName + ", volume = " + volume);
        SoundManager soundManager = SoundManager.getInstance();
        if (soundManager.isSoundLoaded(instrument, soundName)) {
            return soundManager.playSound(instrument, soundName, volume, loop);
        } else {
            return false;
        }
    }

    /**
     * Asks the package manager whether the device declares an accelerometer; a null manager counts
     * as no sensor.
     */
    @JavascriptInterface
    public boolean hasAccelerometerSensor() {
        PackageManager manager = GameApp.mContext.getPackageManager();
        if (manager != null) {
            return manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        } else {
            return false;
        }
    }

    /**
     * Reads the latest event held by WebViewActivity. Readings 0.1, 9.8 and 0.3 give
     * {"x":0.1,"y":9.8,"z":0.3}. The result is "" when no event has arrived yet or when the host
     * is not a live WebViewActivity.
     */
    @JavascriptInterface
    public String getAccelerometerSensorValues() {
        if (refActivity == null) { return ""; }

        Activity activity = refActivity.get();
        if (activity instanceof WebViewActivity && !activity.isFinishing()) {
            SensorEvent sensorEvent = ((WebViewActivity) activity).getAccelerometorSensorEvent();
            if (sensorEvent == null) { return ""; }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("x", sensorEvent.values[0]);
                jsonObject.put("y", sensorEvent.values[1]);
                jsonObject.put("z", sensorEvent.values[2]);
            } catch (JSONException e) {
                return "";
            }
            return jsonObject.toString();
        }

        return "";
    }

    /**
     * Packs coins, lives and diamonds under the short keys m, l and d, each defaulting to 0. For
     * example, 120 coins, 5 lives and 3 diamonds give {"m":120,"l":5,"d":3}.
     */
    @JavascriptInterface
    public String queryMoney() {
        if (refActivity == null) { return ""; }

        Activity activity = refActivity.get();
        if (activity instanceof WebViewActivity && !activity.isFinishing()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("m", WebConfigManager.getInstanse(GameApp.mContext).getIntValue("coin_count", 0));
                jsonObject.put("l", WebConfigManager.getInstanse(GameApp.mContext).getIntValue("life_count", 0));
                jsonObject.put("d", WebConfigManager.getInstanse(GameApp.mContext).getIntValue("diamond_count", 0));

            } catch (JSONException e) {
            }
            Log.e("ymymym", "queryMoney : " + jsonObject.toString());
            return jsonObject.toString();
        }

        return "";
    }

    /**
     * Data such as "[0,200,100,300]" has its first and last characters stripped and is split on
     * commas. Each part becomes a long, giving the pattern {0,200,100,300}. Entries must be bare
     * integers with no spaces, because each part goes to Long.valueOf unchanged.
     */
    @JavascriptInterface
    public void vibrate(final String data) {
        // "" and "[]" carry no pattern to vibrate.
        if (vibrator == null || data.length() < 3) { return; }
        Log.e("ymymym",  "vibrate  " + data);
        final String s = data.substring(1, data.length() - 1);
        Log.e("ymymym",  "Number  " + s);
        String[] split = s.split(",");

        int len = split.length;
        long[] array = new long[len];
        for (int i = 0; i < len; ++i) {
            array[i] = Long.valueOf(split[i]);
        }
        // In Android's Vibrator pattern, the first value is a delay and the rest alternate on and
        // off durations in milliseconds; -1 plays the pattern once with no repeat.
        vibrator.vibrate(array, -1);
    }

    @JavascriptInterface
    public boolean hasVibrator() {

        if (vibrator != null) {
            return vibrator.hasVibrator();
        }
        return false;
    }

    /**
     * Scans the stored level records in order and returns the score of the first one whose mMid
     * matches. The result is "0" for an id of zero or less, when there are no records, or when no
     * record matches.
     */
    @JavascriptInterface
    public String getBestScore(final int mid) {
        if (mid > 0) {
            List<LevelRecordBean> scoreBeens = CocosSharedPreferenceHelper.getLevel();
            if (scoreBeens == null) { return "0"; }
            for (LevelRecordBean bean : scoreBeens) {
                if (bean.mMid == mid) {
                    return String.valueOf(bean.score);
                }
            }
            return "0";
        }
        return "0";
    }

    /**
     * Delegates to MusicUnlockHelper and logs the answer.
     */
    @JavascriptInterface
    public boolean songHasBeenPlayed(final int mid) {
        boolean result = MusicUnlockHelper.hasSongBeenPlayed(mid);
        Log.d("JsInterface", "songHasBeenPlayed = " + result);
        return result;
    }

    /**
     * Delegates to NativeUtil for today's play count of the song and logs it.
     */
    @JavascriptInterface
    public int getTodayPlayTimes(int mid) {
        int playTimes = NativeUtil.getTodayPlayTimes(mid);
        Log.d("JsInterface", "getTodayPlayTimes " + mid + " = " + playTimes);
        return playTimes;
    }

    /**
     * Passes the page type and its data string straight to a broadcast.
     */
    @JavascriptInterface
    public void gotoPage(int type, String data) {
        GameBroadcast.gotoPage(GameApp.mContext, type, data);
    }
}
