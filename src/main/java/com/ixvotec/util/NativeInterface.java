/*
 * Declares the operations that the platform-side Java layer offers to the rest of the program:
 * billing and subscriptions, device and build details, login and social sharing, ads,
 * notifications, preferences, web pages, update checks and many settings flags. The interface
 * holds no state or logic; what each call does, and on which thread, is left to the implementing
 * class. Several calls come in pairs, where one takes a platform type and a matching callback
 * takes the same type plus a result.
 */
package com.ixvotec.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;

/**
 * No method here has a default body, so every implementing class must supply all of them, and
 * adding a member breaks each implementation until it does.
 */
public interface NativeInterface {

	public boolean getIsBillingManagerInit();
	public boolean showCountdownWidget();
	/**
	 * Language and area are passed as two separate strings, not as one combined locale tag.
	 */
	public void		setLanguage(final String language, final String area);
	public void initAdsAndSoOn();
	public void debugConsumeAll();
	public void initBillingClient();
	/**
	 * Takes the same product ID string as purchaseProduct, subscribeProduct and
	 * upgradeSubscriptionProduct.
	 */
	public boolean getIsProductOwned(String productID);
	public void purchaseProduct(String productID);
	public void	   subscribeProduct(String productID);
	public void	   upgradeSubscriptionProduct(String productId);
	public String getAppId();
	public String getpkName();
	public String getOrderId();
	public String getUniquePsuedoID();
	public String getGoogleAdId(); //GA ID
	public String getVersionName();
	public String getVersionCode();
	/**
	 * Returns an int, while getOSVersion returns a String.
	 */
	public int getSdkVer();
	public String getOSVersion();
	public String getCodeName();
	public String getUUID();
	public String getYYBInfo();
	public String readFile(String filePath);
	public String readPhoneCfgFromAsset();
	public void notifyPurchaseVerifyResult(int payId);
	public String getPhoneCfg();
	/**
	 * Takes a file path like readFile, but returns an int instead of the content.
	 */
	public int getPhoneCfgVer(String filePath);
	public String getCloudPhoneConfigVersion();
	public String getBrand();
	public String getProduct();
	public String getModel();
	public String getDevice();
	public String getBoard();
	public String getDisplay();
	public String getHardware();
	public String getManufacturer();
	public String getAndroidId();
	public String getCpuName();
	public String getID();
	public String getDeviceAdId();
	public String getGoogleIds();
	public String getLanguageCode();
	public String getCountryCode();
	public String getNetWork();
	public String getMcc();
	public String getMnc();
	public String getChannel();
	public String getChildChannel();
	public int getTimeZone();
	public int getPositionX();
	public int getPositionY();
	public int getScreenWidth();
	public int getScreenHeight();
	public boolean isNetworkAvailable();
	public String getFilesDir();
	public String getOpenFileList();
	public String getCDbgPath();
	/**
	 * The only member that takes a Context, and the only one that returns a File.
	 */
	public File getLogcat(Context context);
	/**
	 * Has no parameters; MemUtil.getTotalPssUsed needs a Context and returns kilobytes, so an
	 * implementation that uses it must hold its own Context.
	 */
	public int getTotalPssUsed();
	public String getPhoneModel();
	public String getSettingCardData();

