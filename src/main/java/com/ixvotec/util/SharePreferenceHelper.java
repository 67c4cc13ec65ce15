/*
 * Gives static access to key-value settings: each typed setter and getter forwards straight to the
 * ISharedPreferences implementation handed to init. The class also lists the key strings used
 * across the app. init must run before any get or set, because those methods dereference
 * sPreferencesImpl, which is null until then. The one-argument getters fall back to null, 0, 0.0f,
 * false and 0L.
 */
package com.ixvotec.util;

import android.content.Context;

/**
 * SharePreference 辅助类，用于获取应用内SharePreference
 *
 */
public class SharePreferenceHelper {
    /**
     * Only returned by getPreferencesName; the getters and setters never use it, so where values
     * are stored depends on the implementation given to init.
     */
    private static final String SHARE_PREF_NAME = "com.white.tap2.report_service_name";
    /**
     * Holds the application context rather than the caller's, so the static field does not keep an
     * Activity alive.
     */
    private static Context sContext = null;
    private static ISharedPreferences sPreferencesImpl = null;

    /**
     * A later call replaces both the context and the implementation for all callers.
     */
    public static void init(Context ctx, ISharedPreferences preference) {
        sContext = ctx.getApplicationContext();
        sPreferencesImpl = preference;
    }

    /**
     * Setters pass values straight through, so whether and when a value is persisted is up to the
     * implementation.
     */
    public static void setString(String keyName, String keyValue) {
        sPreferencesImpl.setStringValue(keyName, keyValue);
    }

    public static void setBoolean(String keyName, boolean keyValue) {
        sPreferencesImpl.setBooleanValue(keyName, keyValue);
    }

    public static void setInt(String keyName, int keyValue) {
        sPreferencesImpl.setIntValue(keyName, keyValue);
    }

    public static void setFloat(String keyName, float keyValue) {
        sPreferencesImpl.setFloatValue(keyName, keyValue);
    }

    public static void setLong(String keyName, long keyValue) {
        sPreferencesImpl.setLongValue(keyName, keyValue);
    }

    public static String getString(String keyName) {
        // Returns null when the key is absent, so callers must check before using the string.
        return sPreferencesImpl.getStringValue(keyName, null);
    }

    public static String getString(String keyName, String defValue) {
        return sPreferencesImpl.getStringValue(keyName, defValue);
    }

    public static int getInt(String keyName) {
        // A returned 0 cannot be told apart from a stored 0; use the overload with a default when
        // that matters.
        return sPreferencesImpl.getIntValue(keyName, 0);
    }

    public static int getInt(String keyName, int defValue) {
        return sPreferencesImpl.getIntValue(keyName, defValue);
    }

    public static float getFloat(String keyName) {
        // As with getInt, a returned 0.0f may be a stored value or the fallback.
        return sPreferencesImpl.getFloatValue(keyName, 0.0f);
    }

    public static float getFloat(String keyName, float defValue) {
        return sPreferencesImpl.getFloatValue(keyName, defValue);
    }

    public static boolean getBoolean(String keyName) {
        // Absent keys read as false, the same as a stored false.
        return sPreferencesImpl.getBooleanValue(keyName, false);
    }

    public static boolean getBoolean(String keyName, boolean defValue) {
        return sPreferencesImpl.getBooleanValue(keyName, defValue);
    }

    public static long getLong(String keyName) {
        return sPreferencesImpl.getLongValue(keyName, 0);
    }

    public static long getLong(String keyName, long defValue) {
        return sPreferencesImpl.getLongValue(keyName, defValue);
    }

    public static String getPreferencesName() {
        return SHARE_PREF_NAME;
    }

    /**
     * The quoted strings are what gets stored, so changing a value loses data saved under the old
     * string, while the constant names can change freely.
     */
    public static final String KEY_FIRST_SHARE = "key_is_first_shared";
    public static final String KEY_IS_FIRST_PLAY = "key_first_play";
    public static final String KEY_SHARE_H5_URL = "key_share_h5_url";
    public static final String KEY_PUSH_CAMPAIGN_ID = "key_push_campaign_id";

    public static final String KEY_GCM_TOKEN = "key_gcm_token";

    public static final String KEY_CHANNEL_ID = "key_channel_id";

    /**
     * The value type of a key is set only by which typed getter and setter callers use with it;
     * nothing here ties a key to a type.
     */
    public static final String KEY_AD_NEW = "key_ad_new";
    public static final String KEY_AD_INTERCEPTION = "key_ad_interception";
    public static final String KEY_AD_INTERSTITIAL_SHOW = "key_ad_interstitial_show";
    public static final String KEY_AD_VIDEO_SHOW = "key_ad_video_show";

    /**
     * 游戏问题界面相关配置
     */
    public static final String KEY_GAMEPROBLEM_ADSHOWED = "key_gameproblem_adshowed";
    public static final String KEY_GAMEPROBLEM_LASTSHOWTIME = "key_gameproblem_lastshowtime";
    public static final String KEY_HAD_SORRY_DIALOG_SHOW = "key_had_sorry_dialog_show";
    public static final String KEY_GAMEPROBLEM_ISRESUME = "key_gameproblem_isresume";
    //共享狂热最新的cd封面图路径
    public static final String KEY_SHARE_CD_FILE_URL = "key_share_cd_file_url";
    //共享狂热中设置的cd背景文件md5
    public static final String KEY_SHARE_BG_FILE_MD5 = "key_share_bg_file_md5";
    //CD机设计顶部链接
    public static final String KEY_SHARE_BANNNER_URL = "key_share_bannner_url";
    public static final String KEY_SHARE_AUDIO_URL = "key_share_audio_url";
    public static final String KEY_UPLOADING_CD_IMAGE_URL = "key_uploading_cd_image_url";
    //已上传的CD机音频
    public static final String KEY_UPLOADING_AUDIO_URL = "key_uploading_audio_url";

