package com.ixvotec.base.util;

/**
 * The game's log under its older name: see com.ixvotec.util.CMLog.
 */
public class CMLog extends com.ixvotec.util.CMLog {

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }
}
