/*
 * Answers lock questions about songs from a level record string stored in the Cocos2d-x
 * preferences under "LevelRecord". getSongLockFlag parses that string on every call and returns
 * the flag stored for one song ID. isSongUnlocked, hasSongBeenPlayed and canMusicUnlocked turn
 * that flag into yes/no answers, so each of their calls reads and parses the record again.
 */
package com.ixvotec.util;

import android.text.TextUtils;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MusicUnlockHelper {
    private static final String SHARE_PREF_NAME = "Cocos2dxPrefsFile";
    private static final String GAME_MUSIC_RECORD = "LevelRecord";
    // 歌曲锁状态
    private static final int FLAG_LOCKED_GOLD = 2; // 金币锁
    private static final int FLAG_LOCKED_DIAMOND = 13; // 钻石锁
    private static final int FLAG_LOCKED_VIDEO = 18; // 视频锁
    private static final int FLAG_UNLOCKED = 4; // 已经解锁，但是没玩过
    private static final int FLAG_UNLOCK_LV = 5; // 关卡解锁，战斗界面
    private static final int FLAG_UNLOCK_LV_SHOWN = 6; // 关卡解锁，战斗界面已经显示
    private static final int FLAG_UNLOCK_GOLD_SHOWN = 8; // 金币解锁，已经显示
    private static final int FLAG_UNLOCK_STAR_SHOWN = 10; // 星星解锁，已经显示
    private static final int FLAG_UNLOCK_DIAMOND_SHOWN = 12; // 钻石解锁，已经显示
    private static final int FLAG_UNLOCK_VIP_SHOWN = 15; // 会员解锁，已经显示
    private static final int FLAG_UNLOCK_FBSHOWN = 17; // facbook解锁，已经显示

    /**
     * 获取某歌曲的锁状态
     *
     * @param song_MusicId
     * @return * 歌曲锁状态值 0没有找到 2 未解锁金币锁 13 未解锁钻石锁 4 已经解锁，但是没玩过 5 关卡解锁，战斗界面 6 关卡解锁，战斗界面已经显示 8
     * 金币解锁，已经显示 10 星星解锁，已经显示 12 钻石解锁，已经显示 15 会员解锁，已经显示 17 facebook解锁，已经显示 18 视频锁
     */
    public static int getSongLockFlag(int song_MusicId) {
        // Read through Cocos2dxHelper with an empty default; a missing or empty record gives 0,
        // meaning not found.
        String strRecord = Cocos2dxHelper.getStringForKey(GAME_MUSIC_RECORD, "");
        if (TextUtils.isEmpty(strRecord)) { // 未读到配置
            return 0;
        }
        try {
            // Entries are separated by '*' and fields by '@'; field 1 is the song ID and field 5
            // the flag. For an entry "a@7@b@c@d@4", song 7 gets flag 4.
            String[] levelStrs = strRecord.split("\\*");
            if (levelStrs != null && levelStrs.length >= 1) {
                int levelLength = levelStrs.length;
                for (int i = 0; i < levelLength; i++) {
                    String[] record = levelStrs[i].split("@");
                    // An entry with fewer than six fields, or with a non-numeric ID, is skipped so
                    // that it cannot fail the whole lookup.
                    if (record == null || record.length < 6)
                        continue;
                    try {
                        if (Integer.valueOf(record[1]) != song_MusicId) {// 歌曲ID字段
                            continue;
                        }
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    Log.d("JsInterface", "level " + song_MusicId + " = " + levelStrs[i]);
                    try {
                        // The first entry with a matching ID decides the result. A non-numeric
                        // flag there returns 0 without checking later entries.
                        return Integer.valueOf(record[5]); // 锁状态字段
                    } catch (NumberFormatException nfe) {
                        return 0;
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // 某歌曲是否已经玩过
    public static boolean hasSongBeenPlayed(int song_MusicId) {
        // True for an unlocked song whose flag is no longer 4 (unlocked but never played).
        return isSongUnlocked(song_MusicId) && getSongLockFlag(song_MusicId) != FLAG_UNLOCKED;
    }

    // 某个歌曲是否已经解锁(通用的)
    public static boolean isSongUnlocked(int song_MusicId) {
        int flag = getSongLockFlag(song_MusicId);
        // Only these eight unlocked flags count. A result of 0, the gold, diamond or video lock,
        // or any value not listed gives false.
        if (flag == FLAG_UNLOCKED || flag == FLAG_UNLOCK_LV || flag == FLAG_UNLOCK_LV_SHOWN || flag == FLAG_UNLOCK_GOLD_SHOWN || flag == FLAG_UNLOCK_STAR_SHOWN
                || flag == FLAG_UNLOCK_DIAMOND_SHOWN || flag == FLAG_UNLOCK_VIP_SHOWN || flag == FLAG_UNLOCK_FBSHOWN)
            return true;
        else {
            return false;
        }
    }

    // 某个歌曲是否能用这种方式解锁
    public static boolean canMusicUnlocked(int songMusicId, int payId) {
        // The flag alone decides; a song that is already unlocked gives false for every payId.
        int flag = getSongLockFlag(songMusicId);
        // payId 4 matches only the diamond lock and payId 1 only the gold lock; the video lock has
        // no matching payId here.
        if (flag == FLAG_LOCKED_DIAMOND && payId == 4)
            return true;
        if (flag == FLAG_LOCKED_GOLD && payId == 1)
            return true;
        return false;
    }
}
