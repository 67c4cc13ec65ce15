package com.ixvotec.util.preferences;

/**
 * One entry of the game's "LevelRecord" string (id@mid@score@star@speed@unlockFlag), as
 * CocosSharedPreferenceHelper.getLevel parses it.
 */
public class LevelRecordBean {
    public int mId;
    public int mMid;
    public int score;
    public int star;
    public int speed;
    public int unlockFlag;
}