	// 系统
	public int getPlatformType();
	public AssetManager getAssetManager();
	public int getPurchaseChannelType();
	public long getAppStartTime();
	public long getAppInitEndTime();
	public long getActiveResumeEndTime();
	/**
	 * The refresh and validity calls below are keyed by an int platform type, so one
	 * implementation can track several platforms separately.
	 */
	public void refreshTencentSlientToken(int platformType);
	public void refreshTencentNotSlientToken(int platformType);
	/**
	 * The platform type and the new token are delivered together as one call.
	 */
	public void	   notifyTokenChangedOnGLThread(final int nativePlatformType, final String token);
	public boolean getTencentSlientTokenVaild(int platformType);
	public boolean getTencentNotSlientTokenVaild(int platformType);
	public int getSelectTencentAccountPlatform();
	public void	   loginInReqFriendPermission();
	public	void	   loginOut(int platformType);
	/**
	 * Returns a boolean result, unlike loginIn and loginOut, which return nothing.
	 */
	public	boolean	   switchUser(boolean selectAccount);
	public		String	   getBannerData();
	public void	   setShareAddDiamond(boolean value);
	public void	   showFeedback(boolean isFromSetting);
	public void     showFirstLoginRewardTips(int delay);
	public		void	   showFeedbackH5();
	public		boolean	   isGPAvailable();
	public		boolean	   isHasGooglePlayServices();
	public		void	   loginIn(int platformType);
	public		void	   loginGameCenterSuccess(int nativePlatformType,boolean autoLogin);
	/**
	 * Carries the platform type, an int result code and the user ID string as a single callback.
	 */
	public	    void	   loginCallbackOnGLThread(int nativePlatformType,int result, String userID);
	public		void	   reqMeInfo(final int nativePlatformType);
	/**
	 * Unlike the other callbacks, this one also takes a flag for silent mode next to the result
	 * string.
	 */
	public		void		reqMeInfoCallbackOnGLThread(int nativePlatformType, String result, boolean isSlientMode);
	public		void	   reqMeFriends(final int nativePlatformType);
	public		void	   reqMeFriendsCallbackOnGLThread(int nativePlatformType, String result);
	public 		void 	   reqInviteAbleFriends(final int nativePlatformType);
	public 		void 	   reqInvitableFriendsCallbackOnGLThread(int nativePlatformType, String result);
	public 	void 	   inviteFriends(int nativePlatformType);
	public void	   inviteTencentFriends(int nativePlatformType);
	public void 	   socialShare(String id, String title, String content, int nativePlatformType);
	public void	   showInterstitial(String placement);
	public boolean    hasInterstitial();
	/**
	 * Takes a placement, a size, a source screen and an int callback ID, while hasRewardedVideo
	 * takes no arguments.
	 */
	public void 	   showRewardedVideo(String placement, int adSize, int sourceScreen, int callbackID);
	public boolean	   hasRewardedVideo();
	public void	   onAddOfferWallReward(final int reward);
	public boolean	   isHasSimCard();
	public void	   showEditTextDialog(int x, String title, String content, int maxLenth);
	public void	   showEditTextBottom(int textId, String title, int maxLen, boolean updateScene);
	public void	   selectImage();
	/**
	 * startWebView has four overloads that differ only in their parameters: a URL, a URL with a
	 * browser flag, a URL with a page type, or nothing. Callers choose among them by argument
	 * types.
	 */
	public void	   startWebView(final String url);
	public void	   startWebView(final String url, final boolean otherBrowser);
	public void	   startWebView(final String url,final int pageType);
	public void	   startWebView();
	public String getUserPictureById(String id);
	public void	   mailToSupport(final String subject);
	public void	   sendEmail(String address, String subject, String content);
	public void	   openMainPage(final String url);
	public String getToken(int id);
	public void toastTip(final String content);
	public void toastTipAtCenter(final String content, boolean isLong);
	public void showRecommendSuccessToast();
	public 	   boolean isLogin(int type);
	public	boolean	   hasAccelerometerSensor();
	/**
	 * The preference setters are typed as int, long and boolean; no matching getters are declared
	 * in this interface.
	 */
	public	void	   setSharedPreferenceInt(String key, int value);
	public	void	   setSharedPreferenceLong(String key, long value);
	public	void	   setSharedPreferenceBoolean(String key, boolean value);
	public  void	   openBrowser(String url);
	public  void	   openApp(String packageName);
	public  void	   downloadAPP(String url);
	public	boolean	   isReportService();
	public  void       recordInterstitialAd(int missionId, int result);
	public  void		redpacketShare(String title, String desc, String webpageUrl, String imageUrl, int window, int papeNum);
	public	void    	sendFBGameRequest(final int resLinkIndex, final String message);
	public boolean	isXiaomiActAvailable();
	public	void	loadCloudData();
	public  void   costDiamond(int count);
	public  void   onDiamondModify(final boolean isAdd, int count);
	public	boolean	   isLeaveH5();
	public void	   setLoginSelectAccount(boolean selectAccount);
	public boolean	   getLoginSelectAccount();
	public boolean	   isXiaoMi();
	public void	openXiaoMiActivity();
	public boolean	isAliBabaChannel();
	public boolean isMessengerInstalled();
	public boolean isFacebookInstalled();
	public boolean isTwitterInstalled();
	public void	gotoGooglePlay(String aid);
	public int	getLoginPlatform();
	public int 	getUserEnableMix();
	/**
	 * The setter returns an int as well as taking one.
	 */
	public int 	setUserEnableMix(int val);

