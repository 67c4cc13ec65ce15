/*
 * Builds the text and image payloads for each in-game share scene and passes them to the
 * platform's system share sheet. Most public share methods first check the network. When it is
 * down, they show a toast, report RESULT_FAIL to the native side and stop. Otherwise they read
 * localized strings through NativeUtil, store the song and score in ShareCommons statics, fill a
 * ShareContent and call shareToSystem. shareToSystem clears the activity-result listener list and
 * registers the new DefaultPlatform. The host activity forwards its results to the singleton's
 * onActivityResult, which fans them out to the registered listeners.
 */
package com.ixvotec.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvotec.share.item.DefaultPlatform;
import com.ixvotec.share.item.SharePlatform;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.CMLog;
import com.ixvotec.util.Commons;
import com.ixvotec.util.Helper;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implements IActivityResult so that the host can forward one result here; onActivityResult then
 * passes it on to every listener in mActivityResultList.
 */
public class ShareHelper implements IActivityResult {
    private IShareListener mShareListenerForActivity;
    /**
     * Listeners that receive forwarded activity results, in registration order.
     * registerActivityResult never adds an entry equal to one already present, and each system
     * share clears the list before adding its new platform.
     */
    private ArrayList<IActivityResult> mActivityResultList = new ArrayList<IActivityResult>();//actiitvyResult结果回调监听列表
    /**
     * Starts at 0 and changes only through setCallOnActivityResultTime, so 0 means no time has
     * been recorded yet.
     */
    private long mCallOnActivityResultTime = 0;// 用于判断client的onActivityResult是否调用了
    private long mLastClickPreSalesShare = 0;
    /**
     * Locale.US keeps the digits ASCII whatever the device language is; the pattern gives a
     * zero-padded year-month-day string.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * 单例持有者
     */
    public static final class InstanceHolder {
        /**
         * The JVM initializes the holder class once, on the first getInstance call, so the
         * instance is built lazily and exactly once.
         */
        public static final ShareHelper INSTANCE = new ShareHelper();
    }

    /**
     * Callback type whose instance setOnShareListener stores in mShareListenerForActivity.
     */
    public interface IShareListener {
        /**
         * 分享回调
         *
         * @param response
         */
        void onShare(ShareContent response);
    }

