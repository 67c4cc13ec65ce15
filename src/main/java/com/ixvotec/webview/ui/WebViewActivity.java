/*
 * Hosts a WebView page and bridges it both ways. The page calls WebJsInterface, which is built
 * with this activity as its JsActivityCallBack, to store JavaScript callback names, close the page
 * or hide the spinner. The game's broadcasts reach mWebReceiver, which reads the new value from
 * WebConfigManager and passes it to the stored callback. Every call into the page goes through
 * callback, which quotes the data and runs it on the UI thread. The receiver lives from onCreate
 * to onDestroy; the accelerometer listener lives from onResume to onPause.
 */
package com.ixvotec.webview.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvotec.webview.broadcast.WebBroadcast;
import com.ixvotec.webview.callback.JsActivityCallBack;
import com.ixvotec.webview.interfaces.WebJsInterface;
import com.ixvotec.webview.ipc.data.WebConfigManager;

import org.json.JSONObject;

/**
 * The in-game web page; runs in the web process (manifest). It loads the URL it is started with
 * and puts WebJsInterface on the page as window.JsInterface. The game's updates arrive as
 * WebBroadcasts and go to the JavaScript callbacks the page registered.
 */
public class WebViewActivity extends Activity implements JsActivityCallBack, SensorEventListener {
    /**
     * Extra keys written by StartWebViewActivity and read back in onCreate.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TRANSPARENT = "transparent";
    public static final String EXTRA_SHOW_LOADING = "show_loading";
    /** the name of WebJsInterface on the page */
    public static final String JS_INTERFACE_NAME = "JsInterface";

    private WebViewLayout mLayout;
    private SensorManager mSensorManager;
    /**
     * Latest reading, replaced on each sensor change and handed out by
     * getAccelerometorSensorEvent.
     */
    private SensorEvent mAccelerometerEvent;
    /**
     * Names of page functions to call; each stays null or unchanged until the page registers one.
     */
    private String mBackCallback;
    private String mLoginCallback;
    private String mSongLockCallback;

    private final BroadcastReceiver mWebReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Values are read at receipt, so the page gets what the game stored before
            // broadcasting.
            WebConfigManager config = WebConfigManager.getInstanse(context);
            if (WebBroadcast.ACTION_LOGIN_STATE.equals(intent.getAction())) {
                // callback ignores an empty name, so a broadcast before the page registers does
                // nothing.
                callback(mLoginCallback, config.getLoginStatus());
            } else if (WebBroadcast.ACTION_SONG_LOCK.equals(intent.getAction())) {
                callback(mSongLockCallback, config.getSongLockCallback());
            }
        }
    };

    public static void StartWebViewActivity(Context context, String url, int transparent) {
        StartWebViewActivity(context, url, transparent, true);
    }

    /**
     * transparent: 0 an opaque page, any other value a transparent one.
     */
    public static void StartWebViewActivity(Context context, String url, int transparent, boolean showLoading) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TRANSPARENT, transparent);
        intent.putExtra(EXTRA_SHOW_LOADING, showLoading);
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras mean a visible spinner and an opaque page.
        mLayout = new WebViewLayout(this, intent.getBooleanExtra(EXTRA_SHOW_LOADING, true),
                intent.getIntExtra(EXTRA_TRANSPARENT, 0) != 0);
        setContentView(mLayout);

        WebView webView = mLayout.getWebView();
        WebSettings settings = webView.getSettings();
        // The page's scripts and the JsInterface bridge need JavaScript; DOM storage lets the page
        // use localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner once the page has loaded.
                mLayout.hideLoadingView();
            }
        });
        webView.addJavascriptInterface(new WebJsInterface(this, this), JS_INTERFACE_NAME);

        IntentFilter filter = new IntentFilter(WebBroadcast.ACTION_LOGIN_STATE);
        filter.addAction(WebBroadcast.ACTION_SONG_LOCK);
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from reaching this
        // receiver; older versions take the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mWebReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWebReceiver, filter);
        }
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        String url = intent.getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            // A null or empty URL leaves a blank page.
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null on a device without an accelerometer, and then no listener is registered.
        Sensor accelerometer = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            // Stops sensor updates while the page is not in front.
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the WebView is destroyed after it so no late
        // broadcast reaches a dead page.
        unregisterReceiver(mWebReceiver);
        mLayout.getWebView().destroy();
        super.onDestroy();
    }

    /**
     * A page that registered a return-key callback handles back itself.
     */
    @Override
    public void onBackPressed() {
        if (mBackCallback != null) {
            callback(mBackCallback, null);
        } else {
            super.onBackPressed();
        }
    }

    public WebViewLayout getLayout() {
        return mLayout;
    }

    /**
     * The latest accelerometer reading while the page is in front, or null.
     */
    public SensorEvent getAccelerometorSensorEvent() {
        return mAccelerometerEvent;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        mAccelerometerEvent = event;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void pressBackCallback(String callback) {
        // An empty name clears the callback and restores normal back handling.
        mBackCallback = TextUtils.isEmpty(callback) ? null : callback;
    }

    @Override
    public void loginCallBack(String callback) {
        mLoginCallback = callback;
    }

    @Override
    public void closeWebView(int reason) {
        finish();
    }

    @Override
    public void showWebView() {
        mLayout.hideLoadingView();
    }

    /**
     * No share result reaches the web process in this app, so there is nothing to call back.
     */
    @Override
    public void shareCallBack(String callback) {
    }

    /**
     * Both the lock-state query and the unlock wait for the game's next song lock states.
     */
    @Override
    public void getUnlockStateCallback(String callback) {
        // Shares mSongLockCallback with unlockCallback, so the later registration receives the
        // next lock states.
        mSongLockCallback = callback;
    }

    @Override
    public void unlockCallback(String callback) {
        mSongLockCallback = callback;
    }

    @Override
    public void callback(final String callback, final String data) {
        // Empty names are ignored, which also covers callbacks the page never registered.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // Callers include the JavaScript bridge and broadcast receivers, so the script is posted
        // to the UI thread, where the WebView must be used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while finishing, as the WebView may already be destroyed.
                if (!isFinishing()) {
                    // JSONObject.quote makes a JavaScript string literal: data a"b gives
                    // cb("a\"b"), and null data gives cb().
                    String args = data == null ? "" : JSONObject.quote(data);
                    mLayout.getWebView().evaluateJavascript(callback + "(" + args + ")", null);
                }
            }
        });
    }
}
