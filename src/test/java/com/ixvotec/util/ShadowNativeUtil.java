/*
 * Stands in for NativeUtil's native methods under Robolectric: each shadow method turns its name
 * and arguments into a string in calls, and each method that returns something looks up answers by
 * method name. Tests register answers before the code under test runs and read calls afterward, so
 * both collections are static and built for use from several threads. reset empties both.
 */
package com.ixvotec.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the native game in tests: the NativeUtil natives that Java calls. Each call is recorded as
 * "name" or "name:arg,arg", in order; a value is answered from {@link #answers} (a value, or an
 * {@link Answer} of the arguments), else the type's default. Use with
 * {@code @Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)}, and
 * call {@link #reset()} before each test (Robolectric doesn't reset hand-written shadows).
 */
@Implements(NativeUtil.class)
public class ShadowNativeUtil {
    /**
     * Synchronized because native calls can be recorded off the test thread, the GL thread for
     * one; iterating the list still needs its lock or a copy.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keyed by method name only, so overloads share one answer; ConcurrentHashMap takes no null
     * key or value, so a null answer needs an Answer that returns null, and that works only for
     * methods that return an object.
     */
    public static final Map<String, Object> answers = new ConcurrentHashMap<>();

    public interface Answer {
        /**
         * Receives the same argument array that was recorded and is called again on every call, so
         * its result can vary.
         */
        Object answer(Object... args);
    }

    /**
     * Clears recorded calls and registered answers together; an Answer left from an earlier test
     * would otherwise keep answering.
     */
    public static void reset() {
        calls.clear();
        answers.clear();
    }

    /**
     * Appends String.valueOf of each argument, so null shows as null and booleans as true or
     * false; for example, sendOrderInfo("a", "b", 3) records sendOrderInfo:a,b,3, and a call with
     * no arguments records just its name.
     */
    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? ":" : ",").append(args[i]);
        }
        calls.add(call.toString());
    }

    @SuppressWarnings("unchecked")
    private static <T> T answer(T defaultValue, String name, Object... args) {
        record(name, args);
        Object answer = answers.get(name);
        if (answer instanceof Answer) {
            return (T) ((Answer) answer).answer(args);
        }
        // A registered plain value is returned on every call; with none registered, the caller's
        // default is returned: 0, 0f, false or null.
        return answer != null ? (T) answer : defaultValue;
    }

    /**
     * Methods without a result only record; methods with one go through answer with their type's
     * default.
     */
    @Implementation protected static void addRemoveAds(int a0) { record("addRemoveAds", a0); }
    @Implementation protected static void H5Login() { record("H5Login"); }
    @Implementation protected static void subscribePayCallback(String a0, String a1, String a2) { record("subscribePayCallback", a0, a1, a2); }
    @Implementation protected static void sendSubscribeState(int a0, String a1) { record("sendSubscribeState", a0, a1); }
    @Implementation protected static void getSubscribeInfoCallback(String a0) { record("getSubscribeInfoCallback", a0); }
    @Implementation protected static void sendOrderInfo(String a0, String a1, int a2) { record("sendOrderInfo", a0, a1, a2); }
    @Implementation protected static void sendConsumeInfo(String a0, String a1) { record("sendConsumeInfo", a0, a1); }
    @Implementation protected static void payCallback(int a0) { record("payCallback", a0); }
    @Implementation protected static void addOfferWallReward(int a0) { record("addOfferWallReward", a0); }
    @Implementation protected static void notifyTokenChanged(int a0, String a1) { record("notifyTokenChanged", a0, a1); }
    @Implementation protected static void reportLoginBtnPV() { record("reportLoginBtnPV"); }
    @Implementation protected static void gameRequestCallback(int a0, int a1) { record("gameRequestCallback", a0, a1); }
    @Implementation protected static String getSongName() { return answer(null, "getSongName"); }
    @Implementation protected static void doPostFeedbackInfo(String a0) { record("doPostFeedbackInfo", a0); }
    /**
     * Int results default to 0 unless an Integer is registered under the method name.
     */
    @Implementation protected static int getDiamond(boolean a0) { return answer(0, "getDiamond", a0); }
    @Implementation protected static int getCurCoin(boolean a0) { return answer(0, "getCurCoin", a0); }
    @Implementation protected static int getCurHP(boolean a0) { return answer(0, "getCurHP", a0); }
    @Implementation protected static void addDiamonds(int a0, int a1) { record("addDiamonds", a0, a1); }
    @Implementation protected static void addGolds(int a0) { record("addGolds", a0); }
    @Implementation protected static void addEnergys(int a0) { record("addEnergys", a0); }
    @Implementation protected static void addComMusic(int a0) { record("addComMusic", a0); }
    @Implementation protected static void addIPMusic(int a0) { record("addIPMusic", a0); }
    @Implementation protected static void addRelives(int a0) { record("addRelives", a0); }
    /**
     * Boolean results default to false; a registered Boolean overrides that for every argument,
     * while an Answer can look at the argument.
     */
    @Implementation protected static boolean canShowMsgById(final String a0) { return answer(false, "canShowMsgById", a0); }
    @Implementation protected static void setAdCooldown() { record("setAdCooldown"); }
    /**
     * This payCallback overload records under the same name, so the two are told apart only by
     * argument count: payCallback:1 against payCallback:1,2.
     */
    @Implementation protected static void payCallback(int a0, int a1) { record("payCallback", a0, a1); }
    /**
     * Recorded as shareCallback:5,1 when GameResultsTest sends a share result of 5 and 1.
     */
    @Implementation protected static void shareCallback(int a0, final int a1) { record("shareCallback", a0, a1); }
    /**
     * The network type number is recorded as it is, so NetworkChangeTest compares it with
     * NETWORK_TYPE_WIFI.
     */
    @Implementation protected static void notifyNetWorkChange(int a0) { record("notifyNetWorkChange", a0); }
    @Implementation protected static void onUploadDebugInfoRes(int a0) { record("onUploadDebugInfoRes", a0); }
    /**
     * GetFlightBoolValue and getFlightValueBool have different names and so get separate answers.
     */
    @Implementation protected static boolean GetFlightBoolValue(String a0, String a1, String a2, boolean a3) { return answer(false, "GetFlightBoolValue", a0, a1, a2, a3); }
    @Implementation protected static String getFlightValueString(String a0, String a1, String a2, String a3) { return answer(null, "getFlightValueString", a0, a1, a2, a3); }
    @Implementation protected static boolean getFlightValueBool(String a0, String a1, String a2, boolean a3) { return answer(false, "getFlightValueBool", a0, a1, a2, a3); }
    /**
     * All four arguments are recorded, the default among them, but the shadow's own default of 0
     * is returned, not a3.
     */
    @Implementation protected static int getFlightValueInt(String a0, String a1, String a2, int a3) { return answer(0, "getFlightValueInt", a0, a1, a2, a3); }
    @Implementation protected static String getFlightTableData(String a0) { return answer(null, "getFlightTableData", a0); }
    @Implementation protected static void reportTabshowOfShare(int a0, int a1, int a2) { record("reportTabshowOfShare", a0, a1, a2); }
    @Implementation protected static void reportWhitetile2Class(int a0, int a1, int a2, int a3) { record("reportWhitetile2Class", a0, a1, a2, a3); }
    @Implementation protected static boolean getIsIapVerificationEnable(String a0) { return answer(false, "getIsIapVerificationEnable", a0); }
    @Implementation protected static boolean getIsIapLogToAnalytics(boolean a0) { return answer(false, "getIsIapLogToAnalytics", a0); }
    @Implementation protected static boolean getIsIapServerVerify(boolean a0) { return answer(false, "getIsIapServerVerify", a0); }
    @Implementation protected static String getPhoenixAttributesJsonString() { return answer(null, "getPhoenixAttributesJsonString"); }
    @Implementation protected static void sendEmailCallback(int a0) { record("sendEmailCallback", a0); }
    /**
     * Recorded when the work of NativeUtil.onBackKeyClicked runs on the GL thread in NativeUiTest.
     */
    @Implementation protected static void backKeyClicked() { record("backKeyClicked"); }
    @Implementation protected static void pushTabNotify(int a0) { record("pushTabNotify", a0); }
    @Implementation protected static void pushDialogNotify(int a0) { record("pushDialogNotify", a0); }
    @Implementation protected static boolean pushGotoBattleNotify(int a0) { return answer(false, "pushGotoBattleNotify", a0); }
    /**
     * The three- and four-argument overloads both record pushUnlockMusicNotify; only the argument
     * count and the trailing boolean tell them apart.
     */
    @Implementation protected static void pushUnlockMusicNotify(int a0, int a1, int a2) { record("pushUnlockMusicNotify", a0, a1, a2); }
    /**
     * A song-12 unlock records pushUnlockMusicNotify:12,5,1,false.
     */
    @Implementation protected static void pushUnlockMusicNotify(int a0, int a1, int a2, boolean a3) { record("pushUnlockMusicNotify", a0, a1, a2, a3); }
    @Implementation protected static void onAdsLoaded() { record("onAdsLoaded"); }
    @Implementation protected static String getLoggingSource() { return answer(null, "getLoggingSource"); }
    @Implementation protected static void onDownloadLEAssetSuccess(String a0) { record("onDownloadLEAssetSuccess", a0); }
    @Implementation protected static void onTransactionFailed(String a0) { record("onTransactionFailed", a0); }
    @Implementation protected static void onTransactionEnded() { record("onTransactionEnded"); }
    @Implementation protected static void onTransactionCompleted(String a0) { record("onTransactionCompleted", a0); }
    @Implementation protected static void onRestoreEmpty() { record("onRestoreEmpty"); }
    @Implementation protected static void onTransactionRestored(String a0) { record("onTransactionRestored", a0); }
    @Implementation protected static void onRestoreAllFailed(int a0) { record("onRestoreAllFailed", a0); }
    /**
     * The whole response text goes into the record, for example onRedeemcreditResponse:120, or -1
     * in the 503 case.
     */
    @Implementation protected static void onRedeemcreditResponse(String a0) { record("onRedeemcreditResponse", a0); }
    @Implementation protected static void notifyWiredHeadState(boolean a0) { record("notifyWiredHeadState", a0); }
    @Implementation protected static void setFreeTrialStatus(boolean a0) { record("setFreeTrialStatus", a0); }
    /**
     * FeedbackTest registers an Answer here that wraps the key in angle brackets.
     */
    @Implementation protected static String getLanguageTextByKey(String a0) { return answer(null, "getLanguageTextByKey", a0); }
    @Implementation protected static void setFreeTrialStartTime(String a0) { record("setFreeTrialStartTime", a0); }
    @Implementation protected static boolean getFreeTrialStatus() { return answer(false, "getFreeTrialStatus"); }
    @Implementation protected static void setGPSubscriptionPaymentState(int a0) { record("setGPSubscriptionPaymentState", a0); }
    @Implementation protected static int getGPSubscriptionPaymentState() { return answer(0, "getGPSubscriptionPaymentState"); }
    @Implementation protected static void getPriceCallback(String a0) { record("getPriceCallback", a0); }
    @Implementation protected static void onGetAllIapDetails(String a0) { record("onGetAllIapDetails", a0); }
    @Implementation protected static void reportMessagePush(String a0, String a1, int a2) { record("reportMessagePush", a0, a1, a2); }
    @Implementation protected static int getChallengeLevel() { return answer(0, "getChallengeLevel"); }
    @Implementation protected static int getChallengeStatus() { return answer(0, "getChallengeStatus"); }
    @Implementation protected static String getFaceBookId() { return answer(null, "getFaceBookId"); }
    @Implementation protected static String getHallLevel() { return answer(null, "getHallLevel"); }
    @Implementation protected static String getIAPLoggingInfo() { return answer(null, "getIAPLoggingInfo"); }
    @Implementation protected static String getNetUUid() { return answer(null, "getNetUUid"); }
    @Implementation protected static String getPlayerInfo() { return answer(null, "getPlayerInfo"); }
    /**
     * 0f makes T Float, so a registered answer must be a Float too or the float return fails.
     */
    @Implementation protected static float getRankPercent() { return answer(0f, "getRankPercent"); }
    @Implementation protected static int getRanking() { return answer(0, "getRanking"); }
    @Implementation protected static String getScore() { return answer(null, "getScore"); }
    @Implementation protected static int getScoreLevel() { return answer(0, "getScoreLevel"); }
    @Implementation protected static int getTodayPlayTimes(int a0) { return answer(0, "getTodayPlayTimes", a0); }
    @Implementation protected static String getVIPRenewCount() { return answer(null, "getVIPRenewCount"); }
    @Implementation protected static boolean isLoginGameCenter() { return answer(false, "isLoginGameCenter"); }
    /**
     * The id asked about is recorded; per-song answers need an Answer, since a plain value serves
     * every id.
     */
    @Implementation protected static boolean isUnlockMusicByMid(int a0) { return answer(false, "isUnlockMusicByMid", a0); }
    @Implementation protected static void onAdsSDKInitialized() { record("onAdsSDKInitialized"); }
    @Implementation protected static void onDebugConsume(String a0) { record("onDebugConsume", a0); }
    @Implementation protected static void onEditTextDone(String a0) { record("onEditTextDone", a0); }
    @Implementation protected static void onEditTextUpdate(String a0) { record("onEditTextUpdate", a0); }
    @Implementation protected static void onEditTextUpdateDone() { record("onEditTextUpdateDone"); }
    @Implementation protected static void onInterstitialOver() { record("onInterstitialOver"); }
    @Implementation protected static void onShareH5ViewClosed() { record("onShareH5ViewClosed"); }
    @Implementation protected static void onVideoOver(boolean a0) { record("onVideoOver", a0); }
    @Implementation protected static void playSoundEffect(String a0, String a1) { record("playSoundEffect", a0, a1); }
    @Implementation protected static void setVIPRenewCount(String a0) { record("setVIPRenewCount", a0); }
    /**
     * A result with no arguments is still recorded, as the bare name touchGhost.
     */
    @Implementation protected static boolean touchGhost() { return answer(false, "touchGhost"); }
}
