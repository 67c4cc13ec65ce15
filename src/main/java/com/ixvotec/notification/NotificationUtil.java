/*
 * Builds and posts the game's system notifications and defines the keys and codes that tie them to
 * NotificationManager. These are JSON keys for notification payloads, intent extra keys, fixed
 * notification ids and the notify_action codes dispatched on tap. showNotification posts a
 * notification whose tap reopens AppActivity with the action and data. For mail actions it records
 * a notifyId_msgId pair in shared preferences, so clearMessageNotify can withdraw the notification
 * once NativeUtil reports the mail can no longer be shown. Private checks test whether a payload
 * is inside its time window, points to an unlocked song, or points to a showable mail.
 */
package com.ixvotec.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.chino.znmod4.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharePreferenceHelper;
import com.ixvotec.util.Utilities;
import com.alvolor.helpers.PendingIntentHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil { 
	/**
	 * Stored value has the form notificationId_msgId, e.g. "5001_42".
	 */
	public static final String KEY_NOTIFICATION_MESSAGE = "notification_message_relate";
	
	private static final String NOTIFY_ICON_URL = "notify_icon_url";
	private static final String NOTIFI_JSON_KEY_TITLE = "title";
	private static final String NOTIFI_JSON_KEY_ENDTIME = "endtime";
	private static final String NOTIFI_JSON_KEY_STARTTIME = "starttime";
	private static final String NOTIFI_JSON_KEY_DES = "des";
	private static final String NOTIFI_JSON_KEY_VERSION = "version";
	private static final String NOTIFI_JSON_KEY_NOTIFY_ACTION = "notify_action";
	private static final String NOTIFI_JSON_KEY_NOTIFY_DATA = "notify_data";
    private static final String NOTIFI_JSON_KEY_UNSUPPORT_NEW_PLAYER = "unsupport_new_player";
    private static final String NOTIFI_JSON_KEY_UTC = "utc";
	private static final String NOTIFI_JSON_KEY_MSG_ID = "msg_id"; // 邮件Id
	public static final String NOTIFI_JSON_KEY_MUSIC_MID = "music_mid"; //对应的排行榜音乐
	public static final String NOTIFI_JSON_KEY_WEB_URL = "web_url";
	
	public static final String BUNDLE_KEY_NOTIFY_CLOUD_ID = "notify_cloud_id";
	public static final String BUNDLE_KEY_NOTIFICATION = "notification";
	public static final String BUNDLE_KEY_NOTIFY_ACTION = "notify_action";
	public static final String BUNDLE_KEY_NOTIFY_DATA = "notify_data";
	public static final String BUNDLE_KEY_NOTIFY_TEXT_ID = "notify_text_id";
	public static final String BUNDLE_KEY_NOTIFY_IMG_STYLE = "notify_img_style";
	public static final String BUNDLE_KEY_NOTIFICATION_VERSION = "notification_version";

	public static final String BUNDLE_KEY_SORRY_NOTIFICATION = "notification_sorry";
	public static final String BUNDLE_KEY_WEEK_RACE = "week_race";
	
	/**
	 * The ids below are assigned by pre-increment at class load in declaration order: remind 5001,
	 * sorry 5002, fb push 5003, week race 5004.
	 */
	private static int NOTIFICATION_ID_BASE = 5000;
	public static final int NOTIFICATION_ID_REMIND_MESSAGE = ++NOTIFICATION_ID_BASE;
	public static final int NOTIFICATION_ID_SORRY_MESSAGE = ++NOTIFICATION_ID_BASE;
	public static final int NOTIFICATION_ID_FB_PUSH_MESSAGE = ++NOTIFICATION_ID_BASE;
	public static final int NOTIFICATION_ID_GET_WEEK_RACE_DIAMOND_MESSAGE = ++NOTIFICATION_ID_BASE;
	
	
	/**
	 * Codes travel in the BUNDLE_KEY_NOTIFY_ACTION extra; NotificationManager acts on 2 through
	 * 10.
	 */
	public static final int NOTIFY_ACTION_MESSAGE = 1; //邮件
	
	public static final int NOTIFY_ACTION_JUMP_WEB = 2;                 //打开 H5 网页
	public static final int NOTIFY_ACTION_JUMP_HOME = 3;				//主界面 Tab
	public static final int NOTIFY_ACTION_JUMP_MUSIC_LIST = 4;  		//音乐tab
	public static final int NOTIFY_ACTION_JUMP_HALL = 5;				//荣耀大厅tab
	public static final int NOTIFY_ACTION_JUMP_SETTING = 6;				//设置 tab
	public static final int NOTIFY_ACTION_JUMP_RANK_LIST = 7;           //排行榜
	public static final int NOTIFY_ACTION_OPEN_LIFE_DIALOG = 8;			//购买体力Dialog
	public static final int NOTIFY_ACTION_OPEN_COIN_DIALOG = 9;			//购买钢琴币Dialog
	public static final int NOTIFY_ACTION_OPEN_DIAMOND_DIALOG = 10;		//购买钻石Dialog
	public static final int NOTIFY_ACTION_OPEN_XMAS_MAP = 11;		    //圣诞地图
	public static final int NOTIFY_ACTION_OPEN_ACTIVITY_MAP = 12;       //活动地图
	public static final int NOTIFY_ACTION_JUMP_GAME_HALL = 13;			//荣耀大厅
	public static final int NOTIFY_ACTION_PUZZLE_GAME = 14;			    // 跳转的拼图游戏
    public static final int NOTIFY_ACTION_LUCKY_BAG_ACTIVITY = 15;      //跳转转盘活动界面
	public static final int NOTIFY_ACTION_JUMP_FAV = 16;                //跳转收藏界面
	public static final int NOTIFY_ACTION_GOTO_CD_COLLECTION = 17;	    //跳到cd收集界面
    public static final int NOTIFY_ACTION_SALE_ALBUM = 18;              //跳转到专辑商店页签
	public static final int NOTTFY_ACTION_XMAS_DECORATION = 19;		    //圣诞树装饰
    public static final int NOTIFY_ACTION_NEW_YEAR_ACTIVITY =27;
	
	
	/**
	 * Returns true when now lies within starttime..endtime; a missing, null or unparsable bound
	 * stays 0 and means no limit on that side. With utc true the bounds are parsed in UTC,
	 * otherwise in the device's default zone. Both branches for now yield the same epoch
	 * milliseconds, so the zone only affects how the bounds are read.
	 */
	private static boolean checkNotifyTime(JSONObject obj) {
		boolean isUtc = false; 
		if (obj.has(NOTIFI_JSON_KEY_UTC) && !obj.isNull(NOTIFI_JSON_KEY_UTC)) {
			try {
				isUtc = obj.getBoolean(NOTIFI_JSON_KEY_UTC);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
		if (isUtc) {
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		
		long start = 0;
		if (obj.has(NOTIFI_JSON_KEY_STARTTIME) && !obj.isNull(NOTIFI_JSON_KEY_STARTTIME)) {
			try {
				start = df.parse(obj.getString(NOTIFI_JSON_KEY_STARTTIME)).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
		
		long end = 0;
		if (obj.has(NOTIFI_JSON_KEY_ENDTIME) && !obj.isNull(NOTIFI_JSON_KEY_ENDTIME)) {
			try {
				end = df.parse(obj.getString(NOTIFI_JSON_KEY_ENDTIME)).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		long now;
		if (isUtc) {
			now = System.currentTimeMillis();
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			now = calendar.getTimeInMillis();
		}
		
		// E.g. a starttime parsed as one hour ahead of now makes this return false.
		if (start > 0 && now < start) {
			//现在不在最小时间范围内
			return false;
		}
		
		if (end > 0 && now > end) {
			//现在不在最大的时间范围内
			return false;
		}
		
		return true;
		
	}

	/**
	 * Reads the stored pair; a value without an underscore, or with non-numeric parts, throws and
	 * is caught, leaving the pair stored. A msg id outside int range also throws here, although
	 * saveRelateMsgNotify writes it as a long.
	 */
	private static void clearMessageNotify(Context context) {
		String relate = SharePreferenceHelper.getString(KEY_NOTIFICATION_MESSAGE);
		if (TextUtils.isEmpty(relate)) {
			return;
		}
		
		try {
			String[] split = relate.split("_");
			int notifyId = Integer.valueOf(split[0]);
			int msgId = Integer.valueOf(split[1]);
			boolean relateResult = NativeUtil.canShowMsgById(Integer.toString(msgId));
			// Once the mail can't be shown, the notification is withdrawn and the pair blanked, so
			// later calls return early.
			if (!relateResult) {
				cancelNotification(context, notifyId);
				SharePreferenceHelper.setString(KEY_NOTIFICATION_MESSAGE, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}
	
	/**
	 * Acts only for NOTIFY_ACTION_MESSAGE with a non-null msg_id, and overwrites any earlier pair,
	 * so only the latest mail notification is tracked.
	 */
	private static void saveRelateMsgNotify(int notificationId, int notifyAction, String notifyData) {
		if (NOTIFY_ACTION_MESSAGE == notifyAction) {
			if (TextUtils.isEmpty(notifyData)) {
				return;
			}
			
			try {
				JSONObject obj = new JSONObject(notifyData);
				if (obj.has(NOTIFI_JSON_KEY_MSG_ID) && !obj.isNull(NOTIFI_JSON_KEY_MSG_ID)) {
					long msgId = obj.optLong(NOTIFI_JSON_KEY_MSG_ID);
					SharePreferenceHelper.setString(KEY_NOTIFICATION_MESSAGE, notificationId + "_" + msgId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private static void reportShow(int ID, int notifyAction) {
	}

	// Shows the remind notification that opens AppActivity with the given action and data
	public static void showNotification(Context context, int notifyAction, String notifyData, String title, String content, String version, Bitmap icon) {
		Intent notifyIntent = new Intent(context, AppActivity.class);
        // An action of 0 is left out of the intent, so the tap carries no action.
        if (notifyAction != 0) {
			notifyIntent.putExtra(BUNDLE_KEY_NOTIFY_ACTION, notifyAction);
		}

		if (!TextUtils.isEmpty(notifyData)) {
			notifyIntent.putExtra(BUNDLE_KEY_NOTIFY_DATA, notifyData);
		}
		
		notifyIntent.putExtra(BUNDLE_KEY_NOTIFICATION, true);
		notifyIntent.putExtra(BUNDLE_KEY_NOTIFICATION_VERSION, TextUtils.isEmpty(version) ? "" : version);
		// Every remind notification uses request code 1, so each call yields a PendingIntent
		// matching the previous one.
		PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 1, notifyIntent, PendingIntentHelper.getMutability());
		
		NotificationCompat.Builder builder =  new NotificationCompat.Builder(context, Utilities.NOTIFICATION_CHANNEL_ID)
				.setContentTitle(TextUtils.isEmpty(title) ? "" : title)
				.setContentText(TextUtils.isEmpty(content) ? "" : content)
				.setSmallIcon(R.drawable.notification_icon)
				.setColor(0xFF2B4D62);
		
		if (icon != null) {
			builder.setLargeIcon(icon);
		}
		
		Notification notification = builder.build();
		 
		// Auto-cancel removes the notification when tapped; the content intent is set on the built
		// Notification rather than through the builder.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = notifyPendingIntent;
		
		android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 5001 makes a new remind notification replace the shown one instead of
		// stacking.
		int notifyId = NOTIFICATION_ID_REMIND_MESSAGE;
		Utilities.setNotificationChannel(nm);
		nm.notify(notifyId, notification);
		// The version is stored even when empty, as an empty string.
		SharePreferenceHelper.setString("key_notification_show_version", TextUtils.isEmpty(version) ? "" : version);
		saveRelateMsgNotify(notifyId, notifyAction, notifyData);
		
		try {
			Integer.valueOf(version).intValue();
		} catch (NumberFormatException e) {
		}
	}

	public static void cancelNotification(Context context, int notifyId) {
		android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifyId);
	}

    public static void checkAndShowNotification(final Context context) {
    }

	/**
	 * Actions other than the rank list always pass. For a rank-list action, music_mid 0 passes,
	 * and a positive id passes only if NativeUtil reports that song unlocked. Missing data, a
	 * missing key, a negative or non-numeric id, or bad JSON yield false. E.g. {"music_mid":12}
	 * passes only when song 12 is unlocked.
	 */
	private static boolean checkRankListNotify(int notifyAction,
			String notifyData) {
		Log.d("notifyranklist--check-", notifyAction + ".." + notifyData);
		if (notifyAction != NOTIFY_ACTION_JUMP_RANK_LIST) {
			return true;
		}
		if (!TextUtils.isEmpty(notifyData)) {
			try {
				JSONObject json = new JSONObject(notifyData);
				if (json.has(NOTIFI_JSON_KEY_MUSIC_MID)) {
					int mid = json.optInt(NOTIFI_JSON_KEY_MUSIC_MID, -1);
					if (mid == 0) {
						return true;
					} else if (mid > 0){
						boolean unlockMusicByMid = NativeUtil.isUnlockMusicByMid(mid);
						Log.d("notifyranklist---", mid + "...." + unlockMusicByMid);
						if (unlockMusicByMid)
							return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Actions other than mail always pass; a mail action passes only when msg_id is present and
	 * NativeUtil.canShowMsgById accepts it. Empty data, a missing id or bad JSON yield false.
	 */
	private static boolean checkRelateMessage(int notifyAction, String notifyData, String version) {
        if (notifyAction == NotificationUtil.NOTIFY_ACTION_MESSAGE) {
        	
        	if (!TextUtils.isEmpty(notifyData)) {
    			try {
    				JSONObject json = new JSONObject(notifyData);
    				if (json.has(NOTIFI_JSON_KEY_MSG_ID) && !json.isNull(NOTIFI_JSON_KEY_MSG_ID)) {
    					long msgId = json.optLong(NOTIFI_JSON_KEY_MSG_ID);
    					boolean relateResult = NativeUtil.canShowMsgById(Long.toString(msgId));
    					Log.d("notifymsg---", msgId + "" + relateResult);
    					if (relateResult) {
							return true;
						} else {
							return false;
						}
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
        	
        	return false;
        }
        
        return true;
    }

    /**
     * Needs GameApp.mContext to be set; number is inserted into the award detail string. Tapping
     * opens AppActivity with week_race set to true, and the fixed id 5004 makes a repeat replace
     * the shown notification.
     */
    public static void showGetWeekRaceDiamondNotification(String number) {
    	Context context = GameApp.mContext;
    	Intent i = new Intent(context, AppActivity.class).putExtra(BUNDLE_KEY_WEEK_RACE, true);
    	
    	String title = context.getString(R.string.class_message_awards_title);
    	String content = context.getString(R.string.class_message_awards_detail, number);
    	Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	
		// BigTextStyle lets the full award text show when expanded, and the default notification
		// sound plays on post.
		Notification notify = new NotificationCompat.Builder(context, Utilities.NOTIFICATION_CHANNEL_ID)
			.setSmallIcon(R.drawable.notification_icon)
			.setColor(0xFF2B4D62)
			.setContentTitle(title)
			.setContentText(content)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
			.setAutoCancel(true)
			.setSound(uri)
			.setContentIntent(PendingIntent.getActivity(context, 0, i, PendingIntentHelper.getMutability()))
			.build();
		
		android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Utilities.setNotificationChannel(nm);
		nm.notify(NOTIFICATION_ID_GET_WEEK_RACE_DIAMOND_MESSAGE, notify);
    }
}
