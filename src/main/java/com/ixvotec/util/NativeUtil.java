/*
 * Bridges Java and the game's native engine through one static facade. Declarations marked native
 * get their bodies from a loaded native library; Java calls them to hand events, results and
 * queries to the engine. The ordinary static methods are plain Java entry points, and most of them
 * pass their arguments unchanged to one shared delegate object created when the class is
 * initialized. A few compute their result here instead: fixed true, false or empty answers, a GMT
 * timestamp, a CPU ABI check, a channel read from preferences, and a screen-cutout probe whose
 * answer is cached in a static field on first use. The native declarations can only be called
 * after their library has been loaded and linked, and the cutout probe reads the application
 * context held in GameApp.
 */
package com.ixvotec.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.ixvotec.tile2.GameApp;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class NativeUtil {

    /**
     * Five private int codes numbered 0 through 4 in declaration order. Being private compile-time
     * constants, they are visible only inside this class and are folded into any expression that
     * uses them.
     */
    private static final int ACTION_GET_PRICE = 0;
    private static final int ACTION_INIT_PAYMENT = 1;
    private static final int ACTION_QUERY_ORDERS = 2;
    private static final int ACTION_PURCHASE = 3;
    private static final int ACTION_CONSUME_ORDER = 4;

    /**
     * Private string constants holding preference keys, a preferences name, a log tag and two
     * relative paths for the same configuration file name, one under "res/" and one bare. All are
     * compile-time constants fixed at build time.
     */
    private static final String KEY_DECODE_SIMPLE_TIME =  "decode_simple_time";
    private static final String PHONE_CFG_ASSET_PATH  = "res/phonecfg.json";
    private static final String PHONE_CFG_FILE_PATH   = "phonecfg.json";
    private static final String SOUND_MIXSHARE_PREF_NAME = "com.ixvotec.tiles2.soundmix";
    private static final String KEY_USER_ENABLE_MIX =  "user_enable_mix";
    private static final String WAVEMIX_TAG = "wavemix-info";

    /**
     * Public compile-time string constants. Java copies their values into any class that reads
     * them when that class is compiled, so a changed value here only takes effect elsewhere after
     * those classes are rebuilt too.
     */
    public static final String ADDGOLD_SOURCE_MSGBOX_REMIND_GIFT =  "gold_source_msgbox_add_remind_gift";
    public static final String ADDGOLD_SOURCE_GIFT_CONVERT =  "gold_source_gift_convert";
    public static final String ADDGOLD_SOURCE_CARD_INSTALL =  "gold_source_card_install";
    public static final String ADDGOLG_SOURCE_H5  = "gold_source_h5";
    // ui specail
    private static final int UI_HOME       = 0;
    /**
     * Together with UI_HOME above, six private codes run 0 through 5 with no gaps, one per screen
     * name.
     */
    private static final int UI_MUSIC      = 1;
    private static final int UI_HALL       = 2;
    private static final int UI_SETTING    = 3;
    private static final int UI_GAMEING    = 4;
    private static final int UI_RESULT     = 5;
    // notify event
    private static final int MAIN_SHOW     = 1001;
    /**
     * Together with MAIN_SHOW above, the three event codes run 1001 through 1003, a range that
     * does not overlap the 0 to 5 screen codes.
     */
    private static final int NOTIFY_STATE  = 1002;
    private static final int NOTIFY_ACTION  = 1003;

    /**
     * Public status codes 1 through 5, none of them 0. Like the string constants above, they are
     * inlined into any class that reads them, so renumbering means rebuilding those readers.
     */
    public static final int AD_SHOW = 1;
    public static final int AD_COMPLETED = 2;
    public static final int AD_CANCEL = 3;
    public static final int AD_CLOSE = 4;
    public static final int AD_CANNOT_SHOW = 5;

    /**
     * The one delegate behind all the forwarding methods below. It is created during class
     * initialization, so it exists before any static method can run. It is private and non-final,
     * and nothing in this class reassigns it, so every forwarding call in the process reaches this
     * same instance and any state it keeps.
     */
    private static NativeInterface sDelegate = new NativeInterfaceImpl();

    /**
     * Private, so no instance can be created from outside. Every member is static, so there is
     * nothing per instance to set up.
     */
    private NativeUtil() {}

    /**
     * Declared native: the body comes from a native library bound through JNI. Calling this or any
     * other native declaration here before that library is loaded and linked throws
     * UnsatisfiedLinkError.
     */
    public native static void reportHttpException(int errCode, String url, String method, int time, int requestSize, String msg);
    
    public native static void androidLoadedEnd();
    
    /**
     * @param ads_type  type of the ad
     * @param reportFrom
     * @param askWin
     * @param isClicked
     * @return whether can show
     */
    public static boolean canAdShow(int ads_type, int reportFrom, int askWin, boolean isClicked) {
        // Returns the delegate's answer as is. No check, default or cache is added here, so the
        // result depends entirely on the delegate and can change between calls.
        return sDelegate.canAdShow(ads_type, reportFrom, askWin, isClicked);
    }

    /**
     * @param ads_type  type of the ad
     * @param reportFrom
     * @param askWin
     */
    public static void showAd(int ads_type, int reportFrom, int askWin) {
        // Takes the same three ints as canAdShow above but not the click flag. It does not call
        // canAdShow itself, so any eligibility check has to happen before this is called.
        sDelegate.showAd(ads_type, reportFrom, askWin);
    }

    /**
     * Returns whatever boolean the native side gives back; nothing in this class acts on it.
     */
    public static native boolean gameInit();

    public static native void adStatusCallback(int adStatus);

    /**
     * Overloads the one-argument native above. JNI tells overloads apart by signature, so the
     * native library has to provide separate entry points for the one-int and three-int forms.
     */
    public static native void adStatusCallback(int adStatus, int adType, int reportFrom);

    public static native void addRemoveAds(int adType);

    /**
     * Fixed answer: returns false without asking the package manager, so callers always see the
     * app as absent. The four checks below follow the same pattern.
     */
    public static boolean isFacebookInstalled() {
        return false;
    }

    public static boolean isMessengerInstalled() {
        return false;
    }

    public static boolean isWeiboInstalled() {
        return false;
    }

    public static boolean isTwitterInstalled() {
        return false;
    }

    public static boolean isWeChatInstalled() {
        return false;
    }

    public native static void getPhoneCode(String str);

    public native static void checkTencentUrlLogin();

    public native static void H5Login();

    /**
     * Like the install checks above, always false, and the device is never queried.
     */
    public static boolean isHasGooglePlayServices() {
        return false;
    }

    public native static void subscribePayCallback(String orderInfo, String signature, String gpids);

    public native static void sendSubscribeState(final int subscribState, String subscribeToken);

    public native static void modifyGold(boolean tag, int num, String source);

    public native static void mobileLogin(String phone, String veri);

    public native static void mobileLoginDialogClose();

    public native static void getSubscribeInfoCallback(String subscribInfo);

    public native static void sendOrderInfo(String signature, String orderInfo, int payMethod);

    public native static void sendConsumeInfo(String signature, String orderInfo);
    
    public native static void receiveFriendInviteUserId(String friendUserId);
    
    public native static void payCallback(int result);

    /**
     * Empty body: the platform type is ignored and nothing is sent, so calling this produces no
     * result callback.
     */
    public static void inviteFriends(int platformType) {}
    
    /**
     * Also empty. The semicolon after the braces is an empty member declaration, which Java allows
     * and which has no effect.
     */
    public static void inviteTencentFriends(int platformType) {};

    public native static void addOfferWallReward(int num);

    public native static void refreshTencentTokenCallback(boolean isAccountChanged, int platformType);

    public native static void doNotificationAction(int action, String msgid);

    public native static void loginCallback(int resultCode, int platformType, String reason);

    public native static void notifyTokenChanged(int operation, String token);

    /**
     * Empty body like inviteFriends: both arguments are ignored and nothing is sent.
     */
    public static void sendFBGameRequest(int userIsDeclined, String requestId) {}

    public native static void reportLoginBtnPV();
    
    public native static void gameRequestCallback(int result, int platformType);

    /**
     * Native queries like this one hand a value from the engine back to Java. The value is
     * produced entirely on the native side at the moment of the call.
     */
    public native static String getSongName();

    public native static int getSongOrder();

    public native static String getTopChartsJson();
    public native static String getAlbumPersonalText();

    public native static String getShareUIBgImageInfo();

    public native static String getShareDescription();

    public static void playGamesOver() {
        // Forwards to the delegate with no arguments; this class keeps no record of the call.
        sDelegate.playGamesOver();
    }
    
    public static void cancelToast() {
        sDelegate.cancelToast();
    }
    
    public static void toastTip(final String text) {
        // The final modifier only stops text from being reassigned inside this method. It does not
        // affect the caller or the delegate.
        sDelegate.toastTip(text);
    }

    public static void doRateUs() {
        sDelegate.doRateUs();
    }
    
    public native static void doPostFeedbackInfo(String str);

    public static void showGiftConvertDialog() {
        sDelegate.showGiftConvertDialog();
    }

    public static void postFeedbackInfo(String feedbackInfo) {
        sDelegate.postFeedbackInfo(feedbackInfo);
    }
    
    public native static void appInstallNotify(String pkgname);

    /**
     * Always false; the package name passed in is never looked at.
     */
    public static boolean isInnerPushAppInstalled(String pkgName) {
        return false;
    }

    public native static boolean isHolidayEnable();

    public native static boolean isHolidayEntryShow();

    public native static float getHighestAchievement();

    /**
     * The fromCache flag is passed straight to native code, and this class does not interpret it.
     * getCurCoin and getCurHP below take the same flag.
     */
    public native static int getDiamond(boolean fromCache);

    public static native int getCurCoin(boolean fromCache);

    public native static int getCurHP(boolean fromCache);

    public native static int getGameStartTimes();
    
    public native static int getPlayCount();
    
    public native static int getCostPay(int listIndex);
    
    public native static boolean hasNoAds();
    
    public native static boolean isRemovedAds();
    /**
     * Currency and energy changes are carried out on the native side. The boolean first argument
     * of the two modify methods in this block is passed through unchanged, and its meaning is
     * defined there.
     */
    public native static void modifyDiamond(boolean b, int num, String from, int source);
    public native static void addDiamonds(int num, int source);
    public native static void addGolds(int num);
    public native static void modifyEnergy(boolean b, int num);
    public native static void addEnergys(int num);
    public native static void addComMusic(int num);
    public native static void addIPMusic(int num);
    public native static void addRelives(int num);
    public native static boolean canShowMsgById(final String msgId);
    public native static void setAdCooldown();

    public static native void checkDiffAccount();

    /**
     * Second payCallback overload, which adds a pay method code. As with adStatusCallback, the
     * native library must export both signatures.
     */
    public native static void payCallback(int result, int payMethod);
    
    public static void launchShareActivity(final int type) {
        sDelegate.launchShareActivity(type);
    }

    public static void launchSongMixShareActivity(String shareTitle, String shareDescription) {
        sDelegate.launchSongMixShareActivity(shareTitle, shareDescription);
    }

    public static void showFeedbackH5() {
        sDelegate.showFeedbackH5();
    }

    /**
     * Forwards to the delegate, and this class does not switch threads itself. The native
     * shareCallback declared next takes the same two ints in the same order.
     */
    public static void shareCallbackOnGLThread(final int platformType, final int result) {
        sDelegate.shareCallbackOnGLThread(platformType, result);
    }

    public native static void shareCallback(final int platformType, final int result);

    public static String getVersionName() {
        return sDelegate.getVersionName();
    }

    public static int getLoginPlatform() {
        return sDelegate.getLoginPlatform();
    }

    public static native void notifyNetWorkChange(int netType);

    public native static void closeLoadingUI();


    public static void scanPlayerPhoneInfo() {
        sDelegate.scanPlayerPhoneInfo();
    }

    public static void savePlayerPhoneInfo(String filePath) {
        sDelegate.savePlayerPhoneInfo(filePath);
    }

    /**
     * First of two doAction overloads: this one takes a code and one string, the next takes a code
     * and three strings. Both return the delegate's string unchanged.
     */
    public static String doAction(int nCode, final String param) {
        return sDelegate.doAction(nCode, param);
    }

    public static String doAction(int nCode, String str, String MCC, String product) {
        return sDelegate.doAction(nCode, str, MCC,  product);
    }
    
    public native static String getMsgPicNameByUrl(final String msgId);

    public static void checkUpdate(boolean isByActiveUser) {
        sDelegate.checkUpdate(isByActiveUser);
    }

    public static void onClickUpdate() {
        sDelegate.onClickUpdate();
    }

    public native static void cloudUpdateNotify();

    public static void uploadDebugInfo(String debugType, String debugID, String description) {
        sDelegate.uploadDebugInfo(debugType, debugID, description);
    }
    public native static void onUploadDebugInfoRes(int res);

    /**
     * Five native getters, one per return type, each taking a key, a table name, a text name and a
     * default of that type. The group below repeats the same parameter shape for three of the
     * types under lower-camel names.
     */
    public native static float  GetFlightFloatValue(String key, String tableName, String textName, float defValue);
    public native static double GetFlightDoubleValue(String key, String tableName, String textName, double defValue);
    public native static int    GetFlightIntValue(String key, String tableName, String textName, int defValue);
    public native static boolean GetFlightBoolValue(String key, String tableName, String textName, boolean defValue);
    public native static String GetFlightStringValue(String key, String tableName, String textName, String defValue);


    public native static String getFlightValueString(String key, String tableName, String textName, String defValue);
    public native static boolean getFlightValueBool(String key, String tableName, String textName, boolean defValue);
    public native static int getFlightValueInt(String key, String tableName, String textName, int defValue);

    public native static String getFlightTableData(String tableName);

    public native static int getFlightNumber();
    /**
     * Only writes one debug log line tagged "Lcm" that contains the table name and the content.
     * isAtOnce does not change what is written, and nothing else happens here.
     */
    public static void reportData(String tableName, String content, boolean isAtOnce) {
        Log.d("Lcm", "java tableName:" + tableName + "   tableContent:" + content);
    }

    private native static void reportData1(String tableName, String content, boolean isAtOnce);
    /**
     * Reporting calls like these pass their ints straight to native code, with no range check on
     * the Java side.
     */
    public native static void reportShareData(int eventID, int shareType, int shareContent, int scoreLevel, int value);

    public native static void reportTabshowOfShare(int eventID, int shareType, int scoreLevel);

    public native static void reportTabshowForSorry(int eventID, int shareType);

    public native static void reportWhitetile2Class(int eventID, int farmestScore, int classid, int chargeClassStage);

    public native static void reportTask();

    public native static boolean getIsIapVerificationEnable(String key);
    
    public native static boolean getIsIapLogToAnalytics(boolean fromCache);

    public native static boolean getIsIapServerVerify(boolean fromCache);


    public native static String getPhoenixAttributesJsonString();

    /**
     * Two notification scheduling entries, one taking a single id and one taking none. Both run
     * entirely in native code.
     */
    public native static void scheduleNotification(int notifyId);

    public native static void scheduleNotifications();
    
    /**
     * Forwards all four sharing arguments in the same order. The score travels as a string, not a
     * number.
     */
    public static void socialShare(String score, String songName, String imgPath, int shareType) {
        sDelegate.socialShare(score, songName, imgPath, shareType);
    }
    
    /**
     * The token checks take an int account type and return the delegate's answer. The two refresh
     * calls below return nothing, so this class gives their callers no outcome.
     */
    public static boolean getTencentSlientTokenVaild(int type) {
        return sDelegate.getTencentSlientTokenVaild(type);
    }
    
    public static boolean getTencentNotSlientTokenVaild(int type) {
        return sDelegate.getTencentNotSlientTokenVaild(type);
    }
    
    public static void refreshTencentSlientToken(int type) {
        sDelegate.refreshTencentSlientToken(type);
    }
    
    public static void refreshTencentNotSlientToken(int type) {
        sDelegate.refreshTencentNotSlientToken(type);
    }
    
    public static boolean isFBUserHaveFriendsPermission() {
        return sDelegate.isFBUserHaveFriendsPermission();
    }

    public native static void reqMeInfoCallback(int state, String info, boolean isMotivation);
    
    public native static void reqPlayGamesUserInfoCallBack(String json);

    public native static void reqMeFriendsCallback(final int tencentAfterLogin, String jsonResult);
    
    public native static void reqInvitableFriendsCallback(final int inviteType, String jsonResult);

    public static void onDiamondModify(boolean isSuccess, int source) {
        sDelegate.onDiamondModify(isSuccess, source);
    }

    public static void rankingShare(int type, final String title) {
        sDelegate.rankingShare(type, title);
    }
    
    public static void subscriptionShare(int type, final String title) {
        sDelegate.subscriptionShare(type, title);
    }
    
    public static void halloweenShare(int type, String halloweenLevel, String title) {
        sDelegate.halloweenShare(type, halloweenLevel, title);
    }

    public static void pictureShare(int type, final String title, final String bitmapPath) {
        sDelegate.pictureShare(type, title, bitmapPath);
    }


    public static String readFile(final String filePath) {
        // Returns the delegate's string directly; the path is neither checked nor normalized here.
        return sDelegate.readFile(filePath);
    }

    public static String readPhoneCfgFromAsset() {
        return sDelegate.readPhoneCfgFromAsset();
    }

    public static int getPhoneCfgVer(String phoneCfg) {
        return sDelegate.getPhoneCfgVer(phoneCfg);
    }

    public static void startMessageBox(int requestId) {
        sDelegate.startMessageBox(requestId);
    }

    public static void reqMeInfo(int platformType) {
        sDelegate.reqMeInfo(platformType);
    }

    public static void reqPlayGamesUserInfo() {
        sDelegate.reqPlayGamesUserInfo();
    }

    public static void reqMeFriends(final int platformType) {
        sDelegate.reqMeFriends(platformType);
    }

    public static void reqInviteAbleFriends(final int platformType) {
        sDelegate.reqInviteAbleFriends(platformType);
    }

    public static void reqInvitableFriendsCallbackOnGLThread(final int platformType, final String info) {
        sDelegate.reqInvitableFriendsCallbackOnGLThread(platformType, info);
    }

    public static void reqMeFriendsCallbackOnGLThread(final int platformType, final String info) {
        sDelegate.reqMeFriendsCallbackOnGLThread(platformType, info);
    }

    public static void onGameExit() {
        sDelegate.onGameExit();
    }

    public static void openMainPage(String url) {
        sDelegate.openMainPage(url);
    }

    public static void recordInterstitialAd(int type, int reportFrom) {
        sDelegate.recordInterstitialAd(type, reportFrom);
    }

    public static void openRanking(int type, final String str) {
        sDelegate.openRanking(type, str);
    }

    public static void openBrowser(String url) {
        sDelegate.openBrowser(url);
    }

    public static void exitBaidu() {
        sDelegate.exitBaidu();
    }

    public static void startUnLockSongs(final String songs)  {
        sDelegate.startUnLockSongs(songs);
    }

    public static void startGetUnLockState(final String songids)  {
        sDelegate.startGetUnLockState(songids);
    }

    public native static void sendEmailCallback(final int result);

    public native static void notifyStatusChanged();

    public static boolean isNotVerifyStateInPurchasing() {
        return sDelegate.isNotVerifyStateInPurchasing();
    }

    public static boolean isNotShowLoadingInPurchasing() {
        return sDelegate.isNotShowLoadingInPurchasing();
    }

    public static void gotoGooglePlay(String pkgName) {
        sDelegate.gotoGooglePlay(pkgName);
    }

    /**
     * The business ad pair has the same argument shapes as canAdShow and showAd but goes to
     * separate delegate methods.
     */
    public static boolean canBusinessAdShow(int adType, int reportFrom, final int askWin, final boolean isClicked) {
        return sDelegate.canBusinessAdShow(adType, reportFrom, askWin, isClicked);
    }

    public static void showBusinessAd(final int adType, final int reportFrom, final int askWin) {
        sDelegate.showBusinessAd(adType, reportFrom, askWin);
    }

    public static void notifyUIChange(int uiState) {
        // The screen state int reaches the delegate unchanged, with no range check here.
        sDelegate.notifyUIChange(uiState);
    }

    /**
     * The native backKeyClicked and the Java onBackKeyClicked below are separate entries: one goes
     * to the engine, the other to the delegate, and neither calls the other here.
     */
    public native static void backKeyClicked();
    
    public static void onBackKeyClicked() {
        sDelegate.onBackKeyClicked();
    }

    public static void showRecommendSuccessToast() {
        sDelegate.showRecommendSuccessToast();
    }

    public static void notifyPurchaseVerifyResult(int res) {
        sDelegate.notifyPurchaseVerifyResult(res);
    }

    public static void sendEmail(final String address, final String subject, final String content) {
        sDelegate.sendEmail(address, subject, content);
    }

    public static void notifyTokenChangedOnGLThread(int type, final String token) {
        sDelegate.notifyTokenChangedOnGLThread(type, token);
    }

    public static void resultPageClickShare(final int eventId, int diamondNumber) {
        sDelegate.resultPageClickShare(eventId, diamondNumber);
    }

    public static void preSalesShare() {
        sDelegate.preSalesShare();
    }

    public static void resultPageClickShare() {
        sDelegate.resultPageClickShare();
    }

    public static void sendNotifyUpdate() {
        sDelegate.sendNotifyUpdate();
    }

    public native static void halloweenCallback(int halloweenShareType, int halloweenLevel);

    public static boolean checkIsChina() {
        // Fixed false; no locale, SIM or network check is made.
        return false;
    }

    public static boolean checkIsGDPREnforcedCountry() {
        // Reads GameApp's static field on every call, so the answer follows whatever that field
        // holds at the time. Nothing is copied here.
        return GameApp.isGDPREnforcedCountry;
    }

    public static boolean checkIfGDPRAgreedPolicyUpdates() {
        // Fixed true, whatever consent may have been stored.
        return true;
    }

    public static void subscriptionClickShare(int eventId) {
        sDelegate.subscriptionClickShare(eventId);
    }
    
    public static boolean isLeaveH5() {
        return sDelegate.isLeaveH5();
    }

    public static void reportLevelChange(final int level) {
        sDelegate.reportLevelChange(level);
    }

    public static void reportVipUserState(int state) {
        sDelegate.reportVipUserState(state);
    }
    
    public static void clickHalloweenShare(int random, int fromWhere) {
        sDelegate.clickHalloweenShare(random, fromWhere);
    }

    public native static void notifyCheckRecommendInstalled();

    /**
     * Empty body; the agreed flag is discarded and nothing is stored.
     */
    public static void setGDPRAgreedAdStayInformed(boolean agreed) {}
    
    //region shareTile

    public static void enterLuckyWheel(String source) {
        sDelegate.enterLuckyWheel(source);
    }

    public static native void ShareSuccessAddDiamondByChallengeMusic();
    
    public static void showEditTextDialog(int dialogType, String dialogHint, String originalText, int maxLength) {
        // Forwards the dialog type, hint, starting text and length limit unchanged. Nothing here
        // checks that maxLength is positive or that originalText fits within it.
        sDelegate.showEditTextDialog(dialogType, dialogHint, originalText, maxLength);
    }
    
    public static String getStringByTid(String tid) {
        return sDelegate.getStringByTid(tid);
    }
    
    public static void showEditTextBottom(int dialogType, String dialogHint, int maxLength, boolean isUpdateEveryChar) {
        sDelegate.showEditTextBottom(dialogType, dialogHint, maxLength, isUpdateEveryChar);
    }
    
    public static void SetLocalNotification(final int inSecondsFromNow, String alertBody, String title, String identifier) {
        // The delay in seconds is forwarded as is. Zero or negative delays are not checked here.
        sDelegate.SetLocalNotification(inSecondsFromNow, alertBody, title, identifier);
    }
    
    public static void SetUpRepeatingLocalNotification(final String alertBody, final String title, final String identifier, final int fireDate, final int repeatInterval) {
        sDelegate.SetUpRepeatingLocalNotification(alertBody, title, identifier, fireDate, repeatInterval);
    }
    
    public static void CancelLocalNotification(int tag) {
        // Turns the int tag into its decimal string before forwarding: for example, 42 becomes
        // "42" and -7 becomes "-7". The delegate is therefore called with a string, the same type
        // SetLocalNotification takes for its identifier.
        sDelegate.CancelLocalNotification(Integer.toString(tag));
    }
    
    public static void CancelAllLocalNotification() {
        sDelegate.CancelAllLocalNotification();
    }
    
    public static void KaLogError(String error, String stacktrace) {
        sDelegate.KaLogError(error, stacktrace);
    }
    
    public static native boolean getIsSubscriptionTrial();
    
    public static native boolean getIsSubscriber();
    
    public static void setSharedPreferenceBoolean(final String key, boolean val) {
        // The three preference setters forward a key and a typed value. Each value type has its
        // own method, so no conversion happens here.
        sDelegate.setSharedPreferenceBoolean(key, val);
    }
    
    public static void setSharedPreferenceInt(final String key, int val) {
        sDelegate.setSharedPreferenceInt(key, val);
    }
    
    public static void setSharedPreferenceLong(final String key, long val) {
        sDelegate.setSharedPreferenceLong(key, val);
    }
    
    public static boolean hasAccelerometerSensor() {
        return sDelegate.hasAccelerometerSensor();
    }
    
    //endregion
    
    public native static boolean isFBEverLoginBefore();
    
    public native static void pushVipStoreNotify();
    
    public native static void pushTabNotify(final int tab);
    
    public native static void pushRankNotify(final int rank);
    
    public native static void pushDialogNotify(final int dialog);
    
    public native static boolean pushGotoBattleNotify(final int mId);
    
    public native static void pushUnlockMusicNotify(int mId, int result, int tFrom);
    
    public native static void pushUnlockMusicNotify(int mId, int result, int tFrom, boolean isHotFixMusic);
    
    public native static boolean canMusicUnlockedInMessegeBox(int mId, int result);
    
    public static void setExitGameShow(boolean enabled) {
        sDelegate.setExitGameShow(enabled);
    }
    
    public static long getAppInitEndTime() {
        return sDelegate.getAppInitEndTime();
    }
    
    public static boolean hadGetWechatPublicReward() {
        return sDelegate.hadGetWechatPublicReward();
    }
    
    public native static void setIsInGame(boolean on);
    
    public native static void onLevelingDataChanged();
    
    public static void wechatPublicRewardCallback() {
        sDelegate.wechatPublicRewardCallback();
    }
    
    public native static void onAdsLoaded();

    public static void sendUnLockSuccess(int mId, int tab) {
        sDelegate.sendUnLockSuccess(mId, tab);
    }
    
    public static void stGotoBattleNotifyMsg(int mId, int tab) {
        sDelegate.stGotoBattleNotifyMsg(mId, tab);
    }

    public native static void notifyAttentionWechatPublicSuccess();

    public static void notifyUnLockSuccess(String msg) {
        sDelegate.notifyUnLockSuccess(msg);
    }


    public static int getTadId() {
        return sDelegate.getTadId();
    }

    public static int getSoundOutputSampleReate() {
        return sDelegate.getSoundOutputSampleReate();
    }
    
    public static String getGpChannel() {
        // Unlike its neighbours, this reads SharePreferenceHelper directly instead of going
        // through the delegate. It passes "key_channel_id" and an empty string as the default
        // argument.
        return SharePreferenceHelper.getString("key_channel_id", "");
    }

    public static void showWeekActivityGuide() {
        sDelegate.showWeekActivityGuide();
    }
    
    /**
     * First of four startWebView overloads: no argument, a url, a url with a loading flag, and
     * further down a url with an int type. Each passes its own arguments to the matching delegate
     * method.
     */
    public static void startWebView() {
        sDelegate.startWebView();
    }
    
    public static void startWebView(String url) {
        sDelegate.startWebView(url);
    }
    
    public static void startWebView(String url, boolean showLoading) {
        sDelegate.startWebView(url, showLoading);
    }
    
    public static boolean isSupportShare() {
        return sDelegate.isSupportShare();
    }
    
    public static boolean isSupportWexinShare() {
        return sDelegate.isSupportWexinShare();
    }
    
    public static boolean isSupportQQ() {
        return sDelegate.isSupportQQ();
    }
    
    public static boolean isSupportMobilePay() {
        return sDelegate.isSupportMobilePay();
    }
    
    public static boolean isSupportThirdPartyPay() {
        return sDelegate.isSupportThirdPartyPay();
    }
    
    public static boolean isSupportWechatPublic() {
        return sDelegate.isSupportWechatPublic();
    }
    
    public static boolean isSupportWechatPay() {
        return sDelegate.isSupportWechatPay();
    }
    
    public static boolean isMobileChannel() {
        return sDelegate.isMobileChannel();
    }
    
    public static boolean isBaidu() {
        return sDelegate.isBaidu();
    }
    
    public static boolean isXiaoMi()  {
        return sDelegate.isXiaoMi();
    }

    public static boolean isAliBabaChannel() {
        return sDelegate.isAliBabaChannel();
    }
    
    public static boolean isMessageSDKEnable() {
        return sDelegate.isMessageSDKEnable();
    }
    
    public static boolean isGPAvailable() {
        return sDelegate.isGPAvailable();
    }
    
    public static boolean isNetworkAvailable() {
        return sDelegate.isNetworkAvailable();
    }

    public static boolean isHaveVirtualButton() {
        return sDelegate.isHaveVirtualButton();
    }
    
    public static boolean isReportService() {
        return sDelegate.isReportService();
    }
    
    public static boolean isHasSimCard() {
        return sDelegate.isHasSimCard();
    }

    public static String getCloudPhoneConfigVersion() {
        return sDelegate.getCloudPhoneConfigVersion();
    }
    
    public static String getAppId() {
        return sDelegate.getAppId();
    }
    
    public static String getMcc() {
        return sDelegate.getMcc();
    }
    
    public static String getMnc() {
        return sDelegate.getMnc();
    }
    
    public static String getPhoneCfg() {
        return sDelegate.getPhoneCfg();
    }

    public static String getData(final int bl, final String data) {
        return sDelegate.getData(bl, data);
    }
    
    public static String getUUID() {
        return sDelegate.getUUID();
    }
    
    public static String getGoogleIds() {
        return sDelegate.getGoogleIds();
    }

    public static String getUserPictureById(String id) {
        return sDelegate.getUserPictureById(id);
    }

    public static String getAndroidId() {
        return sDelegate.getAndroidId();
    }

    public static int getAndroidIdLast() {
        return sDelegate.getAndroidIdLast();
    }
    
    public static int getTimeZone() {
        return sDelegate.getTimeZone();
    }
    
    public static String getHardware() {
        return sDelegate.getHardware();
    }

    public static String getGoogleAdId() {
        return sDelegate.getGoogleAdId();
    }
    
    public static String getBoard() {
        return sDelegate.getBoard();
    }
    
    public static String getBrand() {
        return sDelegate.getBrand();
    }
    
    public static String getCDbgPath() {
        return sDelegate.getCDbgPath();
    }
    
    public static String getChannel() {
        return sDelegate.getChannel();
    }
    
    public static String getCodeName() {
        return sDelegate.getCodeName();
    }

    public static String getChildChannel() {
        return sDelegate.getChildChannel();
    }

    public static String getCountryCode()   {
        return sDelegate.getCountryCode();
    }
    
    public static String getDevice() {
        return sDelegate.getDevice();
    }
    
    public static String getDisplay() {
        return sDelegate.getDisplay();
    }
    
    public static String getFilesDir() {
        return sDelegate.getFilesDir();
    }
    
    public static String getNetWork() {
        return sDelegate.getNetWork();
    }
    
    public static String getManufacturer() {
        return sDelegate.getManufacturer();
    }
    
    public static String getModel() {
        return sDelegate.getModel();
    }
    
    public static String getProduct() {
        return sDelegate.getProduct();
    }
    
    public static String getpkName() {
        return sDelegate.getpkName();
    }
    
    public static String getID() {
        return sDelegate.getID();
    }
    
    public static String getVersionCode() {
        return sDelegate.getVersionCode();
    }
    
    public static String getWIFILocalIpAdress() {
        return sDelegate.getWIFILocalIpAdress();
    }
    
    public static String getX86() {
        // Compares Build.CPU_ABI with "x86" exactly, including case, and returns "1" on a match
        // and "2" otherwise; "x86_64" and "arm64-v8a" both give "2". Because equals is called on
        // the literal, a null ABI also gives "2" instead of throwing.
        return "x86".equals(Build.CPU_ABI) ? "1" : "2";
    }
    
    public static String getPhoneModel() {
        return sDelegate.getPhoneModel();
    }
    
    public static String getOSVersion()  {
        return sDelegate.getOSVersion();
    }
    
    public static void setLanguage(String language, String country)  {
        sDelegate.setLanguage(language, country);
    }
    
    public static String getCurTimeFormatGMT()  {
        // Takes the current time as epoch milliseconds, which carry no time zone. Only the
        // formatter below applies GMT, so 0 ms would format as "1970-01-01 00:00:00".
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        // The formatter is set to GMT and uses the device's default locale. The pattern gives a
        // 24-hour, zero-padded value of 19 characters, with one space between date and time. A new
        // formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Without this line the device's default zone would apply; on a device set to UTC+8, the
        // epoch would print as "1970-01-01 08:00:00".
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(date);
    }
    
    public static int getPlatformType() {
        return sDelegate.getPlatformType();
    }

    public static int getDecodeSimpleTime() {
        return sDelegate.getDecodeSimpleTime();
    }
    
    public static int setDecodeSimpleTime(final int decodeSimpleTime) {
        // These setters return an int from the delegate rather than void, and the delegate defines
        // what that int means.
        return sDelegate.setDecodeSimpleTime(decodeSimpleTime);
    }
    
    public static int setUserEnableMix(final int userEnableMix) {
        return sDelegate.setUserEnableMix(userEnableMix);
    }

    public static int getUserEnableMix() {
        return sDelegate.getUserEnableMix();
    }

    public static void onSendOrderInfo(final String orderInfo, final String canceled) {
        sDelegate.onSendOrderInfo(orderInfo, canceled);
    }
    
    public static void onGetPriceCallback(final String productId) {
        sDelegate.onGetPriceCallback(productId);
    }
    
    public static void onSendSubscribeState(final int code, final String network) {
        sDelegate.onSendSubscribeState(code, network);
    }
    
    public static void onGetSubscribeInfoCallback(final String network) {
        sDelegate.onGetSubscribeInfoCallback(network);
    }
    
    public static void onSubscribePayCallback(final String length, final String charset, final String network) {
        sDelegate.onSubscribePayCallback(length, charset, network);
    }
    
    public static void onSendConsumeInfo(final String network, final String gsmcdma) {
        sDelegate.onSendConsumeInfo(network, gsmcdma);
    }
    
    public static void onCLanguage() {
        sDelegate.onCLanguage();
    }
    
    public static void onActiveDataReported(boolean bProcessFocus) {
        sDelegate.onActiveDataReported(bProcessFocus);
    }
    
    public static native void showTencentLoginNoticeDialog(int loginMode);

    public static long getActiveResumeEndTime()   {
        return sDelegate.getActiveResumeEndTime();
    }
    
    public static boolean isPayOpen()    {
        return sDelegate.isPayOpen();
    }
    
    public static long getAppStartTime() {
        return sDelegate.getAppStartTime();
    }
    
    public static void restartApp()   {
        sDelegate.restartApp();
    }

    public static int getVirtualButton()    {
        return sDelegate.getVirtualButton();
    }
    
    public static int getSdkVer()   {
        return sDelegate.getSdkVer();
    }


    public static void showAttentionWeChatPublicDialog()    {
        sDelegate.showAttentionWeChatPublicDialog();
    }

    // Checks the vendor-specific notch APIs once and caches the result.
    private static boolean allowDisplayToCutout() {
        // The Boolean object lets null mean "not yet checked". After the first call it holds true
        // or false, and later calls return it without any reflection or package-manager query.
        if (sAllowDisplayToCutout != null)
        {
            return sAllowDisplayToCutout;
        }

        // Passes GameApp's static context to the vendor checks. They run in the order written, and
        // the first true answer stops the chain and is cached.
        Context context = GameApp.mContext;
        if (hasCutout_Huawei(context))
        {
            // The assignment expression both stores and returns the value, autoboxing true into
            // the Boolean field in one step.
            return sAllowDisplayToCutout = true;
        }

        if (hasCutout_OPPO(context))
        {
            return sAllowDisplayToCutout = true;
        }

        if (hasCutout_VIVO(context))
        {
            return sAllowDisplayToCutout = true;
        }

        if (hasCutout_XIAOMI(context))
        {
            return sAllowDisplayToCutout = true;
        }

        // Reached only after all four checks say no. The field is written only in this method, so
        // a cached false is never revisited while the process lives.
        return sAllowDisplayToCutout = false;
    }

    private static boolean hasCutout_Huawei(Context ctx)
    {
        try {
            // Loads a vendor class by name through the app's class loader. On devices without that
            // class, loadClass throws ClassNotFoundException and the first catch below returns
            // false.
            ClassLoader cLoader = ctx.getClassLoader();
            Class HwNotchSizeUtil = cLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (HwNotchSizeUtil != null) {
                // Looks up a public method with no parameters. If it is absent, getMethod throws
                // NoSuchMethodException, which the generic catch turns into false.
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // The Class object is passed as the receiver, which Method.invoke ignores for a
                // static method. The cast unboxes the result, so a null or non-boolean result
                // throws, and the catch below turns that into false.
                return (boolean) get.invoke(HwNotchSizeUtil);
            } else {
                return false;
            }
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasCutout_OPPO(Context ctx)
    {
        // Gated on Build.MANUFACTURER, compared ignoring case against a fixed name, so devices
        // from other makers skip the package-manager query entirely.
        if (!Build.MANUFACTURER.equalsIgnoreCase("oppo"))
        {
            return false;
        }

        // Asks the package manager for a named system feature; firmware that does not declare that
        // feature answers false.
        return ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasCutout_VIVO(Context ctx)
    {
        // Same manufacturer gate as the previous check, using the name for this vendor.
        if (!Build.MANUFACTURER.equalsIgnoreCase("vivo"))
        {
            return false;
        }
        try {
            ClassLoader cLoader = ctx.getClassLoader();
            Class FtFeature = cLoader.loadClass("android.util.FtFeature");
            if (FtFeature != null) {
                // Looks up a method taking one int. int.class is its parameter type, so reflection
                // unboxes the boxed argument below when the call is made.
                Method get = FtFeature.getMethod("isFeatureSupport", int.class);
                // The constant is passed as given; invoke boxes it into an Integer through its
                // varargs parameter.
                int value = 0x00000020;
                return (boolean) get.invoke(FtFeature, value);
            } else {
                return false;
            }
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasCutout_XIAOMI(Context ctx)
    {
        // Same manufacturer gate as the other vendor checks, so only matching devices reach the
        // reflection below.
        if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
        {
            return false;
        }
        try {
            ClassLoader cLoader = ctx.getClassLoader();
            // Reaches the platform's hidden SystemProperties class by reflection, since that class
            // is not part of the public SDK.
            Class c = cLoader.loadClass("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // Reads an integer system property with 0 as the default. Only a value of exactly 1
            // counts as a cutout, so 0, 2 or an unset property all give false. The (Integer) cast
            // unboxes the result before the comparison.
            return (Integer) get.invoke(c, "ro.miui.notch", 0) == 1;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isHeteromorphism() {
        // The first call runs the vendor queries using GameApp's context; every later call returns
        // the cached answer.
        return allowDisplayToCutout();
    }

    public static void setMultipleTouchEnabled(boolean enble) {
        // Goes straight to the static setter on the Cocos2d-x GL surface view, bypassing the
        // delegate.
        Cocos2dxGLSurfaceView.setMultipleTouchEnabled(enble);
    }
    
    public static String getCloudConfigVersion() {
        return sDelegate.getCloudConfigVersion();
    }
    
    public static File getLogcat(Context context) {
        // Takes the caller's Context and returns the delegate's File; this class neither creates
        // nor checks that file.
        return sDelegate.getLogcat(context);
    }
    
    public static String getOpenFileList() {
        return sDelegate.getOpenFileList();
    }

    public native static String getLoggingSource();

    /**
     * Tri-state cache for allowDisplayToCutout: null until that method first runs, then true or
     * false. Its position after the methods that read it does not matter, because static fields
     * are initialized during class initialization, before any static method can be called from
     * outside.
     */
    private static Boolean sAllowDisplayToCutout = null;
    public static void setFmodLibLoaded(boolean loaded){
        sDelegate.setFmodLibLoaded(loaded);
    }

    public static boolean isFmodLibLoaded(){
        return sDelegate.isFmodLibLoaded();
    }
    
    public static boolean getBooleanValue(int varType, String fileType, String varname, boolean defaultValue) {
        // Typed value getters: each forwards a var type code, a file type, a variable name and a
        // default of its own type. Choosing the method that matches the stored type is left to the
        // caller.
        return sDelegate.getBooleanValue(varType, fileType, varname, defaultValue);
    }
    public static int getIntValue(int varType, String fileType, String varname, int defaultValue) {
        return sDelegate.getIntValue(varType, fileType, varname, defaultValue);
    }
    public static String getStringValue(int varType, String fileType, String varname, String defaultValue) {
        return sDelegate.getStringValue(varType, fileType, varname, defaultValue);
    }
    public static double getDoubleValue(int varType, String fileType, String varname, double defaultValue) {
        return sDelegate.getDoubleValue(varType, fileType, varname, defaultValue);
    }
    public static long getLongValue(int varType, String fileType, String varname, long defaultValue) {
        return sDelegate.getLongValue(varType, fileType, varname, defaultValue);
    }
    
    
    public static void showGifIcon(int leftMargin, int bottomMargin, int widthRatio, int heightRatio, String gifUrl,
            String redictUrl) {
        // Margins, size ratios and both URLs go to the delegate unchanged, with no bounds check
        // here.
        sDelegate.showGifIcon(leftMargin, bottomMargin, widthRatio, heightRatio, gifUrl, redictUrl);
    }
    
    public static void hideGifIcon() {
        sDelegate.hideGifIcon();
    }
    
    public static native void onDownloadLEAssetSuccess(String event_name);
    
    public static String getDeviceAdId() {
        return sDelegate.getDeviceAdId();
    }

    public static String getUniquePsuedoID() {
        return sDelegate.getUniquePsuedoID();
    }

    public static void setGameUserUUID(String time, String userId) {
        sDelegate.setGameUserUUID(time, userId);
    }
    
    /**
     * Transaction and restore outcomes pass a string, or an int error code for a failed restore,
     * into the engine and return nothing to Java.
     */
    public native static void onTransactionFailed(String errorInfo);
    
    public native static void onTransactionEnded();
    
    public native static String getInnerUUID();
    
    public static native void onTransactionCompleted(String orderJson);
    
    public static native void onRestoreEmpty();
    
    public static native void onTransactionRestored(String errorInfo);

    public static native void onRestoreAllFailed(int error);

    public static void checkRedeemCredits() {
        sDelegate.checkRedeemCredits();
    }

    public static native void onRedeemcreditResponse(String errorCode);

    /// for CMCC
    public static boolean isCMBilling() {
        return sDelegate.isCMBilling();
    }

    public static boolean isCMBillingActivity() {
        return sDelegate.isCMBillingActivity();
    }

    public static void CMBillingGameExit()   {
        sDelegate.CMBillingGameExit();
    }

    public static void downloadAPP(String info) {
        sDelegate.downloadAPP(info);
    }

    public static int getTotalPssUsed() {
        return sDelegate.getTotalPssUsed();
    }

    public static String UrlDecode(String str)  {
        // Both URL conversions are done by the delegate; no charset is chosen here.
        return sDelegate.UrlDecode(str);
    }

    public static String UrlEncode(String str)  {
        return sDelegate.UrlEncode(str);
    }


// mobile login
    public static void showMobileLoginDialog()  {
        sDelegate.showMobileLoginDialog();
    }

    public static void mobileLoginExit() {
        sDelegate.mobileLoginExit();
    }

    public static void mobileLoginCallback(int resultCode) {
        sDelegate.mobileLoginCallback(resultCode);
    }
//end mobile login

    public static int getShareABTestType() {
        return sDelegate.getShareABTestType();
    }

    public static int getABTestType() {
        return sDelegate.getABTestType();
    }

    public static void InitializeFireBase() {
        sDelegate.InitializeFireBase();
    }

    public static void LogFirebaseCustomEvent(String eventName, String paramString) {
        sDelegate.LogFirebaseCustomEvent(eventName, paramString);
    }

    public static void LogPhoenixCustomEvent(String eventName, String paramString) {
        sDelegate.LogPhoenixCustomEvent(eventName, paramString);
    }

    public static void LogTenjinCustomEvent(String msg) {
        sDelegate.LogTenjinCustomEvent(msg);
    }

    public static void mailToSupport(String appName) {
        sDelegate.mailToSupport(appName);
    }

    public static native void DiamondToLogFile(String msg);

    public static boolean hasInterstitial() {
        return sDelegate.hasInterstitial();
    }

    public static void showInterstitial(final String from) {
        sDelegate.showInterstitial(from);
    }

    public static boolean hasRewardedVideo() {
        return sDelegate.hasRewardedVideo();
    }

    public static void showRewardedVideo(final String from, int coinChange, int gemChange, int ticketChange) {
        // The coin, gem and ticket amounts are forwarded as given, including zero or negative
        // values, without any check here.
        sDelegate.showRewardedVideo(from, coinChange, gemChange, ticketChange);
    }

    /**
     * Empty body; no dialog is shown and nothing is forwarded.
     */
    public static void showGDPRDialog() {
    }

    public static void setShareAddDiamond(boolean isAddDiamond) {
        sDelegate.setShareAddDiamond(isAddDiamond);
    }

    public static boolean isXiaomiActAvailable() {
        return sDelegate.isXiaomiActAvailable();
    }

    public static void openXiaoMiActivity() {
        sDelegate.openXiaoMiActivity();
    }

    public static boolean canShowSettingSmallVideo(int windowPositionNum, boolean isClicked) {
        // Writes a debug line through CMLog before forwarding. The message text is the same as in
        // canShowResultSmallVideo below, so the log line alone cannot show which of the two was
        // called.
        com.ixvotec.base.util.CMLog.d("smallVideo", "SmallVideoParseCloudData  NativeUtil.canShowSmallVideo");
        return sDelegate.canShowSettingSmallVideo(windowPositionNum, isClicked);
    }

    public static boolean canShowResultSmallVideo(int windowPositionNum, boolean isClicked) {
        com.ixvotec.base.util.CMLog.d("smallVideo", "SmallVideoParseCloudData  NativeUtil.canShowSmallVideo");
        return sDelegate.canShowResultSmallVideo(windowPositionNum, isClicked);
    }

    public static boolean showSettingSmallVideo(int marginLeft, int marginBottom, int width, int height, int positionType) {
        // The show calls return the delegate's boolean, while the hide calls below return nothing.
        return sDelegate.showSettingSmallVideo(marginLeft, marginBottom, width, height, positionType);
    }

    public static boolean showResultSmallVideo(int marginLeft, int marginBottom, int width, int height, int positionType) {
        return sDelegate.showResultSmallVideo(marginLeft, marginBottom, width, height, positionType);
    }

    public static void hideSettingSmallVideo() {
        sDelegate.hideSettingSmallVideo();
    }

    public static void hideResultSmallVideo() {
        sDelegate.hideResultSmallVideo();
    }

    /**
     * Empty body; all four text attributes are discarded.
     */
    public static void setSmallVideoAttributes(int textSize, String textColor, String textInnerColor, String textStrokeColor) {
    }

    public static boolean canShowOpenScreen(boolean bIsNewUser, int keepTime) {
        return sDelegate.canShowOpenScreen(bIsNewUser, keepTime);
    }

    public static void showOpenScreen() {
        sDelegate.showOpenScreen();
    }

    public static void closeOpenScreen() {
        sDelegate.closeOpenScreen();
    }

    public static boolean canShowInsertScreen() {
        return sDelegate.canShowInsertScreen();
    }

    public static void showInsertScreen() {
        sDelegate.showInsertScreen();
    }

    public static boolean canShowResultCard() {
        return sDelegate.canShowResultCard();
    }

    public static String getResultCardData() {
        return sDelegate.getResultCardData();
    }

    public static void clickResultCard(String clickLocation) {
        sDelegate.clickResultCard(clickLocation);
    }

    public static boolean canShowSettingCardRedDot() {
        return sDelegate.canShowSettingCardRedDot();
    }

    public static boolean canShowSettingCard() {
        return sDelegate.canShowSettingCard();
    }

    public static String getSettingCardData() {
        return sDelegate.getSettingCardData();
    }

    public static void clickSettingCard(String clickLocation) {
        sDelegate.clickSettingCard(clickLocation);
    }

    public static boolean canShowBanner() {
        return sDelegate.canShowBanner();
    }

    public static String getBannerData() {
        return sDelegate.getBannerData();
    }

    public static void clickBanner(String clickLocation) {
        sDelegate.clickBanner(clickLocation);
    }

    public static boolean canShowFamilyGamesRedDot() {
        return sDelegate.canShowFamilyGamesRedDot();
    }

    public static boolean canShowFamilyGamesCard() {
        return sDelegate.canShowFamilyGamesCard();
    }

    public static String getFamilyGamesData() {
        return sDelegate.getFamilyGamesData();
    }

    public static void clickFamilyGameCard(String clickLocation) {
        sDelegate.clickFamilyGameCard(clickLocation);
    }

    public static boolean isUIProcess() {
        return sDelegate.isUIProcess();
    }

    public static boolean isServiceProcess() {
        return sDelegate.isServiceProcess();
    }

    public static void redpacketShare(String title, String shareDesc, String packetPic, String shareUrl, int target, int sceneType) {
        sDelegate.redpacketShare(title, shareDesc, packetPic, shareUrl, target, sceneType);
    }

    public static int getPositionX() {
        return sDelegate.getPositionX();
    }

    public static int getPositionY() {
        return sDelegate.getPositionY();
    }

    public static void selectImage() {
        sDelegate.selectImage();
    }

    /**
     * Image selection and red packet results go to native code as a success flag, with a path only
     * in the image case.
     */
    public native static void notifySelectImageResult(final boolean isSuccess, String path);

    public native static void notifySendRedPacketSuccess(final boolean isSuccess);

    public native static void notifyWiredHeadState(boolean isPlugged);
    
    public static void notifyWiredHeadStateToNative(boolean isPlugged) {
        // Java entry that forwards the plug state to the delegate. The native notifyWiredHeadState
        // declared just above takes the same boolean, but this method does not call it directly.
        sDelegate.notifyWiredHeadStateToNative(isPlugged);
    }

    public static boolean isPlayingAd() {
        return sDelegate.isPlayingAd();
    }

    public static void onHelpButtonPressed() {
        sDelegate.onHelpButtonPressed();
    }

    public static void ShowDebugger() {
        sDelegate.ShowDebugger();
    }

    public static void ClearData() {
        sDelegate.ClearData();
    }
    
    public static native void setBaiduThirdPay(boolean isThirdPay);
    
    public static void DownloadLEAsset(String url, String event_name) {
        sDelegate.DownloadLEAsset(url, event_name);
    }

    public static boolean IsLowEndDevice() {
        return sDelegate.IsLowEndDevice();
    }

    public static String GetDeviceTypeString() {
        return sDelegate.GetDeviceTypeString();
    }
    
    public static int getSelectTencentAccountPlatform() {
        return sDelegate.getSelectTencentAccountPlatform();
    }

    public static native void setFreeTrialStatus(boolean state);
    
    public static native String getLanguageTextByKey(String key);
    
    public static native void setFreeTrialStartTime(String time);
    
    public static native boolean getFreeTrialStatus();
    
    public static native void setGPSubscriptionPaymentState(int state);
    
    public static native int getGPSubscriptionPaymentState();

    public static native boolean isFirstPurchase();
    
    public static native void getPriceCallback(String strJson);
    
    public static void getAllIapDetails() {
        sDelegate.getAllIapDetails();
    }
    
    public static native void onGetAllIapDetails(String strJson);
    
    public static void collectionWallClickShareBtn(int songId, String songName, String bannerDesc, String h5Desc){
        sDelegate.collectionWallClickShareBtn(songId, songName, bannerDesc, h5Desc);
    }

    public static void collectionWallShare(){
        sDelegate.collectionWallShare();
    }
    /**
     * Notification events carry an int id and an extra string; the removal event adds a long code.
     */
    public static native void onNotificationShow(int id, String extra);
    public static native void onNotificationRemoved(int id, long code, String extra);
    public static native void showNotificationNative(int time, String message, String small, String ident);
    
    public static String getLanguageCode() {
        return sDelegate.getLanguageCode();
    }

    /**
     * The first parameter is named unused but is still passed to native code like the others.
     */
    public static native void reportMessagePush(String unused, String title, int messageType);

    public static native void refreshSDKMessage();
    
    public static native void resetPublicData();

    public static void setNotifyUpdateFlag() {
        sDelegate.setNotifyUpdateFlag();
    }

    public static int getTencentUrlLoginPlatform() {
        return sDelegate.getTencentUrlLoginPlatform();
    }

    public static void setTencentUrlLoginPlaform(int platform) {
        // The public name is spelled Plaform, while the delegate method it calls is spelled
        // Platform. Callers, including native code that looks methods up by name, must use this
        // class's spelling.
        sDelegate.setTencentUrlLoginPlatform(platform);
    }

    public static boolean getLoginSelectAccount() {
        return sDelegate.getLoginSelectAccount();
    }

    public static void setLoginSelectAccount(boolean isSelectAccount) {
        sDelegate.setLoginSelectAccount(isSelectAccount);
    }

    public static boolean switchUser(boolean isQuick) {
        return sDelegate.switchUser(isQuick);
    }

    public static void launchSpringShareActivity(int type) {
        sDelegate.launchSpringShareActivity(type);
    }
    
    public static String getCpuName() {
        return sDelegate.getCpuName();
    }
    
    public static void loginOut(int type) {
        sDelegate.loginOut(type);
    }

    public static boolean isLogin(int type) {
        return sDelegate.isLogin(type);
    }
    
    public static String getToken(int type) {
        return sDelegate.getToken(type);
    }
    
    public static boolean getIsQuickLoad() {
        return sDelegate.getIsQuickLoad();
    }


    public static void initAdsAndSoOn() {
        sDelegate.initAdsAndSoOn();
    }


    public static void gotoSpotify(String songUri) {
        sDelegate.gotoSpotify(songUri);
    }

    public static boolean isSongUnlocked(int mid) {
        return sDelegate.isSongUnlocked(mid);
    }

    public static int getSongUnlockFlag(int mid) {
        return sDelegate.getSongUnlockFlag(mid);
    }

    public static void sendWebLoginstatus(String status) {
        sDelegate.sendWebLoginstatus(status);
    }

    public static boolean ShareMusicTrack(String track, int mid, int scene) {
        return sDelegate.ShareMusicTrack(track, mid, scene);
    }

    public static void loginInReqFriendPermission() {
        sDelegate.loginInReqFriendPermission();
    }

    public static void onPayCallback(int type) {
        sDelegate.onPayCallback(type);
    }

    public static void notifyCurrentMsgIconInvalid() {
        sDelegate.notifyCurrentMsgIconInvalid();
    }

    public static boolean isInstalled(String pkName) {
        return sDelegate.isInstalled(pkName);
    }

    public static void energyShare(int shareType) {
        sDelegate.energyShare(shareType);
    }

    public static void sendEmailCallbackOnGLThread(int type) {
        sDelegate.sendEmailCallbackOnGLThread(type);
    }

    public static int getMessageCountWithRedDot() {
        return sDelegate.getMessageCountWithRedDot();
    }

    public static void toastTipAtCenter(final String content, boolean isLong) {
        sDelegate.toastTipAtCenter(content, isLong);
    }

    public static void loginIn(int platformType) {
        sDelegate.loginIn(platformType);
    }

    public static int getPurchaseChannelType() {
        return sDelegate.getPurchaseChannelType();
    }

    public static String getYYBInfo() {
        return sDelegate.getYYBInfo();
    }

    public static void onDebugInfoUploadRes(int nRes) {
        sDelegate.onDebugInfoUploadRes(nRes);
    }

    public static boolean startGooglePlay(String pkgName) {
        return sDelegate.startGooglePlay(pkgName);
    }

    public static String getOrderId() {
        return sDelegate.getOrderId();
    }

    public static void showFeedback(boolean positive) {
        sDelegate.showFeedback(positive);
    }

    public static String getCurrentMessageIcon() {
        return sDelegate.getCurrentMessageIcon();
    }

    public static boolean hasUpgradeInfo() {
        return sDelegate.hasUpgradeInfo();
    }

    public static void gameRequestCallbackOnGLThread(int type, int result) {
        sDelegate.gameRequestCallbackOnGLThread(type, result);
    }

    public static void sendCheckUpdate(boolean isInitiative) {
        sDelegate.sendCheckUpdate(isInitiative);
    }

    public static void reqPlayGamesUserInfoCallBackOnGLThread(final String json) {
        sDelegate.reqPlayGamesUserInfoCallBackOnGLThread(json);
    }

    public static String[] test() {
        // Returns a new two-element array on every call, so a caller may change its copy without
        // affecting later calls.
        return new String[]{"111", "222"};
    }

    public static void reqMeInfoCallbackOnGLThread(int platformType, String json, boolean isLoginH5) {
        sDelegate.reqMeInfoCallbackOnGLThread(platformType, json, isLoginH5);
    }

    public static void costDiamond(int count) {
        sDelegate.costDiamond(count);
    }

    public static void onAddOfferWallReward(int num) {
        sDelegate.onAddOfferWallReward(num);
    }

    public static void receiveFriendInviteUserIdOnGLThread(String friendUserId) {
        sDelegate.receiveFriendInviteUserIdOnGLThread(friendUserId);
    }

    public static void openApp(String pkName) {
        sDelegate.openApp(pkName);
    }

    public static void loginCallbackOnGLThread(int platformType, int result, String errorInfo) {
        sDelegate.loginCallbackOnGLThread(platformType, result, errorInfo);
    }

    public static void notifyAttentionWechatPulicOnGLThread() {
        sDelegate.notifyAttentionWechatPulicOnGLThread();
    }

    public static void showFirstLoginRewardTips(int num) {
        sDelegate.showFirstLoginRewardTips(num);
    }

    public static AssetManager getAssetManager() {
        return sDelegate.getAssetManager();
    }

    public static void startWebView(String url, int type) {
        sDelegate.startWebView(url, type);
    }

    public static String[] getDatas(int func_tion, String section) {
        // Returns the delegate's array directly, with no copy made here.
        return sDelegate.getDatas(func_tion, section);
    }

    public static void loadCloudData() {
        sDelegate.loadCloudData();
    }

    public static void startLevel() {
        sDelegate.startLevel();
    }

    public static void endLevel() {
        sDelegate.endLevel();
    }

    public static void throwDebugException(String reason) {
        sDelegate.throwDebugException(reason);
    }

    public static int getScreenWidth() {
        return sDelegate.getScreenWidth();
    }

    public static int getScreenHeight() {
        return sDelegate.getScreenHeight();
    }

    public static void onGetWeekRaceDiamond(String weekRaceId) {
        sDelegate.onGetWeekRaceDiamond(weekRaceId);
    }

    public static int getABCTestCode() {
        return sDelegate.getABCTestCode();
    }

    public static boolean showCountdownWidget() {
        return sDelegate.showCountdownWidget();
    }

    public static boolean isSupportScreenShotShare() {
        // The public name and the delegate method name put their words in a different order;
        // callers use isSupportScreenShotShare as declared here.
        return sDelegate.isSupportShareScreenShot();
    }

    public static boolean getIsBillingManagerInit() {
        return sDelegate.getIsBillingManagerInit();
    }

    public static void purchaseProduct(String productId) {
        // The billing calls forward a product id string unchanged and return nothing, so this
        // class gives the caller no purchase outcome.
        sDelegate.purchaseProduct(productId);
    }

    public static void upgradeSubscriptionProduct(String productid) {
        sDelegate.upgradeSubscriptionProduct(productid);
    }

    public static void subscribeProduct(String productId) {
        sDelegate.subscribeProduct(productId);
    }

    public static void restoreAllProduct() {
        sDelegate.restoreAllProduct();
    }

    public static boolean getIsProductOwned(String productId) {
        return sDelegate.getIsProductOwned(productId);
    }

    public static void logToJava(String str) {
        sDelegate.logToJava(str);
    }

    public static void debugConsumeAll() {
        sDelegate.debugConsumeAll();
    }

    public static void initBillingClient() {
        sDelegate.initBillingClient();
    }

    public static void RequestAds() {
        sDelegate.RequestAds();
    }

    public static boolean ShouldShowUMPPrivacyInSetting() {
        return sDelegate.ShouldShowUMPPrivacyInSetting();
    }

    public static void ShowCMPPopup(boolean showImmediately) {
        sDelegate.ShowCMPPopup(showImmediately);
    }

    public static boolean IsCMPPopupRequiredToShow() {
        return sDelegate.IsCMPPopupRequiredToShow();
    }

    public static boolean IsConsentInfoUpdated() {
        return sDelegate.IsConsentInfoUpdated();
    }

    public static void GetCMPConsentInfo(boolean showImmediately) {
        sDelegate.GetCMPConsentInfo(showImmediately);
    }

    public static void InitializeApplovin() {
        sDelegate.InitializeApplovin();
    }

    public static String getIxvoTecSdkVer() {
        // Returns an empty string rather than null, without consulting the delegate.
        return "";
    }

    /**
     * From here to the end, every declaration is native. Each is called from Java to read engine
     * state or notify the engine, and arguments such as mid and type pass through unchanged.
     */
    public static native int getBoostCount(int type);

    public static native boolean getChallengeCopyAllFinishStatus();

    public static native int getChallengeCurrentScore();

    public static native int getChallengeLevel();

    public static native int getChallengePassScore();

    public static native int getChallengeStatus();

    public static native String getFaceBookId();

    public static native String getHallLevel();

    public static native String getIAPLoggingInfo();

    public static native int getInstallTime();

    public static native String getNetUUid();

    public static native String getPlayerInfo();

    public static native int getPurchaseCount();

    public static native float getRankPercent();

    public static native int getRanking();

    public static native int getRecommendSongMid();

    public static native String getScore();

    public static native int getScoreLevel();

    public static native String getSinglesRankingJson();

    public static native int getStartTimes();

    public static native int getTodayPlayTimes(int mid);

    public static native int getTodaySpecialSongMid();

    public static native String getVIPRenewCount();

    public static native boolean hasSongBeenPlayed(int mid);

    public static native boolean isInBattle();

    public static native boolean isLoginGameCenter();

    public static native boolean isUnlockMusicByMid(int mid);

    /**
     * The on* methods in this block are event notifications into the engine that return nothing,
     * so Java gets no confirmation that they were handled.
     */
    public static native void onAdsSDKInitialized();

    public static native void onCdFragmentDataChanged();

    public static native void onCloudDataChanged();

    public static native void onDebugConsume(String info);

    public static native void onEditTextDone(String text);

    public static native void onEditTextUpdate(String text);

    public static native void onEditTextUpdateDone();

    public static native void onExchangeFinish();

    public static native void onFamilyGamesPushUpdate();

    public static native void onInterstitialOver();

    public static native void onSettingsPushUpdate();

    public static native void onShareH5ViewClosed();

    /**
     * The completed flag is the only detail passed with the video event.
     */
    public static native void onVideoOver(boolean completed);

    public static native void openGetWeekRaceDiamondPage(String weekRaceId);

    public static native void playSoundEffect(String name, String path);

    public static native void sendShowExpireDialog();

    public static native void setVIPRenewCount(String count);

    public static native void startVerificTransaction();

    public static native boolean touchGhost();
}