	public	boolean	isHaveVirtualButton();
	public	void	launchShareActivity(int shareType);
	public 	void	launchSpringShareActivity(int shareType);
	public 	void 	launchSongMixShareActivity(String filePath, String songName);
	/**
	 * Returns a boolean, unlike the other share launchers around it, which return nothing.
	 */
	public 	boolean	ShareMusicTrack(String filePath, int shareType, int songId);
	public 	void 	pictureShare(int shareType, String title, String filePath);
	public 	void 	collectionWallClickShareBtn(int songId, String songName, String bannerDesc, String h5Desc);
	public 	void 	collectionWallShare();
	public 	void 	scanPlayerPhoneInfo();
	public 	void 	savePlayerPhoneInfo(String data);
	public 	void 	reportLevelChange(int level);
	public	boolean isFBUserHaveFriendsPermission();
	public  boolean isUIProcess();
	public  boolean isServiceProcess();
	public	void	setExitGameShow(boolean _show);
	public	void	reqPlayGamesUserInfo();
	public	void	playGamesOver();
	public int	getTencentUrlLoginPlatform();
	public   boolean isSupportMobilePay();
	public   void mobileLoginExit();
	public   void showMobileLoginDialog();
	public   void mobileLoginCallback(int code);
	public	void	resultPageClickShare();
	/**
	 * Overload of resultPageClickShare that adds a share type and a level ID.
	 */
	public	void	resultPageClickShare(int shareType, int leveId);
	public	void	getAllIapDetails();
	public	void	showWeekActivityGuide();
	public	boolean startGooglePlay(String pkgName);
	public	void 	startUnLockSongs(String songInfo);
	public	void	notifyUnLockSuccess(String musicId);
	public	void	sendUnLockSuccess(int musicId, int result);
	public	void 	startGetUnLockState(String unlockStr);
	public	void	logToJava( String message );
	public	boolean	isSupportWechatPublic();
	public	boolean	isSupportQQ();
	public	boolean	isSupportWexinShare();
	public	boolean	isSupportShare();
	public	boolean	isSupportShareScreenShot();
	public	boolean	isWeChatInstalled();
	public	boolean	isWeiboInstalled();
	public	boolean	isSupportWechatPay();
	public	boolean	isSupportThirdPartyPay();
	public	boolean	isPayOpen();
	/**
	 * These two have the same shapes as MusicUnlockHelper.getSongLockFlag and isSongUnlocked: an
	 * int song ID in, and an int flag or a boolean out.
	 */
	public	int 	getSongUnlockFlag(int songId);
	public	boolean isSongUnlocked(int songId);
	public	void    showAttentionWeChatPublicDialog();
	public int    getMessageCountWithRedDot();
	public String getCurrentMessageIcon();
	public void notifyCurrentMsgIconInvalid();
	public void setSmallVideoAttributes( float width, String sceneId , String sourceText, String activityImg);
	public boolean isCMBilling();
	/**
	 * canShowSettingSmallVideo, showSettingSmallVideo and hideSettingSmallVideo form a set, like
	 * the three result-screen calls. The show calls take a placement rectangle of x, y, width and
	 * height plus a scene type.
	 */
	public boolean canShowSettingSmallVideo(int unlockLevel, boolean isSmallScreen);
	public  boolean	showSettingSmallVideo(int placeX, int placeY, int placeWidth, int placeHeight, int sceneType);
	public boolean canShowResultSmallVideo(int unlockLevel, boolean isSmallScreen);
	public boolean	showResultSmallVideo(int placeX, int placeY, int placeWidth, int placeHeight, int sceneType);
	public void	hideResultSmallVideo();
	public void	hideSettingSmallVideo();
	public boolean isInstalled(String packageName);
	public	void	startMessageBox(int surveyId);
	public boolean	isInnerPushAppInstalled(String packageName);
	public	void	stGotoBattleNotifyMsg(int cmd, int time);
	/**
	 * Clears every local notification, whereas CancelLocalNotification removes only the one named
	 * by a tag string.
	 */
	public	void    CancelAllLocalNotification();
	public	void	ClearData();
	public	void	sendNotifyUpdate();
	public	void	setNotifyUpdateFlag();
	public void onDebugInfoUploadRes(int result);

