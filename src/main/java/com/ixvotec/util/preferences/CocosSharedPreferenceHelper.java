/*
 * Static helpers over the Cocos2dxHelper key-value store for game-side state: an install-day
 * check, last enter and exit times, one recommended-song notification timestamp, per-id
 * notification removal records, packed level records and a few integer counters. Every method
 * reads or writes a single key directly, so nothing is cached and each call sees the current
 * stored value. The private constructor means the class is used only through its static methods.
 */
package com.ixvotec.util.preferences;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 底层key,value. Cocos2dxHelper的SharedPreference操作
 */
public class CocosSharedPreferenceHelper {
    private final static String IS_NEW_PLAYER = "is_new_player";

    private final static String LAST_ENTER_GAME_TIME = "last_enter_game_time";
    private final static String LAST_EXIT_GAME_TIME = "last_exit_game_time";

    private final static String RECOMMEND_SONG_NOTIFICATION_SHOW_TIME = "recommend_song_notification_show_time";

    private final static String LEVEL_RECORD = "LevelRecord";
    private final static String USER_LEVEL = "UserLevel";

    private final static String PLAY_ONCE_COUNT = "play_once_count";

    private final static String PLAY_MID_IDS = "play_mid_id_count";
    private CocosSharedPreferenceHelper() {

    }

    public static boolean isNewPlayer() {
        // InstallTime is stored in seconds as an int. When the key is absent, the default is the
        // current second, so a missing value counts as a new player.
        int timestamp = Cocos2dxHelper.getIntegerForKey("InstallTime", (int)(System.currentTimeMillis() / 1000L));
        // Casting to long before multiplying keeps the millisecond value from overflowing int; for
        // example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
        return isToday((long)timestamp * 1000L);
    }

    /**
     * 判断date和now是否在同一天
     */
    private static boolean isToday(long date) {
        // Compares year, month and day of month in the device's default time zone, so two instants
        // a minute apart across local midnight are different days.
        Calendar mycal = Calendar.getInstance();
        Calendar othercal = Calendar.getInstance();
        othercal.setTimeInMillis(date);
        mycal.setTimeInMillis(System.currentTimeMillis());
        return (mycal.get(Calendar.YEAR) == othercal.get(Calendar.YEAR))
                && (mycal.get(Calendar.MONTH) == othercal.get(Calendar.MONTH))
                && (mycal.get(Calendar.DATE) == othercal.get(Calendar.DATE));
    }

    public static void setLastEnterGameTime(final long time) {
        Cocos2dxHelper.setLongForKey(LAST_ENTER_GAME_TIME, time);
    }

    public static long getLastEnterGameTime() {
        // -1 means the time was never stored.
        return Cocos2dxHelper.getLongForKey(LAST_ENTER_GAME_TIME, -1);
    }

    public static long getLastExitGameTime() {
        return Cocos2dxHelper.getLongForKey(LAST_EXIT_GAME_TIME, -1);
    }

    public static void setLastExitGameTime(final long time) {
        Cocos2dxHelper.setLongForKey(LAST_EXIT_GAME_TIME, time);
    }

    /**
     * Stores a single "mid|time" string, so each call replaces the record for whatever mid was
     * stored before; for example, mid 12 at time 1000 is saved as "12|1000".
     */
    public static void setRecommendSongNotificationShowTime(final int mid,
                                                            final long time) {
        Cocos2dxHelper.setStringForKey(
                RECOMMEND_SONG_NOTIFICATION_SHOW_TIME, mid + "|" + time);
    }

    /**
     * Returns the stored time only when the saved mid equals this mid. An empty value, fewer than
     * two parts, a parse failure or a different mid all give -1.
     */
    public static long getRecommendSongNotificationShowTime(final int mid) {
        String content = Cocos2dxHelper.getStringForKey(RECOMMEND_SONG_NOTIFICATION_SHOW_TIME, "");
        if (TextUtils.isEmpty(content)) {
            return -1;
        }
        try {
            // The pipe is escaped because split takes a regular expression.
            String[] array = content.split("\\|");
            if (array == null || array.length < 2) {
                return -1;
            }
            int oldMid = Integer.parseInt(array[0]);
            long time = Long.parseLong(array[1]);
            if (oldMid == mid) {
                return time;
            }
        } catch (Exception e) {
            Log.d("mys", e.toString());
        }
        return -1;
    }

    public static String getNotificationRemoveRecord(int id) {
        // The key embeds the id, so id 3 reads notification_3_remove_record; null is returned when
        // nothing was saved.
        return Cocos2dxHelper.getStringForKey("notification_" + id + "_remove_record", null);
    }

    public static void setNotificationRemoveRecord(int id, String record) {
        Cocos2dxHelper.setStringForKey("notification_" + id + "_remove_record", record);
    }


    /**
     * Returns null when nothing is stored, but an empty list when a value exists and no record
     * parses.
     */
    public static ArrayList<LevelRecordBean> getLevel() {
        long s = System.currentTimeMillis();
        String record = Cocos2dxHelper.getStringForKey(LEVEL_RECORD, "");
        if (TextUtils.isEmpty(record)) {
            return null;
        }
        // Records are separated by '*' (escaped for the regex) and fields by '@', in the order id,
        // mid, score, star, speed, unlockFlag. For example, "1@5@900@3@2@1*2@6" yields one bean
        // because the second record has only two fields.
        String[] recordArray = record.split("\\*");
        LevelRecordBean bean;

        ArrayList<LevelRecordBean> all = new ArrayList<LevelRecordBean>();
        if (recordArray != null && recordArray.length > 0) {
            for (String ite : recordArray) {
                bean = new LevelRecordBean();
                String[] recordFlag = ite.split("@");
                // Records with fewer than six fields, or with a non-integer among the first six,
                // are skipped; extra fields are ignored.
                if (recordFlag.length >= 6) {
                    try {
                        bean.mId = Integer.valueOf(recordFlag[0]);
                        bean.mMid = Integer.valueOf(recordFlag[1]);
                        bean.score = Integer.valueOf(recordFlag[2]);
                        bean.star = Integer.valueOf(recordFlag[3]);
                        bean.speed = Integer.valueOf(recordFlag[4]);
                        bean.unlockFlag = Integer.valueOf(recordFlag[5]);
                        all.add(bean);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
        }
        Log.e("ymymym", " over : " + (System.currentTimeMillis() - s));
        return all;
    }

    /**
     * 获取用户等级，默认是 lv1
     * @return 用户等级
     */
    public static int getUserLevel(){
        return Cocos2dxHelper.getIntegerForKey(USER_LEVEL, 1);
    }

    /**
     * 获取user 累计玩游戏的单曲数量。
     * @return count 累计曲目个数
     */
    public static int getPlayCount(){
        return Cocos2dxHelper.getIntegerForKey(PLAY_ONCE_COUNT, 0);
    }

    /**
     * 统计用户游戏曲目的Api
     */
    public static int getPlayMidIdCount(){
        return Cocos2dxHelper.getIntegerForKey(PLAY_MID_IDS, 0);
    }
}
