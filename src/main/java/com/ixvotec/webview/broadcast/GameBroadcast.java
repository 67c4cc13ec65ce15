/*
 * Carries requests from the web page to the game as broadcasts. Each static sender builds an
 * intent for ACTION_GAME scoped to this app's package, holding an int type code and that type's
 * arguments as extras. onReceive replays the intent on the Cocos GL thread, where handle switches
 * on the type and calls NativeUtil or GamePageJumpHelper. The feedback text is not sent in the
 * intent: the receiver reads it from WebConfigManager. The senders and handle must agree on the
 * extra names and type codes declared below.
 */
package com.ixvotec.webview.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.webview.ipc.data.WebConfigManager;
import com.ixvotec.webview.util.GamePageJumpHelper;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Web page to game: the static senders run in the web process; the receiver (declared in the
 * manifest, so it runs in the game's process) hands each message to the game on its GL thread.
 */
public class GameBroadcast extends BroadcastReceiver {
    /**
     * onReceive drops any intent whose action differs from this string.
     */
    public static final String ACTION_GAME = "com.ixvotec.webview.action.GAME";

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_SONG_ID = "song_id";
    private static final String EXTRA_VALUE = "value";
    private static final String EXTRA_MONEY_TYPE = "money_type";

    /**
     * No type uses 0, so an intent without a type extra reaches the default branch and is ignored.
     */
    private static final int TYPE_PRIZE = 1;
    private static final int TYPE_LOGIN_BTN_PV = 2;
    private static final int TYPE_START_LOGIN = 3;
    private static final int TYPE_FEEDBACK_JSON = 4;
    private static final int TYPE_JUMP_SONG_PAGE = 5;
    private static final int TYPE_GOTO_SONG = 6;
    private static final int TYPE_IS_SONG_UNLOCK = 7;
    private static final int TYPE_UNLOCK_SONG = 8;
    private static final int TYPE_GOTO_PAGE = 9;

    /**
     * coinCount travels as text and is parsed as a decimal integer in handle.
     */
    public static void sendPrize(Context context, String coinCount) {
        context.sendBroadcast(newIntent(context, TYPE_PRIZE).putExtra(EXTRA_DATA, coinCount));
    }

    public static void reportLoginBtnPV(Context context) {
        context.sendBroadcast(newIntent(context, TYPE_LOGIN_BTN_PV));
    }

    public static void startLogin(Context context) {
        context.sendBroadcast(newIntent(context, TYPE_START_LOGIN));
    }

    /**
     * The feedback itself is in WebConfigManager under "feed_back_json".
     */
    public static void sendFeedbackJson(Context context) {
        context.sendBroadcast(newIntent(context, TYPE_FEEDBACK_JSON));
    }

    /**
     * value and type arrive at pushUnlockMusicNotify as its second and third arguments.
     */
    public static void sendJumpSongPage(Context context, int songId, int value, int type) {
        context.sendBroadcast(newIntent(context, TYPE_JUMP_SONG_PAGE).putExtra(EXTRA_SONG_ID, songId)
                .putExtra(EXTRA_VALUE, value).putExtra(EXTRA_MONEY_TYPE, type));
    }

    /**
     * This overload sends TYPE_GOTO_SONG, not TYPE_JUMP_SONG_PAGE; the argument list alone picks
     * which game notification runs.
     */
    public static void sendJumpSongPage(Context context, int songId) {
        context.sendBroadcast(newIntent(context, TYPE_GOTO_SONG).putExtra(EXTRA_SONG_ID, songId));
    }

    /**
     * songIdList as the game's startGetUnLockState takes it, e.g. ["12","34"].
     */
    public static void sendIsSongUnlock(Context context, String songIdList) {
        context.sendBroadcast(newIntent(context, TYPE_IS_SONG_UNLOCK).putExtra(EXTRA_DATA, songIdList));
    }

    /**
     * songInfo as the game's startUnLockSongs takes it, e.g. [{"songId":12,"moneyType":1,"moneyNum":5}].
     */
    public static void sendUnLockSong(Context context, String songInfo) {
        context.sendBroadcast(newIntent(context, TYPE_UNLOCK_SONG).putExtra(EXTRA_DATA, songInfo));
    }

    /**
     * pageId rides in EXTRA_VALUE, the same extra sendJumpSongPage uses; the type code decides how
     * handle reads it.
     */
    public static void gotoPage(Context context, int pageId, String data) {
        context.sendBroadcast(newIntent(context, TYPE_GOTO_PAGE).putExtra(EXTRA_VALUE, pageId).putExtra(EXTRA_DATA, data));
    }

    private static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(ACTION_GAME);
        // Restricting the intent to this package means only this app's receivers get it.
        intent.setPackage(context.getPackageName());
        return intent.putExtra(EXTRA_TYPE, type);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (!ACTION_GAME.equals(intent.getAction())) {
            return;
        }
        // The native calls run on the GL thread; intent is final so the later Runnable can still
        // read it.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                handle(intent);
            }
        });
    }

    private static void handle(Intent intent) {
        // Read before the switch; they are null and 0 for types that do not carry them.
        String data = intent.getStringExtra(EXTRA_DATA);
        int songId = intent.getIntExtra(EXTRA_SONG_ID, 0);
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_PRIZE:
                try {
                    // Trims first, so " 50 " adds 50. Null data (NullPointerException) and
                    // non-numeric text (NumberFormatException) are both RuntimeExceptions, so they
                    // are only logged.
                    NativeUtil.addGolds(Integer.parseInt(data.trim()));
                } catch (RuntimeException e) {
                    Log.d("GameBroadcast", "sendPrize: bad count " + data);
                }
                break;
            case TYPE_LOGIN_BTN_PV:
                NativeUtil.reportLoginBtnPV();
                break;
            case TYPE_START_LOGIN:
                NativeUtil.H5Login();
                break;
            case TYPE_FEEDBACK_JSON:
                // Reads the text the web side stored before sending, or "" when none is stored.
                NativeUtil.doPostFeedbackInfo(WebConfigManager.getInstanse(GameApp.mContext).getStringValue("feed_back_json", ""));
                break;
            case TYPE_JUMP_SONG_PAGE:
                NativeUtil.pushUnlockMusicNotify(songId, intent.getIntExtra(EXTRA_VALUE, 0), intent.getIntExtra(EXTRA_MONEY_TYPE, 0));
                break;
            case TYPE_GOTO_SONG:
                NativeUtil.pushGotoBattleNotify(songId);
                break;
            case TYPE_IS_SONG_UNLOCK:
                NativeUtil.startGetUnLockState(data);
                break;
            case TYPE_UNLOCK_SONG:
                NativeUtil.startUnLockSongs(data);
                break;
            case TYPE_GOTO_PAGE:
                // A missing page id reads as 0.
                GamePageJumpHelper.gotoPage(intent.getIntExtra(EXTRA_VALUE, 0), data);
                break;
            default:
                break;
        }
    }
}