	public int getTadId();
	public	void	CMBillingGameExit();
	public String	getStringByTid(String idxName);
	public void	gotoSpotify(String playlistUrl);
	public int getABTestType();
	public int getABCTestCode();
	public int getShareABTestType();
	public void onCLanguage();
	public void throwDebugException(String excep);
	public void ShowDebugger();
	public void uploadDebugInfo(String server, String uin, String extrasInfo);
	/**
	 * canAdShow and showAd take the same ad type, source screen and callback ID, with a wifi flag
	 * only on the check. The business-ad pair below has the same shape.
	 */
	public 	boolean	canAdShow(int adType, int sourceScreen, final int callbackID, final boolean useWifi);
	public 	void	showAd(final int adType, final int sourceScreen, final int callbackID);
	public 	boolean	canBusinessAdShow(int adType, int sourceScreen, final int callbackID, final boolean useWifi);
	public 	void	showBusinessAd(final int adType, final int sourceScreen, final int callbackID);
	public String UrlEncode(String url);
	public String UrlDecode(String url);
	public int			setDecodeSimpleTime(int simpleTime);
	public int			getDecodeSimpleTime();
	public	void showInsertScreen();
	/**
	 * Each typed getter takes an unlock state and a string, and its last parameter has the same
	 * type as its return value.
	 */
	public long getLongValue(int unLockState, String str, String des, long lon);
	public int getIntValue(int unLockState, String str, String des, int val);
	public boolean getBooleanValue(int unLockState, String str, String des, boolean bVal);
	public double getDoubleValue(int unLockState, String str, String des, double dVal);
	public String getStringValue(int unLockState, String str, String des, String sVal);
	public String getData(int unLockState, String str);
	/**
	 * Two doAction overloads take an int action with either one or three string parameters, and
	 * both return a String.
	 */
	public String doAction(int action, final String param);
	public String doAction(final int action, final String param1, final String param2, final String param3);
	public boolean isPlayingAd();
	public void reportVipUserState(int state);
	public void DownloadLEAsset(String url, String md5);
	public boolean isNotShowLoadingInPurchasing();
	public void enterLuckyWheel(String sourceStr);
	public void endLevel();
	public void startLevel();
	public void openRanking(int type, String stringType) ;
	public void rankingShare(int type, String stringType);
	public void energyShare(int num);
	public void subscriptionShare(int sourceScreen, String urls) ;
	public void subscriptionClickShare(int sourceScreen);
	public void restoreAllProduct();
	public void setTencentUrlLoginPlatform(int platform);
	/**
	 * Takes the same two arguments as getData but returns a String array.
	 */
	public String[] getDatas(int unLockState, String str);

    public void sendWebLoginstatus(String str);
    public	void	CancelLocalNotification(String notificationIdTag);
    public void GetCMPConsentInfo(boolean finalOnlyConfirmShowedDialog);
    public String getCloudConfigVersion();
    public boolean	canShowFamilyGamesRedDot();
    public void onActiveDataReported(boolean isStart);
    public void InitializeFireBase();

