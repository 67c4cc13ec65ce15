/*
 * Bridges the native game engine to Android: it answers device, locale, network, display and
 * package queries, fills the shared share state that later share calls read, opens web pages,
 * dialogs, toasts and other activities, and passes billing, ads, consent, notifications and
 * analytics through to their manager singletons. Work that touches views is posted to the UI
 * thread through the current activity, and results going back to native code are posted to the GL
 * thread through Helper or Cocos2dxHelper. Instance state is small: cached version strings, the
 * last toast, and the pending song-unlock batch that startUnLockSongs fills and sendUnLockSuccess
 * drains. Click methods such as resultPageClickShare or clickHalloweenShare set ShareCommons
 * fields that the matching share call reads afterwards, so they must run first. Many interface
 * methods return fixed values or do nothing.
 */
package com.ixvotec.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvotec.ad.ApplovinManager;
import com.ixvotec.base.util.BackgroundThread;
import com.ixvotec.game.GameSceneHolder;
import com.ixvotec.game.LanguageManager;
import com.ixvotec.ipc.SyncIpcProvider;
import com.ixvotec.liveEvent.LiveEventDownloadHandler;
import com.ixvotec.notification.LocalNotificationPlugin;
import com.ixvotec.share.ShareCommons;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.system.ChannelInfoUtils;
import com.ixvotec.system.Env;
import com.ixvotec.system.RuntimeCheck;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ShareActivity;
import com.ixvotec.tile2.ui.SongMixShareActivity;
import com.ixvotec.tile2.ui.view.GiftConvertDialog;
import com.ixvotec.ui.EditTextBottom;
import com.ixvotec.ui.EditTextDialog;
import com.ixvotec.webview.broadcast.WebBroadcast;
import com.ixvotec.webview.ipc.data.WebConfigManager;
import com.ixvotec.webview.ui.WebViewActivity;
import com.ixvotec.webview.util.WebUtils;
import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.helpchatter.HelpchatterActivity;
import com.alvolor.helpers.DeviceSegmentation;
import com.alvolor.helpers.GoogleAdIdHelper;
import com.alvolor.helpers.GoogleCMPManager;
import com.alvolor.helpers.PendingIntentHelper;
import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.android.lib.deviceinfo.DeviceInfo;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsManager;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.store.BillingManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterfaceImpl implements NativeInterface {

	/**
	 * Filled on first use by getVersionName and reused while non-empty, so the app info lookup
	 * runs once per instance.
	 */
	private String sAppVersionName;
	/**
	 * Filled on first use by getVersionCode from the integer version code turned into text, then
	 * reused.
	 */
	private String sAppVersionCode;
	/**
	 * Last toast shown by toastTip or toastTipAtCenter. It is read and replaced only inside
	 * UI-thread runnables, and cancelToast hides it before the next one is shown.
	 */
	Toast mToast = null;

	private final int ACTION_GET_PRICE = 0;
	private final int ACTION_INIT_PAYMENT = 1;
	private final int ACTION_QUERY_ORDERS = 2;
	private final int ACTION_PURCHASE = 3;
	private final int ACTION_CONSUME_ORDER = 4;
	private final int ACTION_GET_SUBSCRIBE_STATE = 5;
	private final int ACTION_GET_SUBSCRIBE_INFO = 6;
	private final int ACTION_GET_SUBSCRIBE_PAY = 7;
	private final int ACTION_SCREENPAGE_SUBSCRIBE_PAY = 8;
	/**
	 * Asset read by readPhoneCfgFromAsset, the bundled side of the choice made in getPhoneCfg.
	 */
	private final String PHONE_CFG_ASSET_PATH = "res/phonecfg.json";
	private final String PHONE_CFG_FILE_PATH = "phonecfg.json";
	private final String WAVEMIX_TAG = "wavemix-info";
	/**
	 * Private preferences file that holds both the mix switch and the decode time. It is kept
	 * apart from the preferences used through SharePreferenceHelper.
	 */
	private final String SOUND_MIXSHARE_PREF_NAME = "com.ixvotec.tiles2.soundmix";
	private final String KEY_USER_ENABLE_MIX = "user_enable_mix";
	private final String KEY_DECODE_SIMPLE_TIME = "decode_simple_time2";

	private static final String LEVEL_NAME = "game1";
	private static final int WX_PAY = 1803;

	// ad statuses
	public final int AD_SHOW = 1;
	public final int AD_COMPLETED = 2;
	public final int AD_CANCEL = 3;
	public final int AD_CLOSE = 4;
	public final int AD_CANNOT_SHOW = 5;

	/**
	 * JSON entries of the unlock batch in progress. While it is non-empty, startUnLockSongs
	 * ignores new lists, and sendUnLockSuccess clears it once enough results arrive.
	 */
	private ArrayList<JSONObject> mSongsIds = new ArrayList<>();
	/**
	 * Distinct "mid:result" keys reported for the current batch. Its size is compared with
	 * mSongsIds to detect the end of the batch.
	 */
	private ArrayList<String> mResults = new ArrayList<>();
	/**
	 * Read only by getDeviceAdId, which turns null or empty into an empty string.
	 */
	private static String advertId;

	public NativeInterfaceImpl() {
	}

	@Override
	public String getUUID() {
		// The value is logged before it is returned, so it also shows up in debug logs.
		String uuid = AppInfo.getUUID();
		Log.d("ymym", " uuid "+ uuid);
		return uuid;
	}

	@Override
	public void checkRedeemCredits() {
 		HttpUtil.Check();
	}
	@Override
	public String getMcc() {
		Context context = GameApp.mContext;
		// Without an application context the SIM is not queried and an empty string stands for
		// "unknown".
		if (context == null) return "";
		String operator = "";
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM operator string is the MCC followed by the MNC, for example "46001", so the
		// first three characters are the country code "460".
		operator = telManager.getSimOperator();
		if (operator != null && operator.length() >= 3) {
			return operator.substring(0, 3);
		}
		return "";
	}
	@Override
	public int getPositionX(){return (int)Cocos2dxGLSurfaceView.mPositionX;}
	@Override
	public int getPositionY(){return (int)Cocos2dxGLSurfaceView.mPositionY;}

	@Override
	public String getMnc() {
		Context context = GameApp.mContext;
		if (context == null) return "";
		String operator = "";
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		operator = telManager.getSimOperator();
		// At least five characters are needed for both parts; for "46001" this returns characters
		// 3 and 4, "01".
		if (operator != null && operator.length() >= 5) {
			return operator.substring(3, 5);
		}
		return "";
	}
	@Override
	public void showGiftConvertDialog() {
		Activity ac = AppActivity.getActivityRef();
		if (ac == null)
			return;

		// The dialog is shown on the UI thread because callers may run on the GL thread. With no
		// activity reference the request is dropped silently.
		ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GiftConvertDialog.showDialog();
			}
		});
	}

	@Override
	public String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	@Override
	public String getGoogleAdId(){
		return GoogleAdIdHelper.getAdvertisingId();
	}
	@Override
	public String getAndroidId() {
		return  AppInfo.getAndroidId(GameApp.mContext);
	}
	@Override
	public String getModel() {
		return DeviceInfo.getDeviceModel();
	}

	@Override
	public String getUniquePsuedoID() {
		String ret = Commons.getUniquePsuedoID(GameApp.mContext);
		Log.e("getUniquePsuedoID", ""+ret);
		return ret;
	}

	@Override
	public String getVersionCode() {
		// The cache counts as empty again if it ever holds an empty string, so an empty lookup is
		// retried on the next call.
		if (TextUtils.isEmpty(sAppVersionCode)) {
			sAppVersionCode = Integer.toString(AppInfo.getVersionCode());
		}
		return sAppVersionCode;
	}

	@Override
	public String getVersionName() {
		if (TextUtils.isEmpty(sAppVersionName)) {
			sAppVersionName = AppInfo.getVersionName(GameApp.mContext);
		}
		return sAppVersionName;
	}

	@Override
	public String getNetWork() {
		int status = ConnectionChangedReceiver.getNetworkState(GameApp.mContext);
		return String.valueOf(status);
	}

	public String getSocialId(){
		//userid
		String strUserId = NativeUtil.getNetUUid();
		String userId = TextUtils.isEmpty(strUserId) ? "" : strUserId;

		int platform = NativeUtil.getPlatformType();
		String socialId = NativeUtil.getFaceBookId();
		socialId = TextUtils.isEmpty(socialId) ? "" : socialId;
		if (platform != 0 && !TextUtils.isEmpty(socialId)) {
		 return socialId;
		}else{
			return userId;
		}
	}

	@Override
	public String getWIFILocalIpAdress(){
		Context context = GameApp.mContext;
		if (null == context) return "";
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on if it is off before the connection info is read, so calling this
		// can change the device radio state.
		if(!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		return formatIpAddress(wifiinfo.getIpAddress());
	}

	private String formatIpAddress(int ipAdress) {
		return (ipAdress & 0xFF) + "." +(ipAdress >> 8 & 0xFF) + "." + (ipAdress >> 16 & 0xFF) + "."+(ipAdress >> 24 & 0xFF) ;
	}

	@Override
	public String getOSVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	@Override
	public String getpkName() {
		return String.valueOf(GameApp.mContext.getPackageName());
	}

	@Override
	public String getChannel() {
		// The two named flavors take precedence; every other build reports the channel id read
		// from the package.
		if (FlavorUtil.isAmazonFlavor()) {
			return "amazon";
		} else if (FlavorUtil.isNaranyaFlavor()) {
			return "naranya";
		} else {
			return ChannelInfoUtils.getChannelId(GameApp.mContext);
		}
	}

	@Override
	public String getChildChannel() {
		// Fixed child ids 1 to 5 for the named flavors are checked in this order, so the first
		// match wins. Other builds use the stored preference and return "0" when it is absent or
		// empty.
		if (FlavorUtil.isAmazonFlavor()) {
			return "1";
		} else if (FlavorUtil.isNaranyaNMarket()) {
			return "2";
		} else if (FlavorUtil.isNaranyaTigo()) {
			return "3";
		} else if (FlavorUtil.isNaranyaAlcatel()) {
			return "4";
		} else if (FlavorUtil.isNaranyaClaro()) {
			return "5";
		} else {
			String channelId = SharePreferenceHelper.getString("key_app_child_channel_id", "");
		    if (!TextUtils.isEmpty(channelId)) {
				return channelId;
			}
		}
		return "0";
	}

	@Override
	public String getCDbgPath() {
		return Helper.getCDbgImagePath();
	}

	@Override
	public boolean ShareMusicTrack(String trackPath, int songId, int sceneType) {
		ShareCommons.sTrackJson = trackPath;
		ShareCommons.sMid = songId;
		ShareCommons.sHaveUpdateAudio = true;
		return true;
	}

	@Override
	public void collectionWallClickShareBtn(int songId, String songName, String bannerDesc, String h5Desc) {
		// A new share UUID and a cleared image flag start a fresh share. Content type 3 makes a
		// later socialShare take the anniversary branch.
		ShareCommons.generateNewShareUUID();
		ShareCommons.sHaveUpdateImg = false;
		ShareCommons.sShareContentType = 3;
		ShareCommons.sSongName = songName;
		ShareCommons.sMid = songId;
		ShareCommons.sSongDesc = h5Desc;
		// The score comes from native state at click time, not from the arguments.
		ShareCommons.sScore = NativeUtil.getScore();
	}

	@Override
	public void collectionWallShare() {
		ShareHelper.getInstance().collectionWallShare();
	}

	@Override
	public void resultPageClickShare(int scene, int shareContentType) {
		// Resets the share session and copies the song name and score from native code, so
		// socialShare must run after this click call.
		ShareCommons.generateNewShareUUID();
		ShareCommons.sHaveUpdateImg = false;
		ShareCommons.sResultShareScene = scene;
		ShareCommons.sShareContentType = shareContentType;
		ShareCommons.sSongName = NativeUtil.getSongName();
		ShareCommons.sScore = NativeUtil.getScore();
	}

	@Override
	public void resultPageClickShare() {
		ShareCommons.generateNewShareUUID();
		ShareCommons.sHaveUpdateImg = false;
	}

	@Override
	public void socialShare(final String score, final String songName, final String imgPath, final int shareType) {

		Log.d("Yee", String.format("social share: score: %s, song name: %s, img path: %s, share type: %d", score, songName, imgPath, shareType));

		// The work runs on a background thread one second later, and
		// ShareCommons.sShareContentType is read when the runnable runs, not when socialShare is
		// called, so a click method called in between changes the branch taken.
		BackgroundThread.postDelay(new Runnable() {
			@Override
			public void run() {
				// anniversary share
				if (3 == ShareCommons.sShareContentType) {
					ShareHelper.getInstance().anniversaryShare(score, songName, imgPath, shareType);
				} else {
					// Only non-anniversary shares refresh the rank percent before sharing.
					ShareCommons.sRankPercent = NativeUtil.getRankPercent();
					ShareHelper.getInstance().socialShare(score, songName, imgPath, shareType);
				}
			}
		}, 1000);
	}

	@Override
	public void preSalesShare() {
		ShareHelper.getInstance().preSalesShare();
	}

	@Override
	public void energyShare(int shareType) {
		ShareHelper.getInstance().energyShare(shareType);
	}

	@Override
	public boolean isInstalled(String pkgName) {
		return Commons.isHasPackage(pkgName);
	}

	@Override
	public boolean isGPAvailable() {
		Context ctx = GameApp.mContext;
		return PackageUtil.isGPAvailable(ctx);
	}

	@Override
	public void gotoGooglePlay(String url) {
		Helper.openUrl(url);
	}

	@Override
	public boolean startGooglePlay(String pkgName) {
		// Opens this fixed store listing through gotoGooglePlay and reports true whether or not a
		// store app handled it.
		String url = "https://play.google.com/store/apps/details?id=com.cleanmaster.mguard&referrer=utm_source%3D204122";
		gotoGooglePlay(url);
		return true;
	}

	@Override
	public void startWebView(final String url) {
		startWebView(url, 0, true);
	}

	@Override
	public void startWebView(final String url, final boolean isShowLoading) {
		startWebView(url, 0, isShowLoading);
	}

	@Override
	public void startWebView(String url, int style) {
		startWebView(url, style, true);
    }
	
    /**
     * All startWebView overloads end here with defaults style 0 and showLoading true. The launch
     * is posted through GameApp and needs a live activity; without one nothing opens.
     */
    public void startWebView(final String url, final int style, final boolean showLoading) {
		GameApp.getInstance().post(new Runnable() {
			public void run() {
				Activity activity = AppActivity.getActivityRef();
				if (null == activity) {
					return;
				}
				int transparent = 0;
				// Style 2 is the only value turned into a non-zero transparency flag, 3; every
				// other style opens an opaque page.
				if (style == 2) {
					transparent = 3;
				}
				// The feedback device JSON is written to the shared web config before the activity
				// starts, so the page can read it on load.
				WebConfigManager.getInstanse(GameApp.mContext).setStringValue("feed_back_device_json", WebUtils.getFeedbackDeviceinfo());
				WebViewActivity.StartWebViewActivity(activity, url, transparent, showLoading);
			}
		});
	}

	@Override
	public void openApp(String pkgName){
		try {
			Context ctx = GameApp.mContext;
			// getLaunchIntentForPackage returns null for a package that is missing or has no
			// launcher entry; the null call that follows is caught below, so the request just
			// fails.
			Intent it = ctx.getPackageManager().getLaunchIntentForPackage(pkgName);
			// NEW_TASK is required because the activity is started from the application context,
			// not from an activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isFacebookInstalled() {
		return Commons.isHasPackage("com.facebook.katana");
	}

	@Override
	public boolean isMessengerInstalled() {
		return Commons.isHasPackage("com.facebook.orca");
	}

	@Override
	public boolean isTwitterInstalled() {
		return Commons.isHasPackage("com.twitter.android");
	}

	@Override
	public boolean isWeChatInstalled() {
		// WeChat counts only when the share helper supports it and the package is installed;
		// either missing gives false.
		boolean isSupport = ShareHelper.getInstance().isSupportWechat();
		boolean isInstall = Commons.isHasPackage("com.tencent.mm");
		return isSupport && isInstall;
	}

	@Override
	public boolean isWeiboInstalled() {
		return Commons.isHasPackage("com.sina.weibo");
	}

	@Override
	public void shareCallbackOnGLThread(final int result, final int sceneCode) {
		// Native callbacks are posted to the GL thread, where the engine runs, rather than called
		// on the Android thread that produced the result.
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.shareCallback(result, sceneCode);
			}
		});
	}

	@Override
	public void gameRequestCallbackOnGLThread(final int result, final int sceneCode) {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.gameRequestCallback(result, sceneCode);
			}
		});
	}

	@Override
	public void notifyTokenChangedOnGLThread(final int source, final String newToken) {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.notifyTokenChanged(source, newToken);
			}
		});
	}

	@Override
	public void sendEmailCallbackOnGLThread(final int result) {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.sendEmailCallback(result);
			}
		});
	}

	@Override
	public boolean isNetworkAvailable() {
		return NetUtil.isNetworkAvailable(GameApp.mContext);
	}

	@Override
	public void doRateUs() {
		Commons.doRateUs(GameApp.mContext);
	}

	@Override
	public void openMainPage(String url) {
		Helper.openMainPage(url);
	}

	@Override
	public void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// Started from the application context, so NEW_TASK is needed for the view intent to
		// launch.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Commons.startActivity(GameApp.mContext, it);
	}

	@Override
	public void launchShareActivity(int sceneType) {
		// Type 0 marks a plain share, which sends a later socialShare down its non-anniversary
		// branch.
		ShareCommons.sShareContentType = 0;
		ShareCommons.sSongName = NativeUtil.getSongName();
		Context ctx = AppActivity.getContext();
		MemUtil.log("click share button", ctx);
		ShareCommons.sScore = NativeUtil.getScore();
		// With no network the share activity is not opened and a localized tip is shown instead.
		if (NetUtil.isNetworkAvailable(ctx)) {
			ShareActivity.invokeActivity(ctx, sceneType);
		} else {
			toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
		}
	}

	@Override
	public void cancelToast() {
		// The context is cast to Activity, so AppActivity.getContext must return an activity or
		// null; any other context type would fail the cast.
		final Activity controlActivity = (Activity) AppActivity.getContext();
		if (null == controlActivity) {
			return;
		}
		// The cancel runs on the UI thread because toasts must be touched there.
		controlActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}
			}
		});
	}

	@Override
	public void toastTip(final String tip) {
		final Activity controlActivity = (Activity) AppActivity.getContext();
		if (null == controlActivity) {
			return;
		}
		controlActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Already on the UI thread, so runOnUiThread inside cancelToast runs at once and
				// the old toast is hidden before mToast is replaced.
				cancelToast();
				// Always long duration; toastTipAtCenter is the variant that lets the caller
				// choose.
				mToast = Toast.makeText(controlActivity, tip, Toast.LENGTH_LONG);
				mToast.show();
			}
		});
	}

	@Override
	public void toastTipAtCenter(final String tip, final boolean isLongTimeToast) {
		final Activity controlActivity = (Activity) AppActivity.getContext();
		if (null == controlActivity){
			return;
		}
		controlActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cancelToast();
				// The duration comes from the flag, and the toast is centred with no offset
				// instead of using the default bottom position.
				mToast = Toast.makeText(controlActivity, tip,
						isLongTimeToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}
		});
	}

	@Override
	public void sendEmail(String sendTo, String sub, String text) {
		// The number 2001 is passed through to Helper.sendEmail unchanged.
		Helper.sendEmail(sendTo, sub, text, 2001);
	}

	@Override
	public void showFeedback(boolean isGmail) {
		if (isGmail) {
			Helper.onSendGmail();
		} else {
			Helper.showFeedBackDialog();
		}
	}

	@Override
	public AssetManager getAssetManager() {
		Context ctx = GameApp.mContext;
		return ctx.getAssets();
	}

	@Override
	public String getFilesDir() {
		Context ctx = GameApp.mContext;
		return ctx.getFilesDir().getAbsolutePath();
	}

	@Override
	public void onPayCallback(final int result) {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.payCallback(result);
			}
		});
	}

	@Override
	public void onSendConsumeInfo(final String data, final String signature) {
			Helper.runOnGLThread(new Runnable() {
				public void run() {
					NativeUtil.sendConsumeInfo(data, signature);
				}
			});
	}

	// store type: 0 Google Play / 1 Amazon / 2 Naranya / 9 TapTap
	@Override
	public void onSendOrderInfo(final String data, final String sign) {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				// The first matching flavor picks the store code from the comment above. A build
				// that matches none sends nothing, so native code gets no order info.
				if (FlavorUtil.isGpFlavor()) {
					NativeUtil.sendOrderInfo(data, sign, 0);
				} else if (FlavorUtil.isAmazonFlavor()) {
					NativeUtil.sendOrderInfo(data, sign, 1);
				} else if (FlavorUtil.isNaranyaFlavor()) {
					NativeUtil.sendOrderInfo(data, sign, 2);
				} else if (FlavorUtil.isTapTapFlavor()) {
					NativeUtil.sendOrderInfo(data, sign, 9);
				}
			}
		});
	}

	/**
	 * Returns the "diamond" value only when data.code is "0"; malformed JSON, a missing field or a
	 * non-numeric value all give 0 because every exception is swallowed.
	 */
	private int getDiamonds(String data) {
		int diamond = 0;
		try {
			JSONObject obj = new JSONObject(data);
			JSONObject dataContent = obj.getJSONObject("data");
			String returnCode = dataContent.getString("code");
			if ("0".equals(returnCode)) {
				diamond = Integer.parseInt(dataContent.getString("diamond"));
			}
		} catch (Exception e) {
		}
		return diamond;
	}

	@Override
	public void onGetPriceCallback(final String price) {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.getPriceCallback(price);
			}
		});
	}

	@Override
	public void onAddOfferWallReward(final int num) {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.addOfferWallReward(num);
			}
		});
	}

	@Override
	public void onBackKeyClicked() {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.backKeyClicked();
			}
		});
	}

	@Override
	public void onSendSubscribeState(final int isSubscribed, final String signature) {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.sendSubscribeState(isSubscribed, signature);
			}
		});
	}

	@Override
	public void onGetSubscribeInfoCallback(final String info) {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.getSubscribeInfoCallback(info);
			}
		});
	}

	@Override
	public void onSubscribePayCallback(final String data, final String signature, final String gpiList) {
		Helper.runOnGLThread(new Runnable() {
			public void run() {
				NativeUtil.subscribePayCallback(data, signature, gpiList);
			}
		});
	}

	@Override
	public String getGoogleIds() {
		return NativeUtil.getAndroidId();
	}

	@Override
	public void setLanguage(String language, String country) {
		// language must be non-null, since toLowerCase is called on it before any check.
		StringBuilder localName = new StringBuilder().append(language.toLowerCase());
		if (!TextUtils.isEmpty(country)) {
			localName.append("_").append(country.toLowerCase());
		}

		// An empty country falls back to the country of the current resource configuration, so the
		// stored pair always has a country when the device locale has one.
		if (TextUtils.isEmpty(country)) {
			country = GameApp.mContext.getResources().getConfiguration().locale.getCountry();
		}

		// The locale is applied, saved in preferences and then pushed over IPC so other processes
		// see the same choice.
		Commons.setLanguage(GameApp.mContext, language, country);
		SharePreferenceHelper.setString("key_language_selected", language);
		SharePreferenceHelper.setString("key_country_selected", country);
		SyncIpcProvider.setLanguage(language, country);
	}

	@Override
	public String getDevice() {
		return Build.DEVICE;
	}

	@Override
	public String getDisplay() {
		return Build.DISPLAY;
	}

	@Override
	public String getProduct() {
		return Build.PRODUCT;
	}

	@Override
	public String getCodeName() {
		return Build.VERSION.CODENAME;
	}

	@Override
	public String getHardware() {
		return Build.HARDWARE;
	}
	@Override
	public String getID() {
		return Build.ID;
	}

	@Override
	public String getBoard() {
		return Build.BOARD;
	}

	@Override
	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	@Override
	public int getSdkVer() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns 2 only when the Processor line of /proc/cpuinfo contains "aarch64" (case-sensitive);
	 * a missing line, a read failure or any other text gives 1.
	 */
	public int getCPUType(){
		String cpuInfo = null;
		try {
			cpuInfo = getFieldFromCpuinfo("Processor");
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (cpuInfo != null) {
			Log.d("getCPUType", "isCPU64 mProcessor = " + cpuInfo);
			if (cpuInfo.contains("aarch64")) {
				return 2;// 64bit
			}
		}
		return 1;// 32bit
	}

	/**
	 * Returns the text after the colon on the first line that matches, or null if no line matches.
	 * The field is inserted into the regex as is, so regex characters in it act as patterns.
	 * Example: "Processor : aarch64" with field "Processor" gives "aarch64".
	 */
	public String getFieldFromCpuinfo(String field) throws IOException {
		// Read "/proc/cpuinfo" as-needed, and don't keep it around.
		BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
		Pattern pattern = Pattern.compile(field + "\\s*:\\s*(.*)");
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher matcher = pattern.matcher(line);
				if (matcher.matches()) {
					return matcher.group(1);
				}
			}
		} finally {
			// The reader is closed in finally, so an early return on a match still releases the
			// file.
			reader.close();
		}
		return null;
	}

	//  is have virtual button
	@Override
	public boolean isHaveVirtualButton() {
		Context context = GameApp.mContext;

		int realHeight = 0;
		// get screen height
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// getHeight reports the usable height without system decorations, while getRealMetrics
		// below reports the full panel, so a difference means on-screen navigation keys take
		// space.
		int screenHeight = display.getHeight();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		try {
			// getRealMetrics is called through reflection; if the call throws, realHeight becomes
			// -1 and the method answers false instead of failing.
			Class c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, metrics);
			realHeight = metrics.heightPixels;
		} catch (Exception e) {
			realHeight = -1;
		}
		if(realHeight == -1){
			return false;
		}
		if (realHeight != screenHeight) {
			return true;
		} else {
			return false;
		}
	}
	//  virtual button
	@Override
	public int getVirtualButton() {
		Context context = GameApp.mContext;

		int realHeight = 0;
		// get screen height
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Same comparison as isHaveVirtualButton, but it returns the height taken. Example: real
		// 1920 and usable 1794 give 126. Equal heights or a failed reflection call give -1.
		int screenHeight = display.getHeight();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		try {
			Class c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, metrics);
			realHeight = metrics.heightPixels;
		} catch (Exception e) {
			realHeight = -1;
		}
		if(realHeight == -1){
			return -1;
		}
		if (realHeight != screenHeight) {
			return  realHeight - screenHeight;
		} else {
			return -1;
		}
	}
	@Override
	public final String getAppId() {
		if (!FlavorUtil.isAmazonFlavor()) {
			FlavorUtil.isNaranyaFlavor();
		}
		return "xxx";
	}

	@Override
	public String readFile(String filePath) {
		File file = new File(filePath);
		FileInputStream fis = null;
		try {
			// File.length is 0 for a missing file as well as an empty one, so both return ""
			// without opening a stream.
			long len = file.length();
			if (len <= 0) {
				return "";
			}
			byte[] content = new byte[(int) len];
            fis = new FileInputStream(filePath);
			// The whole file is expected to arrive in one read; if fewer bytes come back, the
			// result is "" rather than partial text.
			if (len != fis.read(content)) {
				return "";
			}
			// Bytes are decoded as UTF-8. Any exception, including a too-large length, ends in the
			// "" at the end after the stream is closed.
			return new String(content, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return "";
	}

	@Override
	public String readPhoneCfgFromAsset() {
		Context context = GameApp.mContext;

		InputStream is = null;
		try {
			is = context.getAssets().open(PHONE_CFG_ASSET_PATH);

			int size;
			// The asset is copied in 1 KB chunks because its size is not known in advance, then
			// decoded as UTF-8 as a whole.
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((size = is.read(buffer)) != -1) {
				baos.write(buffer, 0, size);
			}
			return baos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

		return "";
	}

	@Override
	public int getPhoneCfgVer(String strCfg) {
		try {
			JSONObject jsonObject = new JSONObject(strCfg);
			if (jsonObject.has("phone_cfg_version")) {
				return jsonObject.getInt("phone_cfg_version");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}

    @Override
    public void notifyWiredHeadStateToNative(final boolean isSetOn) {
        Helper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.notifyWiredHeadState(isSetOn);
            }
        });
    }

	@Override
	public String getPhoneCfg() {
		String localCfg = readPhoneCfgFromAsset();
		int localVer = getPhoneCfgVer(localCfg);

		String webCfg = getCloudPhoneConfigVersion();
		int webVer = getPhoneCfgVer(webCfg);

		// The cloud copy wins only when its version is strictly higher, so ties keep the bundled
		// asset. With getCloudPhoneConfigVersion returning "", the cloud version parses as 0, and
		// the asset is chosen whenever its own version is 0 or more.
		return webVer > localVer ? webCfg : localCfg;
	}

	@Override
    public void restartApp(){
        Context context = GameApp.mContext;
        Intent intent = new Intent(context, AppActivity.class);
        // The pending intent reopens the main activity. It must be created and scheduled before
        // the process is killed, since nothing in this process runs afterwards.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntentHelper.getMutability());

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // On API 23 and up, setAndAllowWhileIdle lets the one-second alarm fire even in idle mode;
        // older levels use plain set with the same one-second delay.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        }
        // Killing the process ends the current run at once; the alarm scheduled above is what
        // starts the app again.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public String UrlEncode(String str){
        return Uri.encode(str);
    }

    @Override
    public String UrlDecode(String str){
        return Uri.decode(str);
    }

	@Override
	public void subscriptionClickShare(int status) {
	ShareCommons.generateNewShareUUID();
	}

	@Override
	public void subscriptionShare(int sceneType, String imgPath) {
		ShareHelper.getInstance().subscriptionShare(sceneType, imgPath);
	}

	private static final int BUFFER_SIZE = 1024;
	@Override
	public void clickHalloweenShare(int status, int halloweenLevel) {
		ShareCommons.generateNewShareUUID();
		// Stores the state and level for halloweenShare and marks the share as content type 1.
		ShareCommons.sHalloweenStatus = status;
		ShareCommons.sHalloweenLevel = halloweenLevel;
		ShareCommons.sShareContentType = 1;
	}

	@Override
	public void halloweenShare(int sceneType, String imgPath, String msg) {
		ShareHelper.getInstance().halloweenShare(sceneType, imgPath, msg);
	}

	@Override
	public void pictureShare(int sceneType, String imgPath, String text) {
		ShareHelper.getInstance().pictureShare(sceneType, imgPath, text);
	}

	@Override
	public int getUserEnableMix() {
		Context ctx = GameApp.mContext;
		// The value is read from the mix preferences file, and 0 is returned when it was never
		// set.
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(SOUND_MIXSHARE_PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(KEY_USER_ENABLE_MIX, 0);
	}

	@Override
	public int setUserEnableMix(int enable) {
		Context ctx = GameApp.mContext;
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(SOUND_MIXSHARE_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt(KEY_USER_ENABLE_MIX, enable);
		editor.apply();   // for api level gt 8
		editor.commit();
		return 0;
	}

	@Override
	public int getDecodeSimpleTime() {
		Context ctx = GameApp.mContext;
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(SOUND_MIXSHARE_PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(KEY_DECODE_SIMPLE_TIME, 0);
	}

	@Override
	public int setDecodeSimpleTime(int value) {
		Context ctx = GameApp.mContext;
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(SOUND_MIXSHARE_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt(KEY_DECODE_SIMPLE_TIME, value);
		editor.apply();   // for api level gt 8
		return 0;
	}

	@Override
	public int getAndroidIdLast(){
		Context ctx = GameApp.mContext;
		String androidId = AppInfo.getAndroidId(ctx);
		// When the Android id is empty, the first screen-size value as text is used instead, so
		// the checksum always has input.
		androidId = TextUtils.isEmpty(androidId) ? String.valueOf(Commons.getScreenSize()[0]) : androidId;
        CRC32 crc = new CRC32();
        try {
            crc.update(androidId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // CRC32.getValue is never negative, so the remainder is always 0 to 9; for example a
        // checksum of 123456789 gives 9.
        return (int)(crc.getValue() % 10);// last decimal digit of the id's CRC32
	}

	@Override
	public void showAd(final int postion,final int style,final int time) {
		showAd(postion, style, time, false);
	}

	@Override
	public void showBusinessAd(final int postion,final int style,final int time) {
		showAd(postion, style, time, true);
	}

	/**
	 * Both showAd and showBusinessAd end here and differ only in the flag, but the body does
	 * nothing with any argument.
	 */
	public void showAd(final int postion,final int style,final int time, final boolean justCheckBusinessAd){

	}

	@Override
	public boolean canAdShow(int posIndex, int style, int time, boolean justCheckBusinessAd){
        return false;
    }

	@Override
	public boolean canBusinessAdShow(int posIndex, int style, int time, boolean justCheckBusinessAd){
		return false;
	}

	@Override
	public void notifyUIChange(int uiId){
		// The scene enum is looked up from the native UI id, and the holder's gaming state then
		// decides the SDK flag: off while a game is playing, on otherwise.
		GameSceneHolder.getInstance().onUiChanged(GameSceneHolder.GameScene.valueOf(uiId));
		if (GameSceneHolder.getInstance().isGaming()) {
			SyncIpcProvider.setDmcSdkEnabled(false);
		} else {
			SyncIpcProvider.setDmcSdkEnabled(true);
		}
	}

	@Override
	public boolean isMessageSDKEnable() {
		// Defaults to enabled when the preference was never written.
		return SharePreferenceHelper.getBoolean("key_msg_box_enable", true);
	}

	@Override
	public void onDiamondModify(final boolean hide,int count) {

		// An empty runnable is posted; hide and count are not used.
		GameApp.getInstance().post(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public void startWebView() {
		// Pushes login state, player info and the current diamond, coin and life counts into the
		// web config so web pages can read them; it does not open any page. The false passed to
		// each getter is forwarded to native code unchanged.
		boolean isLoginGameService = NativeUtil.isLoginGameCenter();
		WebConfigManager.getInstanse(GameApp.mContext).setLoginGameService(isLoginGameService);
		WebConfigManager.getInstanse(GameApp.mContext).setUseInfo(NativeUtil.getPlayerInfo());
		WebConfigManager.getInstanse(GameApp.mContext).setIntValue("diamond_count", NativeUtil.getDiamond(false));
		WebConfigManager.getInstanse(GameApp.mContext).setIntValue("coin_count", NativeUtil.getCurCoin(false));
		WebConfigManager.getInstanse(GameApp.mContext).setIntValue("life_count", NativeUtil.getCurHP(false));
		Log.e("ymymym", "startWebView  : "+ NativeUtil.getDiamond(false) + "  "+NativeUtil.getCurCoin(false) + "  "+NativeUtil.getCurHP(false));
		WebConfigManager.getInstanse(GameApp.mContext).setStringValue("feed_back_device_json", WebUtils.getFeedbackDeviceinfo());
	}

	@Override
	public boolean isNotShowLoadingInPurchasing() {
		// Both of these store flavors skip the loading view during purchase; only one of them also
		// skips state checks below.
		return FlavorUtil.isNaranyaFlavor() || FlavorUtil.isAmazonFlavor();
	}

	@Override
	public boolean isNotVerifyStateInPurchasing() {
		return FlavorUtil.isNaranyaFlavor();
	}

	@Override
	public boolean isLeaveH5() {
		return SharePreferenceHelper.getBoolean("key_h5_login", false);
	}

	@Override
	public void onDebugInfoUploadRes(final int isOk) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeUtil.onUploadDebugInfoRes(isOk);
			}
		});
	}

	@Override
	public long getAppStartTime() {
		return GameApp.getAppStartTime();
	}

	@Override
	public long getAppInitEndTime() {
		return GameApp.getAppInitEndTime();
	}

	@Override
	public long getActiveResumeEndTime() {
		return GameApp.getActiveResumeEndTime();
	}

	@Override
	public void sendWebLoginstatus(String login_result) {
		// The status is stored before the broadcast so receivers read the new value when they
		// react.
		WebConfigManager.getInstanse(GameApp.mContext).setLoginStatus(login_result);
		WebBroadcast.updateLoginState(GameApp.mContext);
	}

	@Override
	public void showFeedbackH5() {
		WebConfigManager.getInstanse(GameApp.mContext).setStringValue("feed_back_device_json", WebUtils.getFeedbackDeviceinfo());
	}

	@Override
	public void postFeedbackInfo(final String file_path) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeUtil.doPostFeedbackInfo(file_path);
			}
		});
	}

	@Override
	public void setExitGameShow(boolean isShow) {
		SharePreferenceHelper.setBoolean("key_gameproblem_adshowed", isShow);
	}

	@Override
	public String getPhoneModel() {
		return GameApp.getPhoneModel();
	}

	@Override
	public String getCpuName() {
		return GameApp.getCpuName();
	}

	@Override
	public boolean getIsQuickLoad() {
		return GameApp.isQuickLoad;
	}

	@Override
	public void initAdsAndSoOn() {
		final Activity ac = AppActivity.getActivityRef();
		if (ac == null)
			return;
		ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((AppActivity)ac).initActive();
			}
		});
	}

	@Override
	public void startUnLockSongs(String jsonList) {
	// A batch already in progress makes this a no-op until sendUnLockSuccess clears it, so a
	// second list sent too early is dropped, not queued.
	if (mSongsIds.size() > 0) {
		return;
	}
	try {
		JSONArray jsonArray = new JSONArray(jsonList);
		for (int i = 0; i < jsonArray.length(); i++) {
		JSONObject jsonObject = jsonArray.getJSONObject(i);
		mSongsIds.add(jsonObject);
		// Missing keys read as 0 through optInt. Example:
		// {"songId":12,"moneyType":1,"moneyNum":50} queues a task that notifies native code of
		// song 12 at 50 of type 1.
		final int mid = jsonObject.optInt("songId");
		final int type = jsonObject.optInt("moneyType");
		final int moneyNum = jsonObject.optInt("moneyNum");
		// Each notify runs later through CNodeHandler rather than inside this loop. If parsing
		// fails partway, entries already added stay in the batch.
		CNodeHandler.addTask(new CNodeHandler.HandleTask() {
			@Override
			public void execute() {
				NativeUtil.pushUnlockMusicNotify(mid, moneyNum, type, false);
			}
		});
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}

	/**
	 * Records an unlock result; the pending batch is cleared once every song has a result.
	 */
	@Override
	public void sendUnLockSuccess(int mid, int result) {
		// Repeated reports of the same mid and result count once. Example: a batch of 2 songs
		// clears after keys "12:1" and "34:1"; a second "12:1" in between does not count.
		String key = mid + ":" + result;
		if (!mResults.contains(key)) {
		mResults.add(key);
		}
		// With no batch pending the pending size is 0, so any result clears both lists at once and
		// nothing is kept.
		if (mResults.size() >= mSongsIds.size()) {
		mSongsIds.clear();
		mResults.clear();
		}
	}

	@Override
	public void startGetUnLockState(String jsonList) {
	try {
		// Brackets are removed and the rest is split on commas. Example: ["12","34"] gives "12"
		// and "34", each parsed after its quotes are dropped, and the result is
		// {"12":true,"34":false} with the original quoted ids kept as keys.
		String[] strs = jsonList.replaceAll("\\[", "").replaceAll("]", "").split(",");
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("{");
		for (int i = 0; i < strs.length; i++) {
		if(TextUtils.isEmpty(strs[i])){
			continue;
		}
		// A non-numeric id throws here; the catch below logs it and no callback is stored or
		// broadcast.
		boolean unlockState = NativeUtil.isUnlockMusicByMid(Integer.parseInt(strs[i].replaceAll("\"","")));
		String val = strs[i] + ":" + unlockState;
		if (i + 1 < strs.length) {
			strBuilder.append(val);
			strBuilder.append(",");
		} else {
			strBuilder.append(val);
		}
		}
		String songsInfo = strBuilder.append("}").toString();
		// The map is stored before the broadcast so the web side reads it when notified.
		WebConfigManager.getInstanse(GameApp.mContext).setSongLockCallback(songsInfo);
		Log.d("Web", "WebBroadcast.updateSongLockCallback");
		WebBroadcast.updateSongLockCallback(GameApp.mContext);
	} catch (Exception e) {
		Log.d("Web", e.toString());
		e.printStackTrace();
	}
	}

	@Override
	public boolean isReportService() {
		return RuntimeCheck.IsServiceProcess();
	}

	@Override
	public File getLogcat(Context ctx) {

		// A null argument falls back to the application context; if that is null too the method
		// returns null without touching storage.
		if (ctx == null) {
			ctx = GameApp.mContext;
		}

		if (ctx == null) {
			Log.d("feedback", "context is null");
			return null;
		}

		final String target = Env.getExternalStorageDirectoryx(ctx)
				+ "/logcat.txt";

		File log = new File(target);
		// The old dump is deleted first so an existing file afterwards means this call wrote it.
		if (log.exists()) {
			log.delete();
		}

		Log.d("feedback", "getting logcat to " + target);

		Process proc = null;
		int waitFor = -1;

		try {
			// With -d, logcat writes the current buffer in threadtime format to the file and
			// exits, so waitFor returns instead of blocking on a live stream. Errors are
			// swallowed, and the result depends only on whether the file exists.
			proc = Runtime.getRuntime().exec(
					"logcat -v threadtime -d -f " + target);
			try {
				waitFor = proc.waitFor();
				Log.d("feedback", "get adb log finished at " + waitFor);
			} finally {
				proc.destroy();
			}
		} catch (Exception e) {
		}

		if (log.exists()) {
			return log;
		} else {
			return null;
		}
	}

	/**
	 * Reads the stream to its end in BUFFER_SIZE chunks and decodes the bytes as UTF-8.
	 */
	public static String InputStreamTOString(InputStream in,String encoding) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while((count = in.read(data,0,BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);

		return new String(outStream.toByteArray(),"UTF-8");
	}

	@Override
	public String getOpenFileList() {
		String out ="";
		Process process = null;
		try {
			int pid = android.os.Process.myPid();
			// lsof is run for this process; the output is logged line by line with a count of
			// lines that contain "kinfoc", then returned in full. Any failure returns "" and the
			// process is always destroyed.
			process = Runtime.getRuntime().exec("lsof " + String.valueOf(pid));
			out = InputStreamTOString(process.getInputStream(),"");
			String []openFiles = out.split("\n");
			int index = 0;
			if(openFiles != null){
				for(String file : openFiles){
					Log.d("game",file);
					if(-1 != file.indexOf("kinfoc")){
						index++;
					}
				}
				Log.d("game","open file list total "+openFiles.length + " files, has "+index+" infoc files");
			 }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(process != null){
				process.destroy();
			}
		}
		return out;
	}

	@Override
	public void launchSongMixShareActivity(String shareTitle,String shareDescription) {
		Activity ac = AppActivity.getActivityRef();
		if (ac == null)
			return;

		// clear the cd file url
		SharePreferenceHelper.setString("key_share_cd_file_url", "");
		SongMixShareActivity.start(ac, shareTitle, shareDescription);
	}

	@Override
	public int getSoundOutputSampleReate(){
		int ret = 0;

		if (GameApp.mContext != null) {
		   AudioManager am = (AudioManager) GameApp.mContext.getSystemService(Context.AUDIO_SERVICE);
	       String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
	       // The output rate property is a decimal string such as "48000", parsed to 48000; a null
	       // property or a missing context gives 0.
	       ret = sampleRate != null ? Integer.parseInt(sampleRate) : 0;
		}

		return ret;
	}

	@Override
    public int getABTestType(){
            return Helper.getABTestType();
        }
	@Override
	public int getScreenWidth(){
		int width = 0;
		Resources resources = GameApp.getInstance().getResources();
		// Resource display metrics are used whenever resources exist; the window manager display
		// is only a fallback, and 0 is returned when neither is available.
		if (null != resources) {
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.widthPixels;
		}
		WindowManager wm = (WindowManager) GameApp.mContext.getSystemService(Context.WINDOW_SERVICE);
		if (null == wm) {
			return 0;
		}
		width = wm.getDefaultDisplay().getWidth();
		return width;
	}

	@Override
	public int getScreenHeight(){
		int height = 0;
		Resources resources = GameApp.getInstance().getResources();
		// Same order as getScreenWidth: resource metrics first, then the default display, then 0.
		if (null != resources) {
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.heightPixels;
		}
		WindowManager wm = (WindowManager) GameApp.mContext.getSystemService(Context.WINDOW_SERVICE);

		if (null == wm) {
			return 0;
		}
		height = wm.getDefaultDisplay().getHeight();
		return height;
	}

	@Override
    public void onGetWeekRaceDiamond(final String weekId){
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String key = "key_get_week_race_diamond_ids";
                String ids = SharePreferenceHelper.getString(key, "");
                // Ids are appended as ",<id>", so the stored value starts with a comma: "" becomes
                // ",w1", then ",w1,w2". The duplicate check looks for ",<id>," in that joined
                // string with a comma added at its end, so only a whole id matches.
                if (TextUtils.isEmpty(ids) || !(ids + ",").contains("," + weekId + ",")) {
                    SharePreferenceHelper.setString(key, ids + "," + weekId);
                }
            }
        }, 10);
    }

	@Override
	public void setSharedPreferenceBoolean(String key, boolean value) {
		SharePreferenceHelper.setBoolean(key, value);
	}

	@Override
	public void setSharedPreferenceInt(String key, int value) {
		SharePreferenceHelper.setInt(key, value);
	}

	@Override
	public void setSharedPreferenceLong(String key, long value) {
		SharePreferenceHelper.setLong(key, value);
	}

	@Override
	public String getStringByTid(String tid) {
		return LanguageManager.getInstance().getStringByTid(tid);
	}

	@Override
	public boolean hasAccelerometerSensor() {
		boolean res = false;
		Context context = GameApp.mContext;
		PackageManager pm = context.getPackageManager();
		// Reports whether the package manager declares an accelerometer, and false when no package
		// manager is returned.
		if (null != pm) {
			res = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		}
		return res;
	}

	@Override
	public void gotoSpotify(String songUri) {
		AppJumpHelper.gotoSpotify(GameApp.mContext, songUri);
	}

	@Override
	public boolean isSongUnlocked(int mid) {
		return MusicUnlockHelper.isSongUnlocked(mid);
	}

	@Override
	public int getSongUnlockFlag(int mid) {
		return MusicUnlockHelper.getSongLockFlag(mid);
	}

	@Override
	public int getTotalPssUsed() {
		return MemUtil.getTotalPssUsed(GameApp.mContext);
	}

	@Override
	public boolean isUIProcess() {
		// RuntimeCheck is initialized with the application context before each query, so this
		// works even if nothing else initialized it.
		RuntimeCheck.init(GameApp.mContext);
		return RuntimeCheck.IsUIProcess();
	}

	@Override
	public boolean isServiceProcess() {
		RuntimeCheck.init(GameApp.mContext);
		return RuntimeCheck.IsServiceProcess();
	}

    @Override
    public void showEditTextDialog(final int inputType, final String labelText, final String inputText, int maxLength){
        Activity activity = AppActivity.getActivityRef();
        // Dialogs are not shown for a missing or finishing activity, since a window on a finishing
        // activity cannot be added.
        if(activity == null || activity.isFinishing()){
            return;
        }
        final Activity showActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The native int is mapped to the dialog's input type enum on the UI thread, just
                // before showing.
                EditTextDialog.InputType type = EditTextDialog.InputType.valueOf(inputType);
                EditTextDialog.show(showActivity, labelText, inputText, type, maxLength);
            }
        });
    }

    @Override
    public void showEditTextBottom(int inputType, String inputText, int maxLength, boolean responsive) {
        Activity activity = AppActivity.getActivityRef();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Activity showActivity = activity;
        // The arguments are copied into final locals so the runnable can capture them.
        final int innerInputType = inputType;
        final boolean innerResponsive = responsive;
        final String innerText = inputText;
        final int innerMaxLength = maxLength;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditTextBottom.InputType type = EditTextBottom.InputType.valueOf(innerInputType);
                EditTextBottom.show(showActivity, innerText, type, innerMaxLength, innerResponsive);
            }
        });
    }

	@Override
    public String getDeviceAdId(){
        if (TextUtils.isEmpty(advertId)) {
            return "";
        }
        return advertId;
    }

    @Override
    public int getTimeZone(){
		Calendar calendar = Calendar.getInstance();
		// Moving the calendar back by the raw zone offset gives the UTC wall time. The difference
		// to the calendar's own time (one clock read) is the zone offset. Example: at UTC+8,
		// ZONE_OFFSET is 28,800,000 ms, and 28,800,000 / 3,600,000 = 8. DST_OFFSET is not subtracted, so daylight saving
		// does not change the result. Half-hour zones lose the fraction: UTC+5:30 gives 5.
		Long utcTime = calendar.getTimeInMillis();
		calendar.add(Calendar.MILLISECOND, -calendar.get(Calendar.ZONE_OFFSET));
		Long localUtcTime = calendar.getTimeInMillis();

		return Long.valueOf((utcTime - localUtcTime) / (1000 * 60 * 60)).intValue();
    }

	@Override
	public void LogFirebaseCustomEvent(String eventName, String jsonData){
		KaAnalyticsManager.sharedInstance().LogFirebaseEvent(eventName, jsonData);
	}

	@Override
	public void LogPhoenixCustomEvent(String eventName, String jsonData){
		KaAnalyticsManager.sharedInstance().LogPhoenixEvent(eventName, jsonData);
	}

    @Override
    public void LogTenjinCustomEvent(String jsonData){
		KaAnalyticsManager.sharedInstance().LogTenjinEvent(jsonData);
    }

    @Override
    public void mailToSupport(String supportEmail) {
        Activity context = AppActivity.getActivityRef();
        if (context == null)
            return;

        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, and the address
        // goes in EXTRA_EMAIL.
        final String[] TO = {supportEmail};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        String uuid = AppInfo.getUUID();
        String manufacturerModel = Build.MODEL;
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pinfo = null;
        }
        String appVersionName = pinfo != null ? pinfo.versionName : "";
        String osVersion = Build.VERSION.RELEASE;
        String localeCountryCode = Locale.getDefault().getCountry();
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("UDID: ");
        bodyBuilder.append(uuid);
        bodyBuilder.append("\n");
        bodyBuilder.append("Technical: ");
        // The body reads "UDID: <uuid>" then "Technical: version/model/release/country", for
        // example "Technical: 1.2.3/ModelX/13/US". When the version name cannot be read, the
        // version and its slash are left out.
        if(!appVersionName.isEmpty()){
            bodyBuilder.append(appVersionName);
            bodyBuilder.append("/");
        }
        bodyBuilder.append(manufacturerModel).append("/").append(osVersion).append("/").append(localeCountryCode);
        String body = bodyBuilder.toString();

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Piano Tiles 2 Android Support");

        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // Started from the activity so no NEW_TASK flag is needed, and the chooser has an empty
        // title.
        context.startActivity(Intent.createChooser(emailIntent, ""));
    }

	@Override
	public boolean hasInterstitial()
	{
		return ApplovinManager.getInstance().hasInterstitial();


	}
	@Override
	public void showInterstitial(final String info)
	{
		Activity activity = AppActivity.getActivityRef();
		if (activity == null ){
			return;
		}
		// The ad is shown on the UI thread; with no activity the request is dropped and no ad
		// callback follows.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ApplovinManager.getInstance().showInterstitial(info);
			}
		});
	}

	@Override
	public boolean hasRewardedVideo()
	{
		return ApplovinManager.getInstance().hasRewardedVideo();
	}


	@Override
	public void showRewardedVideo(final String info, final int coinCount, final int gemCount, final int ticketCount)
	{	Activity activity = AppActivity.getActivityRef();
	    if (activity == null ){
			return;
	    }
	    activity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			// The reward amounts pass through to the ad manager together with the info text.
			ApplovinManager.getInstance().showRewardedVideo(info, coinCount, gemCount, ticketCount);
		}
	    });
	}

	@Override
	public void onHelpButtonPressed()
	{
		Activity activity = AppActivity.getActivityRef();
		Log.d("Helpechatter", "onclickstart");
		if (activity == null){
			return;
		}

		Context context = GameApp.mContext;
		boolean inited = Helpchatter.getInstance().isInit();
		// The help screen opens only after the chat singleton reports it is initialized; otherwise
		// the press does nothing.
		if (inited){
			Intent intent = new Intent(context, HelpchatterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			Log.d("Helpechatter", "onclicksend");
		}
	}

	@Override
	public boolean getIsBillingManagerInit()
	{
		return BillingManager.getInstance().getIsInitialized();
	}

	@Override
	public void purchaseProduct(String sku)
	{
		// Purchases need the engine's activity to host the billing flow, unlike restore and detail
		// queries, which take no activity.
		BillingManager.getInstance().purchaseProduct(Cocos2dxHelper.getActivity(), sku);
	}

	@Override
	public void subscribeProduct(String sku)
	{
		BillingManager.getInstance().subscribeProduct(Cocos2dxHelper.getActivity(), sku);
	}

	@Override
	public void upgradeSubscriptionProduct(String sku)
	{
		BillingManager.getInstance().upgradeSubscriptionProduct(Cocos2dxHelper.getActivity(), sku);
	}

	@Override
	public void restoreAllProduct() {
		BillingManager.getInstance().restoreAllPurchase();
	}

	@Override
	public void getAllIapDetails(){
		BillingManager.getInstance().getAllIapDetails();
	}

	@Override
	public boolean getIsProductOwned(String sku)
	{
		return BillingManager.getInstance().isProductOwned(sku);

	}

	@Override
	public void logToJava(String info)
	{
		Log.d("IapTest", info);
	}

	@Override
	public boolean isPlayingAd(){
		return ApplovinManager.getInstance().isPlayingAd();
	}

	@Override
	public void debugConsumeAll(){
		BillingManager.getInstance().debugConsumeAll();
	}

	@Override
	public void initBillingClient()
	{
		// The billing client is set up with the three product lists kept in AppInfo.
		BillingManager.getInstance().initialize(GameApp.getInstance(), AppInfo.consumableStr, AppInfo.nonConsumableStr,AppInfo.subscriptionStr);
	}

	@Override
	public void RequestAds(){
		ApplovinManager.getInstance().RequestAds();
	}

	@Override
	public void ShowDebugger(){
		ApplovinManager.getInstance().ShowDebugger();
	}

	@Override
	public void ClearData()
	{
		Activity activity = AppActivity.getActivityRef();
		// Requires a live activity reference; the app's user data is then cleared through
		// ActivityManager.
		ActivityManager am = (ActivityManager) activity.getSystemService (Context.ACTIVITY_SERVICE);
		am.clearApplicationUserData();
		
	}

	@Override
	public void SetLocalNotification(int dayPeriod, String message, String title, String ID)
	{
		// Passes title before message, the reverse of this method's parameter order.
		LocalNotificationPlugin.addLocalNotification(dayPeriod, title, message, ID);
	}

	@Override
	public void SetUpRepeatingLocalNotification(String description, String title, String ID, int triggerAtMillis, int intervalMillis)
	{
		LocalNotificationPlugin.addRepeatingNotification(title, description, ID, triggerAtMillis, intervalMillis);
	}

	@Override
	public void CancelLocalNotification(String ID)
	{
		// The id text must parse as an int, otherwise NumberFormatException is thrown before
		// anything is cancelled.
		LocalNotificationPlugin.cancel(Integer.parseInt(ID));
	}

	@Override
	public void CancelAllLocalNotification()
	{
		LocalNotificationPlugin.cancelAll();
	}

	@Override
	public void DownloadLEAsset(String url, String eventName)
	{
		LiveEventDownloadHandler.getSharedInstance().downloadLiveEventFile(url, eventName);
	}

	@Override
	public boolean IsLowEndDevice()
	{
		return DeviceSegmentation.isLowEndDevice();
	}

	@Override
	public String GetDeviceTypeString()
	{
		return DeviceSegmentation.getDeviceTypeString();
	}

	@Override
	public void KaLogError(String errorTitle, String errorDetail)
	{
		KaErrorLog.getSharedInstance().logError(errorTitle, errorDetail);
	}

	@Override
	public boolean ShouldShowUMPPrivacyInSetting()
	{
		return GoogleCMPManager.getInstance().ShouldShowUMPPrivacyInSetting();
	}

	@Override
	public void ShowCMPPopup(boolean force)
	{
		GoogleCMPManager.getInstance().showCMPPopup(force);
	}

	@Override
	public boolean IsCMPPopupRequiredToShow()
	{
		return GoogleCMPManager.getInstance().getIsCMPPopupRequiredToShow();
	}

	@Override
	public boolean IsConsentInfoUpdated()
	{
		return GoogleCMPManager.getInstance().getIsConsentInfoUpdated();
	}

	@Override
	public void GetCMPConsentInfo(boolean showImmediately)
	{
		GoogleCMPManager.getInstance().getConsent(showImmediately);
	}

	@Override
	public void InitializeApplovin()
	{
		ApplovinManager.getInstance().InitializeApplovin(AppActivity.getActivityRef());
	}

	@Override
	public void checkUpdate(boolean force){

	}

	/**
	 * Static, so the flag set by setFmodLibLoaded is shared by every instance in the process.
	 */
	private static boolean bFmodLibLoaded = false;

	@Override
	public void setFmodLibLoaded(boolean flag) {
		bFmodLibLoaded = flag;
	}
	@Override
	public boolean isFmodLibLoaded()
	{
		return bFmodLibLoaded;
	}

	/**
	 * Callback type that receives the ad id string; it is the listener type of the static
	 * getDeviceAdId overload.
	 */
	public interface onGetGAIDListener {
		void onGetGAID(String GAID);
	}

	public static void getDeviceAdId(final Context context, final onGetGAIDListener callback){

	}

	private void scheduleNotifications() {

	}

	@Override
	public void reportLevelChange(final int level) {

	}

	@Override
	public void reportVipUserState(final int state) {

	}

	@Override
	public boolean getTencentNotSlientTokenVaild(int platformType) {
		return false;
	}

	@Override
	public void refreshTencentNotSlientToken(int platformType) {

	}

	@Override
	public int getSelectTencentAccountPlatform() {
		return 0;
	}

	@Override
	public boolean getLoginSelectAccount() {
		return false;
	}

	@Override
	public void setLoginSelectAccount(boolean val) {

	}

	@Override
	public boolean switchUser(boolean val) {
		// Always reports success without switching anything.
		return true;
	}

	@Override
	public int getTadId() {
		return 0;
	}

	@Override
	public boolean getTencentSlientTokenVaild(int platformType) {
		return false;
	}

	@Override
	public int getTencentUrlLoginPlatform() {
		return 0;
	}

	@Override
	public void setTencentUrlLoginPlatform(int pt) {

	}

	@Override
	public boolean isMobileChannel() {
		return false;
	}

	@Override
	public void showMobileLoginDialog() {

	}

	@Override
	public boolean isCMBillingActivity() {
		return false;
	}
	@Override
	public void reqMeFriendsCallbackOnGLThread(final int platformType, final String friendsArray) {

	}

	@Override
	public void reqPlayGamesUserInfo() {

	}

	@Override
	public void reqPlayGamesUserInfoCallBackOnGLThread(final String userInfo) {

	}

	@Override
	public void onGameExit() {

	}

	@Override
	public void CMBillingGameExit() {

	}

	@Override
	public void showGifIcon(int x, int y, int width, int height, String Url, String Target_Url) {

	}

	@Override
	public void hideGifIcon() {

	}

	@Override
	public void InitializeFireBase() {

	}
	@Override
	public void mobileLoginExit(){

	}

	@Override
	public boolean isCMBilling() {
		return false;
	}

	@Override
	public boolean isXiaoMi() {
		return false;
	}

	@Override
	public boolean isHasGooglePlayServices() {
		return false;
	}

	@Override
	public void playGamesOver() {

	}

	@Override
	public void scanPlayerPhoneInfo() {

	}

	@Override
	public void savePlayerPhoneInfo(String phoneInfo) {

	}

	@Override
	public void onClickUpdate() {

	}

	@Override
	public void sendNotifyUpdate() {

	}

	@Override
	public void onActiveDataReported(boolean isNewUser) {

	}

	@Override
	public void setNotifyUpdateFlag() {

	}
	@Override
	public boolean hasUpgradeInfo() {
		return false;
	}
	@Override
	public String getCloudConfigVersion() {
		return "";
	}
	@Override
	public String getCloudPhoneConfigVersion(){
		// Always empty, so getPhoneCfg sees cloud version 0.
		return "";
	}

	public void onSorryDialogShow() {

	}

    @Override
	public void showAttentionWeChatPublicDialog() {

	}

    @Override
	public void showFirstLoginRewardTips(int amount) {

	}

    @Override
	public void wechatPublicRewardCallback() {

	}

    @Override
	public boolean hadGetWechatPublicReward() {
		return false;
	}

	@Override
	public void enterLuckyWheel(final String type) {

	}

	@Override
	public void openRanking(int type, String msg) {}

	@Override
	public void rankingShare(int sceneType, String imgPath) {}

	@Override
	public void redpacketShare(String url, String title, String description, String imageUrl, int sceneType, int shareType) {}

	@Override
	public void launchSpringShareActivity(int from) {}

	@Override
	public boolean isFBUserHaveFriendsPermission() {
		return false;
	}

	@Override
	public boolean isSupportQQ() {
		return false;
	}

	@Override
	public boolean isSupportWechatPay() {
		return false;
	}

	@Override
	public boolean isSupportWexinShare() {
		return false;
	}
    @Override
	public void showRecommendSuccessToast() {

	}

	@Override
	public boolean getBooleanValue(int scene, String typeId, String key, boolean def) {
		// The caller's default comes back for any scene, type or key, and the other typed getters
		// below behave the same way.
		return def;
	}

	@Override
	public boolean isSupportMobilePay(){
		return false;
	}

	@Override
	public boolean isSupportThirdPartyPay(){
		return false;
	}

	@Override
	public boolean isPayOpen(){
		return false;
	}

	@Override
	public void mobileLoginCallback(int result) {}

	@Override
	public void notifyAttentionWechatPulicOnGLThread() {}

	@Override
	public void notifyPurchaseVerifyResult(int result) {

	}

	@Override
	public boolean isSupportWechatPublic() {
		// Always true, unlike the other platform support checks here, which return false.
		return true;
	}
	@Override
	public void notifyUnLockSuccess(final String songName) {}

	@Override
	public void startMessageBox(final int openType) {}

	@Override
	public void notifyCurrentMsgIconInvalid(){}

	@Override
	public void setShareAddDiamond(boolean isShow){}

	@Override
	public double getDoubleValue(int scene, String typeId, String key, double def) {
		return def;
	}

	@Override
	public void loadCloudData() {

	}

	@Override
	public int getMessageCountWithRedDot() {
		return 0;
	}

	@Override
	public String getCurrentMessageIcon() {
		return "";
	}

	@Override
	public void inviteFriends(int sceneType) {

	}

	@Override
	public void inviteTencentFriends(int sceneType){

	}

	@Override
	public void throwDebugException(final String tag){

	}
	@Override
	public void uploadDebugInfo(final String major,final String secondary,final String level)
	{

	}

	@Override
	public String getStringValue(int scene, String typeId, String key, String def) {
        return def;
    }

	@Override
    public void receiveFriendInviteUserIdOnGLThread(String userId){

	}

	@Override
	public long getLongValue(int scene, String typeId, String key, long def) {
		return def;
	}

	@Override
	public void costDiamond(int diamond) {

	}

	@Override
	public int getPlatformType(){
		return 0;
	}

	@Override
	public int getLoginPlatform(){
		return 0;
	}

	@Override
	public String getToken(int type){
		return "";
	}

	@Override
	public String getUserPictureById(String facebookId){
		return "";
	}

	@Override
	public void setGameUserUUID(String gameUserUUid, String socialId){}

	@Override
	public void sendCheckUpdate(boolean showMsg){}

	@Override
public boolean isSupportShare() { return true; }

	@Override
	public int getIntValue(int scene, String typeId, String key, int def) {
		return def;
	}

	@Override
public void loginOut(int type){ }

	@Override
public void loginIn(int type){}

	@Override
public void loginCallbackOnGLThread(final int loginType, final int loginStatus, final String userInfo){}

	@Override
public void refreshTencentSlientToken(int platformType){}

public void reqMeInfoCallbackOnGLThread(final int loginType, final String userInfo){}

	@Override
public void reqMeInfoCallbackOnGLThread(final int loginType, final String userInfo, final boolean isLoadH5){}

	@Override
public boolean isSupportShareScreenShot() { return true; }

	@Override
public void selectImage() {}

	@Override
public void loginInReqFriendPermission() {}

	@Override
public void reqMeInfo(final int platformType){}

	@Override
public void reqMeFriends(final int platformType){}

	@Override
public void reqInviteAbleFriends(final int platformType){}

	@Override
public void reqInvitableFriendsCallbackOnGLThread(final int platformType, final String userIdsJson){}

	@Override
public void sendFBGameRequest(final int platformType, final String friendsId){}

	@Override
public boolean isLogin(int type) { return false; }

	@Override
	public void loginGameCenterSuccess(int isUser,boolean isNewUser) {}

	@Override
public String[] getDatas(int scene, String typeId) {
		return new String[0];
	}

	@Override
public String getData(int scene, String typeId) {
		return "";
	}

	@Override
public String doAction(int type, String id) {
		// This overload returns null while the four-argument one returns "", so callers must
		// handle both.
		return null;
	}

	@Override
public String doAction(final int type, final String arg, final String arg2, final String arg3) {
		return "";
	}

	@Override
public int getPurchaseChannelType() {return 0;}
	@Override
public boolean isInnerPushAppInstalled(String pkgName){return false;}

	@Override
public void openXiaoMiActivity(){}

	@Override
public void onCLanguage() {}
	@Override
public String getYYBInfo() {
		return null;
	}

	@Override
    public String  getOrderId(){return null;}

	@Override
public void setSmallVideoAttributes(final float textSize, final String textColor, final String frameColor, final String buttonColor) {}

	@Override
    public boolean showResultSmallVideo(int nX, int nY, int width, int height, int sceneId){ return false;}

	@Override
    public void recordInterstitialAd(int eventId, int businessId){}

	@Override
    public void hideResultSmallVideo(){}

	@Override
    public boolean showSettingSmallVideo(int nX, int nY, int width, int height, int sceneId){return false;}

	@Override
    public void hideSettingSmallVideo(){}

	@Override
    public String getSettingCardData(){return "";}

	@Override
    public void clickSettingCard(final String contextStr){}

	@Override
    public String getResultCardData(){return "";}

	@Override
    public void clickResultCard(final String contextStr){}

	@Override
    public String getBannerData(){return "";}

	@Override
public void clickBanner(final String contextStr){}

	@Override
public void downloadAPP(final String url){}

	@Override
public boolean canShowBanner(){return false;}

	@Override
public void showOpenScreen(){}

	@Override
public void closeOpenScreen(){}

	@Override
public boolean canShowSettingSmallVideo(int H5SceneId,boolean isExposure){return false;}

	@Override
public boolean canShowResultSmallVideo(int HtmlSceneId,boolean isExposure){return false;}

	@Override
public boolean showCountdownWidget(){return false;}

	@Override
public boolean canShowOpenScreen(boolean isFirstView, int totalGames){return false;}

	@Override
public boolean canShowSettingCard(){return false;}

	@Override
public boolean canShowSettingCardRedDot(){return false;}

	@Override
public boolean canShowResultCard(){return false;}

	@Override
public void showInsertScreen(){}

	@Override
public boolean canShowInsertScreen(){return false;}

	@Override
public void showWeekActivityGuide(){}

	@Override
public void stGotoBattleNotifyMsg(int mid, int result){}

	@Override
public void startLevel(){}

	@Override
public void endLevel(){}

	@Override
public String getFamilyGamesData(){
	return "";
	}

	@Override
public void clickFamilyGameCard(final String url){}

	@Override
public boolean canShowFamilyGamesCard(){return false;}

	@Override
public boolean canShowFamilyGamesRedDot(){return false;}

	@Override
public boolean isAliBabaChannel(){return false;}

	@Override
public int getABCTestCode(){return 0;}

	/**
	 * Always reports share test type 1.
	 */
	@Override
public int getShareABTestType(){return 1;}

	@Override
public String getBrand(){return "";}

	@Override
public boolean isHasSimCard(){return false;}

	@Override
	public boolean isXiaomiActAvailable(){return false;}

	@Override
public void exitBaidu(){}

	@Override
public boolean isBaidu(){return false;}

}
