/*
 * Holds the constants and shared mutable state used for sharing. These include link and image URLs
 * and the codes for content type, outcome, channel, scene and result-page share scene. Public
 * static fields describe the current result-page share, such as song, score, rank and event
 * status. Only two pieces of logic live here: a share UUID kept in a static field and created on
 * demand, and a mapping from the current result share scene to a broader scene code. Every field
 * is public and static, so any caller can read or overwrite it, and nothing here synchronizes
 * access.
 */
package com.ixvotec.share;

import android.text.TextUtils;

import java.util.UUID;

public class ShareCommons {

    /**
     * Fixed short links, one per share entry point; each constant's name pairs a screen with a
     * channel.
     */
    public static final String MAIN_PAGE_MESSENGER_SHARE_CHANNEL = "https://goo.gl/790EWX";
    public static final String RESULT_MESSENGER_SHARE_CHANNEL = "https://goo.gl/RDPQBZ";
    public static final String RESULT_TIMELINE_SHARE_CHANNEL = "https://goo.gl/UJBTXS";
    public static final String RESULT_TIMELINE_SHARE_A_CHANNEL = "https://goo.gl/gcgMtg";
    public static final String RESULT_TIMELINE_SHARE_B_CHANNEL = "https://goo.gl/FWpzY1";
    public static final String RESULT_SYSTEM_SHARE_CHANNEL = "https://goo.gl/Y1tEhl";
    public static final String RESULT_TWITTER_SHARE_CHANNEL = "https://goo.gl/b6QjZF";
    public static final String SETTING_SYSTEM_SHARE_CHANNEL = "https://goo.gl/7iBRcJ";
    public static final String SETTING_FB_APP_INVITE_CHANNEL = "https://goo.gl/tGEp2M";

    public static final String BASE_BACKUP_IP = "";
    // 基础图片
    public static final String RESULT_SHARE_PICTURE_H5_URL = "http://xxx/transfer.html";
    public static final String RESULT_SHARE_PICTURE_H5_URL_V2 = "http://xxx/transfer_v2";

    public static final String INVITE_PREVIEW_IMAGE_URL = "http://xxx/beta/tmp/006.jpg";
    public static final String PREVIEW_IMAGE_URL_CHRISTMAS_COPY_FINISH = "http://xxx/tiles2/images/banner_christmas/banner-2.png";
    public static final String PREVIEW_IMAGE_URL_CHRISTMAS_COPY_NOT_FINISH = "http://xxx/tiles2/images/banner_christmas/banner.png";
    public static final String PREVIEW_IMAGE_URL_A = "http://xxx/beta/tmp/001-1.png";
    public static final String RESULT_SHARE_H5_URL = "http://xxx/statics/share.html";

    public static final String HOSTNAME = "xxx";
    /**
     * Built from HOSTNAME at class initialisation, as are the five RESULT_SHARE_CONTENT_PICTURE
     * paths below, so editing HOSTNAME moves all six. The other URLs spell out their host
     * literally and would not follow.
     */
    public static final String SHARE_HOST_URL = "http://" + HOSTNAME + "/shares";

    public static final String MESSENGER_PREVIEW_IMAGE_URL = "http://xxx/beta/tmp/005.png";
    public static final String DEFUALT_BACKUP_IP = "203.0.113.10";
    public static final String RESULT_SHARE_CONTENT_PICTURE = "http://" + HOSTNAME + "/d";//游戏内结果页图片微信朋友圈分享
    public static final String RESULT_SHARE_CONTENT_PICTURE_FB = "http://" + HOSTNAME + "/bb";//游戏内结果页图片Facebook分享
    public static final String RESULT_SHARE_CONTENT_PICTURE_MS = "http://" + HOSTNAME + "/ms";//游戏内结果页图片Line分享
    public static final String RESULT_SHARE_CONTENT_PICTURE_TW = "http://" + HOSTNAME + "/tw";//游戏内结果页图片Twitter分享
    public static final String RESULT_SHARE_CONTENT_PICTURE_SY = "http://" + HOSTNAME + "/sy";//游戏内结果页图片系统分享

