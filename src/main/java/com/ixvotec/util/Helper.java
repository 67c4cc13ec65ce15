/*
 * Collects static Android helpers for the cocos2d-x game host. They queue work onto the GL or main
 * thread, open store and web links, run the feedback mail flow, and compute small derived values.
 * initHandleAndGLSurfaceView must be called first, because runOnGLThread and runOnMainThread drop
 * their Runnable while the stored surface or handler is null. Feedback runs showFeedBackDialog,
 * then onSendGmail, then sendEmail, then feedbackByGmail, which tries explicit compose activities
 * before falling back to a chooser. Other helpers read the Cocos2dxActivity or GameApp context and
 * use SharePreferenceHelper for stored values.
 */
package com.ixvotec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Time;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.chino.znmod4.R;
import com.ixvotec.share.ShareCommons;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;

import java.io.File;
import java.util.zip.CRC32;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Helper {
  /**
   * Set by initHandleAndGLSurfaceView and replaced on each call, so runOnGLThread targets the
   * latest surface.
   */
  protected static GLSurfaceView sGLSurfaceView;
  /**
   * Created once, bound to the main looper, and kept across later init calls.
   */
  protected static Handler sMainThreadHandler;

  /**
   * The two values getABTestType can return.
   */
  public static final int AB_TEST_TYPE_A = 0;
  public static final int AB_TEST_TYPE_B = 1;

  public static final String GOOGLE_PLAY_STR = "https://play.google.com/store/apps/details?id=";
  public static final String FACEBOOK_PKG_NAME = "com.facebook.katana";
  public static final String WECHAT_PKG_NAME = "com.tencent.mm";
  public static final String WEIBO_PKG_NAME = "com.sina.weibo";
  public static final String MESSENGER_PKG_NAME = "com.facebook.orca";
  public static final String TWITTER_PKG_NAME = "com.twitter.android";
  /**
   * File name in app-private storage that getCDbgImagePath looks up.
   */
  public static final String SHARE_CD_BG_NAME = "share_CD_bg.jpg";

  public static void initHandleAndGLSurfaceView(GLSurfaceView surface) {
    if (sMainThreadHandler == null) {
      sMainThreadHandler = new Handler(Looper.getMainLooper());
    }
    sGLSurfaceView = surface;
  }

  public static void runOnGLThread(Runnable r) {
    if (sGLSurfaceView != null) {
      // queueEvent runs r on the surface's render thread; with no surface yet, r is silently
      // dropped.
      sGLSurfaceView.queueEvent(r);
    }
  }

  public static void runOnMainThread(Runnable r, long delayMillis) {
    if (sMainThreadHandler == null) {
      // Before init there is no handler, so the runnable is discarded instead of posted.
      return;
    }
    sMainThreadHandler.postDelayed(r, delayMillis);
  }

  public static void openUrl(final String stringUrl) {
    String stringLower = stringUrl.toLowerCase();
    if (stringLower.contains("details?id=")) {
      // 11 is the length of "details?id=", so ".../details?id=com.example.app" gives appId
      // "com.example.app". The index comes from the lowercased copy but slices the original
      // string, which keeps the id's case.
      String appId = stringUrl.substring(stringLower.indexOf("details?id=") + 11);
      try {
        Intent marketIntent = Cocos2dxActivity.getContext().getPackageManager().getLaunchIntentForPackage("com.android.vending");
        if (null != marketIntent) {
          marketIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
          marketIntent.setData(Uri.parse("market://details?id=" + appId));
          Cocos2dxActivity.getContext().startActivity(marketIntent);
        } else {
          throw new ActivityNotFoundException();
        }
      } catch (ActivityNotFoundException anfe) {
        // The web fallback opens the same app id over http.
        Cocos2dxActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
      }
    } else {
      try {
        Uri uri = Uri.parse(stringUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // Any other URL opens in whatever viewer handles it; failures such as no matching activity
        // are ignored.
        Cocos2dxActivity.getContext().startActivity(it);
      } catch (Exception e) {
      }
    }
  }

  public static void showFeedBackDialog() {
    final Context activity = AppActivity.getContext();
    ((Activity)activity).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.feedback_dialog_title);
        builder.setMessage(R.string.feedback_dialog_ask);
        // The positive slot carries the "no" label and only dismisses; the negative slot carries
        // "yes" and starts the mail flow.
        builder.setPositiveButton(R.string.dialog_btn_no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        builder.setNegativeButton(R.string.dialog_btn_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            onSendGmail();
          }
        });
        AlertDialog dlg = builder.create();
        // Touching outside does not dismiss, so the user has to pick a button.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
      }
    });
  }

  public static void onSendGmail() {
    Context context = Cocos2dxActivity.getContext();
    String email = ((Activity) context).getResources().getString(R.string.email_address);
    String subject = NativeUtil.getLanguageTextByKey("title_feedback");
    String content = NativeUtil.getLanguageTextByKey("text_feedback");

    String contentEx = ((Activity) context).getResources().getString(R.string.email_content_ex_info);
    String model = NativeUtil.getModel();
    String androidV = NativeUtil.getOSVersion();
    String version = NativeUtil.getVersionCode();
    String aid = NativeUtil.getAndroidId();
    String xid = NativeUtil.getUUID();
    String serveid = NativeUtil.getNetUUid();

    // The body runs: the extra-info header, then model, OS version, game version and three ids one
    // per line, then two blank lines, then the localized feedback text.
    content = contentEx + "\n" + "Model:" + model + "\n"
        + "Android Ver:" + androidV + "\n" + "Game Ver:" + version + "\n"
        + "A_ID:" + aid + "\n" + "X_ID:" + xid + "\n" + "Service_ID:"
        + serveid + "\n" + "\n" + "\n" + content + "\n" + "\n";

    // 2000 is the request code passed through to startActivityForResult.
    sendEmail(email, subject, content, 2000);
  }

  /**
   * Any exception from the attempts is caught and printed, so callers never see a failure.
   */
  public static void sendEmail(String toEmail, String title, String content, int requestCode) {
    try {
      // Try the Gmail compose activities first, then fall back to a chooser
      boolean bRet = feedbackByGmail("com.google.android.gm.ComposeActivityGmail", toEmail, title, content, requestCode);
      // Each fallback runs only when the previous attempt returned false.
      if (!bRet) {
        bRet = feedbackByGmail("com.android.mail.compose.ComposeActivityGmail", toEmail, title, content, requestCode);
      }
      if (!bRet) {
        feedbackByGmail("", toEmail, title, content, requestCode);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns what Commons.startActivityForResult reports for the intent built here, which sendEmail
   * uses to decide whether to try the next target.
   */
  public static boolean feedbackByGmail(String gmailClassName, String toEmail, String title, String content, int requestCode) {
    Activity activity = (Activity) Cocos2dxActivity.getContext();
    Intent data = new Intent();
    data.setAction(Intent.ACTION_SEND);
    // A non-empty class name pins the intent to that activity in the mail package; an empty one
    // leaves the intent implicit.
    if (!TextUtils.isEmpty(gmailClassName)) {
      data.setComponent(new ComponentName("com.google.android.gm", gmailClassName));
    }
    data.putExtra(Intent.EXTRA_EMAIL, new String[] { toEmail });
    data.putExtra(Intent.EXTRA_SUBJECT, title);
    data.putExtra(Intent.EXTRA_TEXT, content);
    if (!TextUtils.isEmpty(gmailClassName)) {
      return Commons.startActivityForResult(activity, data, requestCode);
    } else {
      // The implicit path limits targets to apps that handle message/rfc822 and wraps the intent
      // in a chooser titled with the localized "send_email" text.
      data.setType("message/rfc822");
      return Commons.startActivityForResult(activity, Intent.createChooser(data, NativeUtil.getLanguageTextByKey("send_email")), requestCode);
    }
  }

  /**
   * Splits devices into groups by Android ID; a device with an empty ID always gets type A.
   */
  public static int getABTestType() {
    String androidID = AppInfo.getAndroidId(GameApp.mContext);
    if (TextUtils.isEmpty(androidID)) {
      return AB_TEST_TYPE_A;
    }
    CRC32 crc32 = new CRC32();
    crc32.update(androidID.getBytes());
    // getValue is an unsigned 32-bit CRC held in a long, so the remainder is 0 or 1, matching
    // AB_TEST_TYPE_A and AB_TEST_TYPE_B. The same ID always lands in the same group.
    return (int) (crc32.getValue() % 2);
  }

  public static String getCDbgImagePath() {
    // getFileStreamPath resolves the name inside the app's private files directory; null comes
    // back when the file does not exist.
    File fileCDBG = GameApp.mContext.getFileStreamPath(SHARE_CD_BG_NAME);
    if (fileCDBG.exists()) {
      return fileCDBG.getAbsolutePath();
    } else {
      return null;
    }
  }

  /**
   * Stores the file's MD5 under key_share_bg_file_md5; a missing file leaves any earlier stored
   * value unchanged.
   */
  public static void saveFileMD5(File file) {
    if (!file.exists()) {
      return;
    }
    String originalMd5 = MD5Util.fileToMD5(file.getAbsolutePath());
    SharePreferenceHelper.setString("key_share_bg_file_md5", originalMd5);
  }

  public static int getScoreLevel() {
    // Share scenes 2 and 3 report score level 0 instead of the native value.
    if (ShareCommons.sResultShareScene == 2 || ShareCommons.sResultShareScene == 3) {
      return 0;
    } else {
      return NativeUtil.getScoreLevel();
    }
  }

  public static int getHallLevel() {
    // The default of 1 survives when the native string is null or not an integer, because the
    // parse exception is caught.
    int hallLevelValue = 1;
    try {
      hallLevelValue = Integer.parseInt(NativeUtil.getHallLevel());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return hallLevelValue;
  }

  public static void printKeyHash() {
  }

  public static void openMainPage(String url) {
    try {
      PackageInfo pInfo = GameApp.mContext.getPackageManager().getPackageInfo(FACEBOOK_PKG_NAME, 0);
      if (pInfo.versionCode >= 3002850) {
        Uri uri = Uri.parse("fb://facewebmodal/f?" + "href=" + url);
        Commons.startActivity(GameApp.mContext, new Intent(Intent.ACTION_VIEW, uri));
      } else {
        Commons.startActivity(GameApp.mContext, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      }
    } catch (PackageManager.NameNotFoundException e) {
      Commons.startActivity(GameApp.mContext, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
  }

  /**
   * Returns the next moment at targethour, keeping the current minute and second; when the current
   * hour already equals targethour, curtime comes back unchanged.
   */
  public static long getTriggerAtMillis(long curtime, int targethour) {
    final Time time = new Time();
    time.set(curtime);

    int year = time.year;
    int month = time.month;
    int day = time.monthDay;
    int minute = time.minute;
    int hour = time.hour;
    int sec = time.second;

    if (hour != targethour) {
      // Still ahead today: same date, with the clock moved to targethour.
      if (hour < targethour) {
        Time t = new Time();
        t.set(sec, minute, targethour, day, month, year);
        curtime = t.toMillis(true);
      } else if (hour > targethour) {
        Time t = new Time();
        t.set(curtime + (24 - hour + targethour) * 60 * 60 * 1000);
        curtime = t.toMillis(true);
      }
    }

    return curtime;
  }

  public static boolean isHaveGotWeekRaceDiamond(String weekRaceId) {
    // An empty id never counts as claimed.
    if (TextUtils.isEmpty(weekRaceId)) {
      return false;
    }
    // Comma-separated ids already claimed, read from preferences; an empty value means none have
    // been claimed.
    String weekRaceIds = SharePreferenceHelper.getString("key_get_week_race_diamond_ids", "");
    // For example, stored ",12,34" checked for "3" searches ",12,34," for ",3," and fails, while
    // "34" matches.
    if (!TextUtils.isEmpty(weekRaceIds)) {
      // Ids are stored as ",<id>"; a trailing comma makes the match a whole id.
      return (weekRaceIds + ",").contains("," + weekRaceId + ",");
    }
    return false;
  }
}