    /**
     * 是否支持wechat
     */
    public boolean isSupportWechat() {
        // Result is true only if the class loads, has a public no-argument getInstance, and the
        // reflective call completes. Any of the four caught reflective failures leaves false.
        // Other exceptions are not caught and propagate to the caller.
        boolean bRet = false;
        try {
            Class cls = Class.forName("com.ixvotec.tiles2_cn.wxapi.WechatHelper");
            Method method = cls.getMethod("getInstance");
            // The Class object passed as receiver is ignored when getInstance is static; the call
            // only checks that the method runs.
            method.invoke(cls);
            bRet = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    private boolean shareItem(Activity activity, SharePlatform platform, ShareContent content) {
        if (checkAppInstall(activity, platform.getDestAppPkgName())) {
            destory();
            platform.shareContent(content);
            registerActivityResult(platform);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears every earlier listener first, so the next forwarded result reaches only this new
     * platform and any listener registered after it.
     */
    public void shareToSystem(Activity activity, ShareContent content) {
        destory();
        DefaultPlatform defaultPlatform = new DefaultPlatform(activity);
        defaultPlatform.shareContent(content);
        CMLog.debug("MMM", "ShareHelper shareToSystem ");
        // Registration comes after shareContent, and the result arrives later through
        // onActivityResult.
        registerActivityResult(defaultPlatform);
    }

    private boolean checkNetWork(Activity activity) {
        final boolean isNetWork = isNetWorkValid();
        if (!isNetWork) {
            showToast(activity, NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
        }
        return isNetWork;
    }

    /**
     * 检查是否有网络，和检查app是否安装
     */
    private boolean checkAppInstall(Activity activity, String pkgName) {
        final boolean isNetWork = isNetWorkValid();
        if (!isNetWork) {
            showToast(activity, NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            return false;
        }
        if (!isInstalled(pkgName)) {
            showToast(activity, NativeUtil.getLanguageTextByKey("app_not_found"));
            return false;
        }
        return true;
    }

    /**
     * Always returns the single holder instance, so all callers share one listener list and one
     * recorded time.
     */
    public static ShareHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An empty list skips the loop. With listeners [A, B], both are called with the same
        // requestCode, resultCode and data, A first.
        if (mActivityResultList != null && mActivityResultList.size() != 0) {
            CMLog.debug("MMM", "ShareHelper onActivityResult size=" + mActivityResultList.size());
            // A copy, since a listener may unregister itself while it is called.
            for (IActivityResult iActivityResult : new ArrayList<IActivityResult>(mActivityResultList)) {
                CMLog.debug("MMM", "ShareHelper onActivityResult " + iActivityResult);
                iActivityResult.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 检查应用是否安装
     */
    public boolean isInstalled(String strAppPkgName) {
        // A null or empty package name returns false without asking the PackageManager.
        if (TextUtils.isEmpty(strAppPkgName)) {
            return false;
        }
        boolean isInstalled = false;
        try {
            // getPackageInfo throws when the package is absent. The catch turns that, or any other
            // failure, into false. GameApp.mContext must already be set.
            GameApp.mContext.getPackageManager().getPackageInfo(strAppPkgName, PackageManager.GET_GIDS);
            isInstalled = true;
        } catch (Exception ex) {
        }
        return isInstalled;
    }

    /**
     * 注册actity结果回调
     *
     * @param iActivityResult
     */
    public void registerActivityResult(IActivityResult iActivityResult) {
        CMLog.debug("MMM", "ShareHelper registerActivityResult abc " + iActivityResult);
        // Fast path for an empty list: the listener is added without the duplicate scan.
        if (mActivityResultList.size() == 0) {
            mActivityResultList.add(iActivityResult);
            CMLog.debug("MMM", "ShareHelper registerActivityResult add " + iActivityResult);
            CMLog.debug("MMM", "ShareHelper after registerActivityResult size="
                    + mActivityResultList.size());
            return;
        }
        boolean isExist = false;
        // Duplicates are found with equals, not identity. With list [A], registering A again
        // leaves the size at 1, while registering B gives [A, B].
        for (IActivityResult activityResult : mActivityResultList) {
            if (activityResult.equals(iActivityResult)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            CMLog.debug("MMM", "ShareHelper registerActivityResult add " + iActivityResult);
            mActivityResultList.add(iActivityResult);
        } else {
            CMLog.debug("MMM", "ShareHelper registerActivityResult exist,not add" + iActivityResult);
        }
        CMLog.debug("MMM", "ShareHelper after registerActivityResult size="
                + mActivityResultList.size());
    }

    /**
     * 反注册actity结果回调
     *
     * @param iActivityResult
     */
    public void unRegisterActivityResult(IActivityResult iActivityResult) {
        // Nothing to remove from an empty list, so the method returns before logging.
        if (mActivityResultList.size() == 0) {
            return;
        }
        CMLog.debug("MMM", "ShareHelper unRegisterActivityResult " + iActivityResult);
        CMLog.debug("MMM", "ShareHelper before unRegisterActivityResult size="
                + mActivityResultList.size());
        // Only the first equal entry is removed. Since registerActivityResult never adds an equal
        // duplicate, this removes the listener entirely. If no entry matches, index stays -1 and
        // the list is unchanged.
        int index = -1;
        for (int i = 0; i < mActivityResultList.size(); i++) {
            if (mActivityResultList.get(i).equals(iActivityResult)) {
                CMLog.debug("MMM", "ShareHelper unRegisterActivityResult remove"
                        + iActivityResult);
                index = i;
                break;
            }
        }
        if (index >= 0) {
            mActivityResultList.remove(index);
        }
        CMLog.debug("MMM", "ShareHelper after unRegisterActivityResult size="
                + mActivityResultList.size());
    }

    /**
     * 反注册全部actity结果回调
     */
    public void destory() {
        // Removes every listener, including ones registered from outside this class.
        mActivityResultList.clear();
        CMLog.debug("MMM", "ShareHelper mActivityResultList destory ");
    }

    /**
     * 在主线程显示toast
     */
    private void showToast(Activity activity, final String strToast) {
        // Posts the toast to the UI thread so that callers on other threads can use it. The toast
        // uses the application context rather than the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GameApp.mContext, strToast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean isNetWorkValid() {
        // Delegates to NetUtil with the application context, so GameApp.mContext must be set.
        return NetUtil.isNetworkAvailable(GameApp.mContext);
    }

    /**
     * 分享体力到社交平台
     */
    public void energyShare(int shareType) {
        // Takes the current Cocos2dx context as the activity. sharePlatform acts only on
        // TYPE_SYSTEM_SHARE, so any other shareType builds the content but shares nothing.
        Activity context = (Activity) Cocos2dxActivity.getContext();
        String content = NativeUtil.getLanguageTextByKey("share_how_fast");
        ShareContent shareContent = new ShareContent();
        shareContent.setShareTypeAndScene(shareType, ShareCommons.SCENE_INVITE_FRIENDS_FOR_ENERGY);
        shareContent.setDesc(content);
        sharePlatform(context, shareContent);
    }

    /**
     * 社交分享(排行榜截屏分享)
     *
     * @param songName 歌名
     * @param imgPath  截屏路径
     */
    public void socialShare(String score, String songName, String imgPath, int shareType) {
        // When offline, returns before ShareCommons.sSongName and sScore are touched, and reports
        // RESULT_FAIL for the caller's shareType to the native side.
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(shareType, ShareCommons.RESULT_FAIL);
            return;
        }
        ShareCommons.sSongName = songName;
        ShareCommons.sScore = score;

        String content = null;
        // The text depends on ShareCommons.sShareContentType and sResultShareScene, which must be
        // set before this call.
        if (ShareCommons.SHARE_CONTENT_TYPE_PICTURE == ShareCommons.sShareContentType) {
            switch (ShareCommons.sResultShareScene) {
                case ShareCommons.RESULT_SHARE_SCENE_NORMAL_MUSIC:
                    int level = Helper.getScoreLevel();
                    String strLevel = "";
                    // Levels 1–3 are shown as stars. Higher levels become crowns counted from 1,
                    // so level 5 gives "2 " followed by the crown text, and level 2 gives "2 "
                    // followed by the star text.
                    if (level <= 3) {// 要显示的是星还是皇冠
                        strLevel = NativeUtil.getLanguageTextByKey("shareshow_text1_star");
                        content = NativeUtil.getLanguageTextByKey("shareshow_text1_main");
                    } else {// 显示皇冠
                        level = level - 3;
                        strLevel = NativeUtil.getLanguageTextByKey("shareshow_text1_crown");
                        content = NativeUtil.getLanguageTextByKey("shareshow_text1_main");
                    }
                    // 先格式化得分项
                    content = String.format(content, songName, level + " " + strLevel);
                    break;
                case ShareCommons.RESULT_SHARE_SCENE_HALL_NORMAL:// 加入分享超过50%文案
                    // 判断当前大厅等级返回数值
                    int hallLevel = 0;
                    try {
                        // An unparsable hall level leaves 0, which falls through to the normal
                        // branch below.
                        hallLevel = Integer.parseInt(NativeUtil.getHallLevel());
                    } catch (NumberFormatException e) {
                    }

                    // At hall level 16 the score string is read as a world level. "1" selects
                    // jd_world_tile1; "3", or an unparsable value (which becomes 0), selects
                    // jd_world_tile2.
                    if (16 == hallLevel) {
                        int mWorldLevel = 0;
                        try {
                            mWorldLevel = Integer.parseInt(ShareCommons.sScore);
                        } catch (NumberFormatException e) {
                        }
                        String strWorldLevel = "";
                        if (mWorldLevel == 1) {
                            strWorldLevel = NativeUtil.getLanguageTextByKey("jd_world_tile1");
                        } else {
                            strWorldLevel = NativeUtil.getLanguageTextByKey("jd_world_tile2");
                        }
                        // 先替换后格式化
                        content = NativeUtil.getLanguageTextByKey("shareshow_jd_main");
                        content = String.format(content, score, strWorldLevel);
                    } else {// 普通情况下显示
                        // The float is joined to "%" by string concatenation, so 62.5f gives
                        // "62.5%" and 50f gives "50.0%". Below 50 the raw score text is used
                        // instead.
                        if (50f <= ShareCommons.sRankPercent) {
                            content = NativeUtil.getLanguageTextByKey("shareshow_text2_main");
                            content = String.format(content, ShareCommons.sRankPercent + "%");
                        } else {
                            // 普通情况下显示
                            content = NativeUtil.getLanguageTextByKey("shareshow_text3_main");
                            content = String.format(content, score);
                        }
                    }
                    break;
                case ShareCommons.RESULT_SHARE_SCENE_HALL_MASTER:
                    int rank = NativeUtil.getRanking();// 得到当前节奏大师排名
                    if (rank > 0) {// 有排名
                        content = NativeUtil.getLanguageTextByKey("master_sharerank");
                        // The rank is passed as an int argument, so the localized string must take
                        // an integer there.
                        content = String.format(content, rank);
                    } else {// 无排名，进行普通分享
                        content = NativeUtil.getLanguageTextByKey("master_sharespeed");
                        content = String.format(content, score);
                    }
                    break;
                case ShareCommons.RESULT_SHARE_SCENE_CHRISTMAS_COPY:
                    // Status 1 selects the success text, and any other value selects the failure
                    // text. Both are formatted with the current challenge level.
                    if (1 == NativeUtil.getChallengeStatus()) {
                        content = NativeUtil.getLanguageTextByKey("share_xmas_map");
                        content = String.format(content, NativeUtil.getChallengeLevel());
                    } else {
                        content = NativeUtil.getLanguageTextByKey("share_xmas_map_fail");
                        content = String.format(content, NativeUtil.getChallengeLevel());
                    }
                    break;
                // Both task scenes share the same texts.
                case ShareCommons.RESULT_SHARE_SCENE_COPY_SINGLE_TASK:
                case ShareCommons.RESULT_SHARE_SCENE_COPY_ACCUMULATIVE_TASK:
                    if (1 == NativeUtil.getChallengeStatus()) {
                        content = NativeUtil.getLanguageTextByKey("share_newyear_map");
                        content = String.format(content, NativeUtil.getChallengeLevel());
                    } else {
                        content = NativeUtil.getLanguageTextByKey("share_newyear_map_fail");
                        content = String.format(content, NativeUtil.getChallengeLevel());
                    }
                    break;
                // An unmatched scene leaves content null, and the ShareContent is built with a
                // null description.
                default:
                    break;
            }
        } else if (ShareCommons.sShareContentType == ShareCommons.SHARE_CONTENT_TYPE_H5) {
            content = NativeUtil.getLanguageTextByKey("share_msg");
            content = String.format(content, songName);
        }
        Commons.runCommand("chmod 777 " + imgPath);

        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(imgPath);
        // The scene comes from the result page state in ShareCommons, not from a parameter.
        int scene = ShareCommons.getSceneTypeOfResultPage();
        shareContent.setScene(scene);

        // Both content types take the same system share path. For any other type nothing is
        // shared, and no callback to native is made here.
        if (ShareCommons.SHARE_CONTENT_TYPE_PICTURE == ShareCommons.sShareContentType) {// 分享至系统
            shareToSystem((Activity) Cocos2dxActivity.getContext(), shareContent);
        } else if (ShareCommons.sShareContentType == ShareCommons.SHARE_CONTENT_TYPE_H5) {
            shareToSystem((Activity) Cocos2dxActivity.getContext(), shareContent);
        }
    }

    /**
     * 一周焦点分享
     *
     * @param score     成绩
     * @param songName  音乐
     * @param imgPath   截屏路径
     * @param shareType 分享类型
     */
    public void anniversaryShare(String score, String songName, String imgPath, int shareType) {
        // Always uses the share_msg text formatted with the song name, whatever the current
        // content type is.
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(shareType, ShareCommons.RESULT_FAIL);
            return;
        }
        ShareCommons.sSongName = songName;
        ShareCommons.sScore = score;
        String content = null;
        content = NativeUtil.getLanguageTextByKey("share_msg");
        content = String.format(content, songName);
        Commons.runCommand("chmod 777 " + imgPath);

        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(imgPath);
        int scene = ShareCommons.getSceneTypeOfResultPage();
        shareContent.setScene(scene);
        shareToSystem((Activity) Cocos2dxActivity.getContext(), shareContent);
    }

    /**
     * 收集墙分享
     */
    public void collectionWallShare() {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            // The failure callback uses the fixed type 2 rather than a caller-supplied type.
            NativeUtil.shareCallbackOnGLThread(2, ShareCommons.RESULT_FAIL);
            return;
        }
        String content = null;
        // Shares text only; no image path or scene is set.
        content = NativeUtil.getLanguageTextByKey("Share_collection_txt");
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareToSystem((Activity) Cocos2dxActivity.getContext(), shareContent);
    }

    /**
     * 情人节特殊分享
     *
     * @param shareType 分享类型
     * @param imgPath   截屏图片的绝对路径
     */
    public void loveShare(String imgPath, int shareType, String names) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(shareType, ShareCommons.RESULT_FAIL);
            return;
        }
        // Song and score are read from the native side, not from the parameters.
        ShareCommons.sSongName = NativeUtil.getSongName();
        ShareCommons.sScore = NativeUtil.getScore();
        Commons.runCommand("chmod 777 " + imgPath);

        String content = null;
        // A null or empty names string selects the generic text.
        if (!TextUtils.isEmpty(names)) {
            // 有情人节名字返回则显示这个文案
            content = NativeUtil.getLanguageTextByKey("share_valentine_fb_name");
            content = String.format(content, names);
        } else {
            content = NativeUtil.getLanguageTextByKey("share_valentine_fb");
            // Formatting with no arguments still processes escapes, so "%%" in the string becomes
            // "%".
            content = String.format(content);
        }

        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(imgPath);
        int scene = ShareCommons.getSceneTypeOfResultPage();
        shareContent.setScene(scene);
        shareToSystem((Activity) Cocos2dxActivity.getContext(), shareContent);
    }

    /**
     * 自编辑歌曲大图或长图分享
     *
     * @param strSongName 歌名
     * @param filePath    截图
     */
    public void songMixShare(Activity activity, String strSongName, String strScore, String filePath, int type) {
        // Uses the activity passed in rather than the Cocos2dx context.
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(type, ShareCommons.RESULT_FAIL);
            return;
        }
        // Only the song name is stored; ShareCommons.sScore keeps its previous value.
        ShareCommons.sSongName = strSongName;
        Commons.runCommand("chmod 777 " + filePath);

        String content = null;
        content = NativeUtil.getLanguageTextByKey("favorites_diy_share_txt2");
        int sceneId = ShareCommons.getSceneTypeOfResultPage();

        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(filePath);
        shareContent.setScene(sceneId);
        shareToSystem(activity, shareContent);
    }

    /**
     * 排行榜等优化新增的分享
     *
     * @param sceneType
     * @param filePath
     */
    public void rankingShare(int sceneType, String filePath) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, ShareCommons.RESULT_FAIL);
            return;
        }
        Commons.runCommand("chmod 777 " + filePath);
        ShareContent shareContent = new ShareContent();
        // Shares the image with a null description and no scene set.
        shareContent.setDesc(null);
        shareContent.setImgPath(filePath);
        shareToSystem((Activity) Cocos2dxActivity.getContext(), shareContent);
    }