    public static final String PREVIEW_IMAGE_URL_RESULT_SHARE_DEFAULT = "http://xxx/beta/tmp/003-1.jpg";
    public static final String PREVIEW_IMAGE_URL_RESULT_SHARE_ONE_YEAR = "http://xxx/beta/tmp/one-year.png";
    public static final String PREVIEW_IMAGE_URL_RESULT_PICTURE_SHARE_CONTENT_DEFAULT = "http://xxx/beta/tmp/005.jpg";

    /**
     * Content-type codes run from 0 to 4. Because 0 is also the default of an unassigned static
     * int, an sShareContentType that was never set reads as the H5 type.
     */
    public static final int SHARE_CONTENT_TYPE_H5 = 0;                //h5
    public static final int SHARE_CONTENT_TYPE_PICTURE = 1;            //图片
    public static final int SHARE_CONTENT_INVITE = 2;                //好友邀请
    public static final int SHARE_CONTENT_TYPE_H5_PICTURE = 3;        //h5图片
    public static final int SHARE_CONTENT_TYPE_RED_PACKAGE = 4;        //红包专用分享页

    /**
     * Outcome codes; RESULT_FAIL is 0, the same value an int field holds before it is assigned.
     */
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCEL = 2;

    /**
     * Channel codes are declared out of numeric order (4 and 5 follow 10 and 11), and no constant
     * here takes 8, so compare them by name rather than by position.
     */
    public static final int TYPE_FB_INVITE = 1;//Facebook好友邀请
    public static final int TYPE_FB_TIMELINE = 2;//Facebook分享结果图
    public static final int TYPE_FB_MESSENGER = 3;//Facebook Messenger分享结果图
    public static final int TYPE_QQ = 10;//QQ分享
    public static final int TYPE_QQZONE = 11;//QQZone分享
    public static final int TYPE_TWITTER_SHARE = 4;//推特分享
    public static final int TYPE_SYSTEM_SHARE = 5;//系统分享
    public static final int TYPE_WECHAT = 6;
    public static final int TYPE_WECHAT_TIMELINE = 7;
    public static final int TYPE_FB_GAME_REQUEST = 9;//Facebook请求

    /**
     * 游戏内结果页分享场景
     */
    public static boolean sHaveUpdateAudio = true;
    public static boolean sHaveUpdateImg = false; // 服务器上的结果页图是不是已刷新过
    /**
     * Starts true, so before any upload has run the upload counts as finished, while
     * sHaveUpdateImg starts false.
     */
    public static boolean sUploadImgFinish = true;
    /**
     * Holds one of the RESULT_SHARE_SCENE_* codes and is read by getSceneTypeOfResultPage. Its
     * default of 0 matches none of them, so it falls through to SCENE_RESULT_PAGE.
     */
    public static int sResultShareScene;// 结果页分享场景
    /**
     * One of the SHARE_CONTENT_TYPE_* values; picks the text and route of socialShare.
     */
    public static int sShareContentType;
    public static String sSongName; // 结果页的歌名
    public static String sSongDesc; // 结果页的xx pass歌名等描述
    public static String sTrackJson;
    public static int sMid;// 结果页的歌曲ID
    public static String sScore; // 结果页的分享分数
    public static String sDesc; // 结果页的分享描述(info)

    public static float sRankPercent; // 单曲排行榜获取的百分比

    /**
     * Halloween 活动状态
     */
    public static int sHalloweenStatus;
    /**
     * Paired with sHalloweenStatus above; both start at 0 until something assigns them.
     */
    public static int sHalloweenLevel;

    /**
     * Scene codes: 11 (SCENE_H5_LOGIN) is declared after 12. These numbers overlap the
     * RESULT_SHARE_SCENE_* codes below, so the two sets must not be mixed; for example, 2 means
     * SCENE_RESULT_PAGE here but HALL_NORMAL there.
     */
    public static final int SCENE_MAIN_PAGE = 1;//主页
    public static final int SCENE_RESULT_PAGE = 2;//结果页
    public static final int SCENE_SETTING_PAGE = 3;//设置页
    public static final int SCENE_INVITE_FRIENDS_FOR_ENERGY = 4;//游戏内邀请好友获取能量
    public static final int SCENE_MUSIC_HALL = 5;//音乐厅
    public static final int SCENE_TOP_CHARTS = 6;//排行榜
    public static final int SCENE_SINGLES_RANKING = 7;//个人当前单曲排行榜
    public static final int SCENE_TOP_CHARTS_CHANGE = 8;//排行榜上升
    public static final int SCENE_SINGLES_RANKING_NO1 = 9;//个人当前单曲排行榜No1
    public static final int SCENE_FB_MULTI_FRIEND_INVITE = 10;//邀请游戏内联系人列表内的好友
    public static final int SCENE_SUBSCRIPTION = 12;//订阅
    public static final int SCENE_H5_LOGIN = 11;
    public static final int SCENE_HALLOWEEN_RESULT_PG = 13;//Halloween 复制结果页分享
    public static final int SCENE_HALLOWEEN_MAIN_PG_DLG = 14;//Halloween 抽卡弹窗分享
    public static final int SCENE_COPY_CHALLENGE = 15;//单人挑战分享
    public static final int SCENE_CHRISTMAS_CARD = 16;//圣诞节领卡功能