    /**
     * Unlike most keys here, this stored string has no key_ prefix, as with gp_auth_token and the
     * last_ keys below.
     */
    public static final String KEY_APPSFLYER_UID = "appsflyer_uid";

    /**
     * 最上面栏边上的各种消息上是否有红点
     */
    public static final String KEY_MSG_BOX_ENABLE = "key_msg_box_enable";
    /*
     * 登录请求access token次数
     */
    public static final String KEY_REQ_GRANT_ACCESS_ACCOUNT_COUNT = "key_req_grant_access_account_count";
    /**
     * 用户选择的登录平台
     */
    public static final String KEY_LOGIN_PLATFORM = "key_login_platform";
    /**
     * 用户在app选择登录的账号
     */
    public static final String KEY_LOGIN_SELECT_ACCOUNT = "key_login_select_account";
    //登录时保存的googleplus auth token
    public static final String KEY_GP_AUTHTOKEN = "gp_auth_token";

    //H5登录token
    public static final String KEY_H5_LOGIN_TOKEN = "key_h5_login_token";

    public static final String KEY_H5_LOGIN = "key_h5_login";

    //圣诞卡数据保存
    public static final String KEY_CHRISTMAS_CARD_URL = "key_christmas_card_url";

    //Top charts 状态保存
    public static final String KEY_TOP_CHARTS_URL = "key_top_charts_url";

    //判断当前language
    public static final String KEY_LANGUAGE_SELECTED = "key_language_selected";
    /**
     * A separate key from KEY_LANGUAGE_SELECTED, so language and country are stored independently.
     */
    public static final String KEY_COUNTRY_SELECTED = "key_country_selected";

    public static final String KEY_GAMEPROBLEM_MESS_RECOMMEND = "key_gameproblem_mess_recommend";

    public static final String KEY_APP_CHILD_CHANNEL_ID = "key_app_child_channel_id";

    public static final String KEY_UNITYADS_FORCE_CACHE_NUM = "key_unityads_force_cache_num";

    public static final String KEY_OPEN_WECHAT_PUBLIC = "key_open_wechat_public";

    public static final String LAST_LAST_SHIELD_TIME = "last_last_shield_time";

    /**
     * The five diamond store keys share the key_diamond_store_ prefix in their stored strings.
     */
    public static final String KEY_DIAMOND_STORE_LAST_SELL_PKID = "key_diamond_store_last_sell_pkid";
    public static final String KEY_DIAMOND_STORE_LAST_SELL_DIAMOND_TOTAL = "key_diamond_store_last_sell_diamond_total";
    public static final String KEY_DIAMOND_STORE_LAST_SELL_DIAMOND_HAD_GAVE = "key_diamond_store_last_sell_diamond_had_gave";
    public static final String KEY_DIAMOND_STORE_LAST_SYNC_SUCC = "key_diamond_store_last_sync_succ";
    public static final String KEY_DIAMOND_STORE_SUPPLY_DIAMOND_NUM = "key_diamond_store_supply_diamond_num";

    public static final String KEY_ANDROID_SDK_LATER_LOAD = "key_android_sdk_later_load";

    public static final String KEY_GET_WEEK_RACE_DIAMOND_IDS = "key_get_week_race_diamond_ids";

    public static final String KEY_WEEK_RACE_ID_JUST_END = "key_week_race_id_just_end";

    public static final String KEY_GAID = "key_gaid";

    public static final String KEY_MASTER_BANNER_URL = "key_master_banner_url";

    public static final String KEY_VIP_BANNER_URL = "key_vip_banner_url";

    /**
     * Valentine's day
     */
    public static final String KEY_VALENTINE_CARD_URL = "key_valentine_card_url";
    public static final String KEY_HALLOWEEN_BANNER_URL = "key_halloween_banner_url";

    /**
     * The stored string, key_screen_display_size, differs from the constant's name, so any search
     * for saved data must use the string.
     */
    public static final String KEY_SCREEN_DISPLAY = "key_screen_display_size";

    public static final String KEY_LOAD_OVER_IMAGE = "key_load_over_image";

    public static final String KEY_COPY_URL = "key_copy_url";

    public static final String KEY_SCREEN_SHOT_URL = "key_screenshot_url";

    /**
     *服务常驻进程上次拉取配置的时间
     */
    public static final String KEY_LAST_PULL_CLOUD_CFG_TIME_AT_SERVICE = "last_pull_cloud_cfg_time_at_service";

    public static final String KEY_NOTIFICATION_SHOW_VERSION = "key_notification_show_version";

    public static final String KEY_PAY_OPEN = "key_pay_open";

    /**
     * 渠道上报
     */
    public static final String KEY_HAS_REPORT_CHANNEL = "k_h_r_channel";
    /**
     * The stored strings of both channel-report keys are abbreviated, k_h_r_channel and
     * key_n_r_channel, unlike their constant names.
     */
    public static final String KEY_NEED_REPORT_CHANNEL = "key_n_r_channel";

    /**
     * These keys carry no key_ prefix in their stored strings.
     */
    public static final String LAST_SHOW_OPEN_SCREEN_TIME = "last_show_open_screen_time";
    public static final String LAST_SHOW_HIT_TOP_TIME = "last_show_hit_top_time";
    public static final String LAST_SHOW_TIME = "last_show_open_screen_time";
    public static final String LAST_REPORT_CLOUD_CONFIG_VER_TIME = "last_report_cloud_config_ver_time";
}