    /**
     * 强制关注页面分享
     *
     * @param sceneType
     * @param imgPath   截屏图片的绝对路径
     */
    public void subscriptionShare(int sceneType, String imgPath) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, ShareCommons.RESULT_FAIL);
            return;
        }
        Commons.runCommand("chmod 777 " + imgPath);
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(" ");
        shareContent.setImgPath(imgPath);
        shareToSystem((Activity) Cocos2dxActivity.getContext(), shareContent);
    }

    /**
     * 万圣节截屏分享
     *
     * @param sceneType
     * @param strImgPath
     * @param content
     */
    public void halloweenShare(int sceneType, String strImgPath, String content) {
        // The description is passed through exactly as the caller gives it, with no localized
        // text.
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, ShareCommons.RESULT_FAIL);
            return;
        }
        Commons.runCommand("chmod 777 " + strImgPath);
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(strImgPath);
        shareToSystem((Activity) Cocos2dxActivity.getContext(), shareContent);
    }

    /**
     * 分享界面优化图片分享
     *
     * @param sceneType
     * @param strImgPath
     */
    public void pictureShare(int sceneType, String strImgPath, String content) {
        // Same flow as halloweenShare: the caller supplies both the image and the text.
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, ShareCommons.RESULT_FAIL);
            return;
        }
        Commons.runCommand("chmod 777 " + strImgPath);
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(strImgPath);
        shareToSystem((Activity) Cocos2dxActivity.getContext(), shareContent);
    }

    /**
     * 圣诞拼图祝福分享
     *
     * @param sceneType
     * @param strImgPath
     */
    public void christmasCardShare(int sceneType, String strImgPath) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(2, ShareCommons.RESULT_FAIL);
            return;
        }
        Commons.runCommand("chmod 777 " + strImgPath);
        // The text is fixed from the share_xmas_puzzle key, and no scene is set on the content.
        String content = NativeUtil.getLanguageTextByKey("share_xmas_puzzle");
        ShareContent shareContent = new ShareContent();
        shareContent.setDesc(content);
        shareContent.setImgPath(strImgPath);
        shareToSystem((Activity) Cocos2dxActivity.getContext(), shareContent);
    }

    /**
     * 优化分享统一接口 只支持系统分享
     *
     * @param activity
     * @param shareContent
     */
    public void sharePlatform(Activity activity, ShareContent shareContent) {
        // Only TYPE_SYSTEM_SHARE is acted on; any other share type is silently ignored.
        if (shareContent.getShareType() == ShareCommons.TYPE_SYSTEM_SHARE) {
            shareToSystem(activity, shareContent);
        }
    }

    public void setOnShareListener(IShareListener listener) {
        mShareListenerForActivity = listener;
    }

    /**
     * 上传生效MessagePush的instanceid
     *
     * @param id_key
     * @param source
     * @param action
     */
    public void reportMessagePush(String id_key, String source, int action) {
        // Straight pass-through to the native reporter.
        NativeUtil.reportMessagePush(id_key, source, action);
    }

    /**
     * 上报whitetile2 class数据
     */
    public void reportWhitetile2Class(int source, int entrance_class,
                                      int class_id_type, int class_id) {
        // Straight pass-through to the native reporter, with the arguments in the same order.
        NativeUtil.reportWhitetile2Class(source, entrance_class, class_id_type,
                class_id);
    }

    /**
     * AB测试类型为0时需要提示
     */
    public boolean isHaveTipFirstShow() {
        // Returns true only when the AB test type is exactly 0.
        int test_type = Helper.getABTestType();
        return test_type == 0;
    }

    /**
     * 获取相应返回的时间(用于判断onActivityResult是否有返回)
     *
     * @return
     */
    public long getCallOnActivityResultTime() {
        // Returns the value last set by setCallOnActivityResultTime, or 0 if none was set.
        return mCallOnActivityResultTime;
    }

    /**
     * 设置执行onActivityResult的时间
     *
     * @param time
     */
    public void setCallOnActivityResultTime(long time) {
        mCallOnActivityResultTime = time;
    }

    public void webFBShare(int scene_id, String description, String content_title, String image_url, String target_url) {
    }

    public void preSalesShare() {
    }

    public static String getCurTimeFormatStr() {
        // Formats the current time with the shared year-month-day pattern in the device's default
        // time zone.
        Date curDate = new Date();
        return dateFormat.format(curDate);
    }
}