    public static final int SCENE_VALENTINE = 17;//Valentine's Day

    public final static int SCENE_SONG_MIX = 18;//Song Mixer
    public static final int SCENE_PRE_SALES = 19;//游戏预售
    public static final int SCENE_COLLECTION_SYS_SHARE = 20;//合集的系统分享
    public static final int SCENE_CHRISTMAS_PICTURE = 21;//圣诞节图片分享


    /**
     * 游戏内结果页分享类型
     */
    public static final int RESULT_SHARE_SCENE_NORMAL_MUSIC = 1;//普通分享
    public static final int RESULT_SHARE_SCENE_HALL_NORMAL = 2;//击打至All Good 及以下分享
    public static final int RESULT_SHARE_SCENE_HALL_MASTER = 3;//击打到Awesome 及以上分享
    public static final int RESULT_SHARE_SCENE_CHRISTMAS_COPY = 4;//复制圣诞节分享
    public static final int RESULT_SHARE_SCENE_COPY_SINGLE_TASK = 5;//复制模式单次任务排行榜
    public static final int RESULT_SHARE_SCENE_COPY_ACCUMULATIVE_TASK = 6;//复制模式累计任务排行榜
    public static final int RESULT_SHARE_SCENE_VALENTINE = 7;//Valentine's Day
    public final static int RESULT_SHARE_SCENE_SONG_MIX = 8;//Song Mixer


    /**
     * 游戏内结果页分享  需要的数据,因为根据分享类型，可能分很多类，所以需要的数据也需要进行区分
     */

    public static String sUUID;//当前分享无论哪一元素所需，个人信息等，一定生成

    /**
     * Replaces any earlier id with a fresh random UUID string, so each call starts a new share
     * identity.
     */
    public static void generateNewShareUUID() {
        sUUID = UUID.randomUUID().toString();
    }


    /**
     * Returns the current id and creates one on first use. Repeated calls give the same string
     * until generateNewShareUUID runs again.
     */
    public static String getCurrentShareUUID() {
        // TextUtils.isEmpty is true for both null and a zero-length string, so either state
        // triggers generation.
        if (TextUtils.isEmpty(sUUID)) {
            generateNewShareUUID();
        }
        return sUUID;
    }

    // 把结果页分享类型映射到分享场景
    public static int getSceneTypeOfResultPage() {
        // Worked cases: sResultShareScene 3 (HALL_MASTER) returns 5, 4 (CHRISTMAS_COPY) returns
        // 15, 7 returns 17 and 8 returns 18.
        switch (sResultShareScene) {
            case RESULT_SHARE_SCENE_HALL_NORMAL:
            case RESULT_SHARE_SCENE_HALL_MASTER:
                return SCENE_MUSIC_HALL;

            // Qualified with the class name, but it is the same constant the unqualified cases
            // would use.
            case ShareCommons.RESULT_SHARE_SCENE_SONG_MIX:
                return SCENE_SONG_MIX;

            case RESULT_SHARE_SCENE_COPY_ACCUMULATIVE_TASK:
            case RESULT_SHARE_SCENE_COPY_SINGLE_TASK:
            case RESULT_SHARE_SCENE_CHRISTMAS_COPY:
                return SCENE_COPY_CHALLENGE;

            case RESULT_SHARE_SCENE_VALENTINE:
                return SCENE_VALENTINE;

            // RESULT_SHARE_SCENE_NORMAL_MUSIC (1), the unset value 0 and any unlisted code all
            // land here and return 2.
            default:
                return SCENE_RESULT_PAGE;
        }
    }
}
