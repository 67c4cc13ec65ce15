/*
 * Wraps a page jump in a Runnable and hands it to GameApp's post instead of running it directly;
 * page id PAGE_CHASE_GHOST_ACTIVITY triggers NativeUtil.touchGhost.
 */
package com.ixvotec.webview.util;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;

public class GamePageJumpHelper {
    public static final int PAGE_CHASE_GHOST_ACTIVITY = 1;

    private GamePageJumpHelper() {
    }

    public static void gotoPage(final int pageId, final String data) {
        GameApp.getInstance().post(new Runnable() {
            @Override
            public void run() {
                gotoPageInner(pageId, data);
            }
        });
    }

    private static void gotoPageInner(int pageId, String data) {
        // Any other page id does nothing.
        if (pageId == PAGE_CHASE_GHOST_ACTIVITY) {
            NativeUtil.touchGhost();
        }
    }

}
