/*
 * Holds one pending notification tap action and its JSON data in a lazily created singleton, then
 * dispatches it into the game. Tab switches and purchase dialogs go through NativeUtil, and web
 * actions open WebViewActivity. setNotification stores the pair and, when the main page is already
 * shown, runs checkNotification 300 ms later. Otherwise the pair waits until checkNotification is
 * called from elsewhere. Each check consumes the pair, so an action runs at most once.
 */
package com.ixvotec.notification;

import android.os.Handler;
import android.text.TextUtils;

import com.ixvotec.game.GameSceneHolder;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.webview.ui.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManager {
	/**
	 * -1 means nothing pending; checkNotification ignores any value of 0 or below.
	 */
	private int mNotificationAction = -1;
	private String mNotificationData;
	
	private static NotificationManager sInstance;
	
	public synchronized static NotificationManager getInstance() {
		if (sInstance == null) {
			sInstance = new NotificationManager();
		}
		
		return sInstance;
	}
	
	private NotificationManager() {
	}
	
	public void setNotification(int action, String data) {
		mNotificationAction = action;
        mNotificationData = data;
        if (GameSceneHolder.getInstance().isMainPageShow()) {
            // new Handler() binds to the calling thread's Looper, so setNotification must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkNotification();
                }
            }, 300);
        }
    }
	
	public void checkNotification() {
		if (mNotificationAction <= 0) {
			return;
		}
		
		boolean hasJson = !TextUtils.isEmpty(mNotificationData); 
		
		try {
			switch (mNotificationAction) {
				case NotificationUtil.NOTIFY_ACTION_JUMP_HOME:
					NativeUtil.pushTabNotify(1);
					break;
				case NotificationUtil.NOTIFY_ACTION_JUMP_MUSIC_LIST:
					NativeUtil.pushTabNotify(2);
					break;
				case NotificationUtil.NOTIFY_ACTION_JUMP_HALL:
					NativeUtil.pushTabNotify(3);
					break;
				case NotificationUtil.NOTIFY_ACTION_JUMP_SETTING:
					NativeUtil.pushTabNotify(4);
					break;
				case NotificationUtil.NOTIFY_ACTION_OPEN_COIN_DIALOG:
					NativeUtil.pushDialogNotify(1);
					break;
				case NotificationUtil.NOTIFY_ACTION_OPEN_LIFE_DIALOG:
					NativeUtil.pushDialogNotify(2);
					break;
				case NotificationUtil.NOTIFY_ACTION_OPEN_DIAMOND_DIALOG:
					NativeUtil.pushDialogNotify(3);
					break;
				case NotificationUtil.NOTIFY_ACTION_JUMP_RANK_LIST:
					if (hasJson) {
						JSONObject jsonObject = new JSONObject(mNotificationData);
						jsonObject.optInt(NotificationUtil.NOTIFI_JSON_KEY_MUSIC_MID);
					}
					break;
				// A payload without data, or with an empty web_url, opens nothing.
				case NotificationUtil.NOTIFY_ACTION_JUMP_WEB:
					if (hasJson) {
						JSONObject jsonObject = new JSONObject(mNotificationData);
						String url = jsonObject.optString(NotificationUtil.NOTIFI_JSON_KEY_WEB_URL);
						if (!TextUtils.isEmpty(url)) {
							WebViewActivity.StartWebViewActivity(AppActivity.getContext(), url, 0);
						}
					}
					break;
	
				// Action codes not listed above, such as 1 or 11 through 27, are dropped here.
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached even after a JSONException, so malformed data is discarded instead of retried.
		mNotificationAction = -1;
		mNotificationData = null;
	}
}