    public void LogTenjinCustomEvent(String jsonEvent);
    public void LogPhoenixCustomEvent(String eventName, String customParams);
	public void KaLogError(String key, String detail);
	public void InitializeApplovin();
	public int getAndroidIdLast();
	public void RequestAds();
    public boolean isNotVerifyStateInPurchasing();
	public void checkUpdate(boolean isInitiativeCheckUpdate);
	public void sendCheckUpdate(final boolean hasUpdate);
	public boolean hasUpgradeInfo();
	public void onClickUpdate();
	public void onHelpButtonPressed();
	public void onBackKeyClicked();
	public void restartApp();
	public void doRateUs();
	public void notifyWiredHeadStateToNative(boolean isPlugged);
	public void onGetSubscribeInfoCallback(String json);
	/**
	 * Takes three separate strings: product info, purchase and signature.
	 */
	public void onSubscribePayCallback(String productInfo, String purchase, String signature);
	public void onSendSubscribeState(final int state, String productId);
	public void onPayCallback(final int result);
	public void onSendOrderInfo(final String orderId, final String productId);
	public void onSendConsumeInfo(final String orderId, final String productId);
	public void onGetWeekRaceDiamond(String strDiamond);
	public int getSoundOutputSampleReate();

    public void exitBaidu();
    public boolean isBaidu();
    public void postFeedbackInfo(String feedback);
    public void halloweenShare(int platformType, String strTitle, String strContent);
    public void clickHalloweenShare(int type, int count);
    public void onGetPriceCallback(String price);
    public void LogFirebaseCustomEvent(String eventName, String paramJson);
	public boolean canShowOpenScreen(boolean isFirstOpen, int sceneId);
	public void showOpenScreen();
	public void closeOpenScreen();
	public void clickBanner(String configName);
	public boolean canShowBanner();
    public void checkRedeemCredits();
    public boolean getIsQuickLoad();
    public void preSalesShare();
    public String getResultCardData();
    public void clickResultCard(String configName);
    public void clickSettingCard(String configName);
    public boolean canShowResultCard();
    public boolean canShowInsertScreen();
    public boolean canShowSettingCard();
    public void notifyUIChange(int uiType);
    public boolean canShowSettingCardRedDot();
    public void setGameUserUUID(String account, String password);
	public boolean isMessageSDKEnable();
	public String GetDeviceTypeString();
	public boolean IsLowEndDevice();
	/**
	 * A getter and setter pair for a single boolean flag; where that flag is stored is up to the
	 * implementation.
	 */
	public boolean isFmodLibLoaded() ;
	public void setFmodLibLoaded(boolean loaded);
    public void reqPlayGamesUserInfoCallBackOnGLThread(String userInfo);
    public void sendEmailCallbackOnGLThread(int result);

	public void gameRequestCallbackOnGLThread(int nativePlatformType, int count);
	public void shareCallbackOnGLThread(int nativePlatformType, int result);
	public void notifyAttentionWechatPulicOnGLThread();
	public void receiveFriendInviteUserIdOnGLThread(String userId);
	public void wechatPublicRewardCallback();
	public boolean ShouldShowUMPPrivacyInSetting();
	public boolean IsCMPPopupRequiredToShow();
	public boolean IsConsentInfoUpdated();
	public void ShowCMPPopup(boolean forcetoshow);
	/**
	 * The parameter order differs between these two methods. SetLocalNotification takes the
	 * trigger hour first, while the repeating version takes it last, after a priority, so
	 * arguments must not be copied across.
	 */
	public void SetLocalNotification(int aTriggerHour, String aTriggerDate, String aBigContentTitle, String aContentText);
	public void SetUpRepeatingLocalNotification(String aTriggerDate, String aBigContentTitle, String aContentText, int aPriority, int aTriggerHour);
	public	boolean	canShowFamilyGamesCard();
	public	String	getFamilyGamesData();
	public	void	clickFamilyGameCard(String configName);
	public void onGameExit();
	public	boolean hadGetWechatPublicReward();
	/**
	 * Takes the same placement rectangle as the small-video show calls, plus an image URL and a
	 * click URL.
	 */
	public void showGifIcon(int placeX, int placeY, int placeWidth, int placeHeight, String imgUrl , String click_url);
    public void hideGifIcon();
    public void cancelToast();
    public String getWIFILocalIpAdress();
    public int getVirtualButton();

    public boolean	isMobileChannel();
	public void showGiftConvertDialog(); 

	/**
	 * Separate from isCMBilling; each returns its own boolean.
	 */
	public boolean isCMBillingActivity();

}
