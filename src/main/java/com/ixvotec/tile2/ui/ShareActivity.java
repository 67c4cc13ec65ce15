/*
 * Shows a full-screen share screen after a game. It includes a background cut from an asset, the
 * song name, the score, a star or crown rank, and a spinning CD whose picture the player can
 * replace from the camera or gallery. onCreate reads the show type from the intent, then reads
 * ShareCommons and preferences, builds the views and starts the recorded music track. onResume
 * restarts the animations and the track, and onPause stops the track and drops pending handler
 * messages and any tip popup. Clicks go to ShareHelper for sharing or to a lazily created
 * PictureSelector for pictures, and activity and permission results are forwarded to both.
 */
package com.ixvotec.tile2.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chino.znmod4.R;
import com.ixvotec.share.ShareCommons;
import com.ixvotec.share.ShareContent;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.ui.view.CircularImageView;
import com.ixvotec.tile2.ui.view.ScoreRankView;
import com.ixvotec.util.CMLog;
import com.ixvotec.util.Commons;
import com.ixvotec.util.FileUtils;
import com.ixvotec.util.Helper;
import com.ixvotec.util.JumpAnimator;
import com.ixvotec.util.MemUtil;
import com.ixvotec.util.MusicTrackPlayMgr;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PictureSelector;
import com.ixvotec.util.SharePreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import np.IntegrityChecker;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Acts as its own click listener, share callback and picture-change callback, so ShareHelper and
 * PictureSelector call back into this instance.
 */
public class ShareActivity extends Activity implements
		View.OnClickListener, ShareHelper.IShareListener,
		PictureSelector.IPictureChanged {
	private static final String TAG = "ShareActivity";

	/**
	 * Values carried in the EXTRA_SHOW_TYPE intent extra. Any value other than
	 * SHOW_TYPE_SPECIAL_MUSIC gets the default look.
	 */
	private static final int SHOW_TYPE_DEFAULT = 0;
	private static final int SHOW_TYPE_SPECIAL_MUSIC = 1;
	private int mShowType = SHOW_TYPE_DEFAULT;

	/**
	 * Message codes handled by mHandler. The two CANCEL codes are posted 5000 ms after their
	 * matching SHOW code.
	 */
	private static final int MSG_SHOW_WINDOW_FOR_GALLERY = 1;
	private static final int MSG_SHOW_WINDOW_FROM_SHARE_BUTTON = 2;
	private static final int MSG_CANCEL_WINDOW_FOR_GALLERY = 3;
	private static final int MSG_CANCEL_WINDOW_FOR_SHARE_BUTTON = 4;
	private static final String EXTRA_SHOW_TYPE = "show_type";

	private TextView mTxtGameScore;
	private TextView mTxtSongName;
	private TextView mTxtShare;
	private ImageView mImgOpenCamera;
	private ImageView mImgOpenGallery;
	private CircularImageView mCircleImageView; // 专辑信息
	private ImageView mImgLight; // 灯光效果
	private ImageView mImgClose;
	private ScoreRankView mRankView;// 星级显示
	private String mSongName;
	private Typeface mFace = null;
	private boolean mIsFristShare = false; // 是否是第一次分享
	private PictureSelector mPictureSelector = null;
	/**
	 * Holds at most one tip popup at a time. initPopWindow dismisses and replaces any previous
	 * one.
	 */
	private PopupWindow mPop = null;
	private ObjectAnimator mRotateAnimator = null;
	/**
	 * While true, the gallery and camera icons keep flashing in turn. Tapping either icon sets it
	 * to false.
	 */
	private boolean mSplashAnimationTag = false;
	/**
	 * Set only after the gallery tip has been shown. onPictureChanged needs it before it queues
	 * the share-button tip.
	 */
	private boolean mHasShowSplashAnimation = false;
	private boolean mIsZhCN = false;// 是否只中文
	private boolean mIsShowChristmas = false; // 是否显示圣诞
	private long mLastClickShareBtnTime = 0; // 上次点击分享按钮的时刻
	/**
	 * Minimum gap in milliseconds between two accepted share clicks.
	 */
	private static int CLICK_SHARE_BTN_INTERVAL = 800;// 点击分享按钮的时间间隔

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If verification fails, the process exits before super.onCreate runs, so no view is ever
		// built.
		if (!IntegrityChecker.verify(this)) {
			System.exit(0);
			finish();
			return;
		}
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(this).inflate(R.layout.activity_share, null);
		setContentView(v);
		// Must run before initViews and getBackgroundBt, because both choose their drawables from
		// mShowType.
		parseIntent(getIntent());
		mIsShowChristmas = false;
		// 读取客户端数据部分
		mSongName = ShareCommons.sSongName; // 歌曲名字
		// The first-share state is true only if the preference has never been set to false and
		// ShareHelper reports a first-show tip.
		mIsFristShare = SharePreferenceHelper.getBoolean(
				"key_is_first_shared", true)
				&& ShareHelper.getInstance().isHaveTipFirstShow();

		initViews();
		ShareHelper.getInstance().setOnShareListener(this);
		Cocos2dxHelper.init(this);

		// Loads the track data passed through ShareCommons and starts it. onPause stops it and
		// onResume resumes it.
		MusicTrackPlayMgr.getInstance().initTrack(ShareCommons.sTrackJson);
		MusicTrackPlayMgr.getInstance().playRecord();
		
		// The background is decoded once here, so a later onNewIntent with another show type does
		// not change it.
		Drawable d = new BitmapDrawable(getResources(), getBackgroundBt());
		v.setBackgroundDrawable(d);// 设置背景图片
	}

	/**
	 * Static entry point. The show type travels as an int extra, and parseIntent reads it back
	 * with SHOW_TYPE_DEFAULT as the fallback.
	 */
	public static void invokeActivity(Context ctx, int showType) {
		CMLog.debug(TAG, "invokeActivity");
		Intent intent = new Intent(ctx, ShareActivity.class);
		intent.putExtra(EXTRA_SHOW_TYPE, showType);
		ctx.startActivity(intent);
	}

	/**
	 * 初始化方法
	 */
	private void initViews() {
		mTxtGameScore = (TextView) findViewById(R.id.txt_game_score);

		mTxtSongName = (TextView) findViewById(R.id.txt_song_name);
		mTxtSongName.setText(mSongName);

		setTextTypeFace(mTxtSongName);
		setTextTypeFace(mTxtGameScore);
		
		// The score text comes from ShareCommons as it stands. The share action later reads its
		// score from NativeUtil instead.
		mTxtGameScore.setText(ShareCommons.sScore);

		mTxtShare = (TextView) findViewById(R.id.btn_share);
		mTxtShare.setText(NativeUtil.getLanguageTextByKey("share_title"));
		mImgOpenCamera = (ImageView) findViewById(R.id.img_open_camera);
		mImgOpenGallery = (ImageView) findViewById(R.id.img_open_gallery);
		mImgLight = (ImageView) findViewById(R.id.img_light);
		mCircleImageView = (CircularImageView) findViewById(R.id.img_CD);
		mImgClose = (ImageView) findViewById(R.id.img_btn_close);

		RelativeLayout.LayoutParams layoutParams;
		layoutParams = (RelativeLayout.LayoutParams) mTxtShare.getLayoutParams();
		// Sets the share button style, its bottom margin in dp and the default CD artwork, which
		// depends on the show type.
		if (!mIsShowChristmas) {
			mTxtShare.setBackgroundResource(R.drawable.bnt_share_xmas_h5_normal);
			mTxtShare.setTextColor(getResources().getColor(
					R.color.share_btn_text_blue));
			layoutParams.bottomMargin = Commons.dp2px(50);
			mTxtShare.setLayoutParams(layoutParams);

			if (SHOW_TYPE_SPECIAL_MUSIC == mShowType) {
				mCircleImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.cd_default_bg_special_music));
			} else {
				mCircleImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.cd_default_bg));
			}
		} else {
			mTxtShare.setBackgroundResource(R.drawable.bnt_share_xmas_h5);
			mTxtShare.setTextColor(getResources().getColor(
					R.color.share_btn_text_white));
			layoutParams.bottomMargin = Commons.dp2px(30);
			mTxtShare.setLayoutParams(layoutParams);
			mCircleImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.cd_default_bg));
		}

		// 分享层星级显示级别
		mRankView = (ScoreRankView) findViewById(R.id.score_rank_view);
		// Levels below 4 show that many stars, and higher levels show crowns counted from 1. For
		// example, level 2 gives 2 stars and level 5 gives 5 - 3 = 2 crowns.
		int scoreLevel = getScoreLevel();
		boolean bStar = scoreLevel < 4;
		if (bStar) {
			scoreLevel = scoreLevel % 4;
		} else {
			scoreLevel -= 3;
		}
		int resId = bStar ? R.drawable.icon_star : R.drawable.icon_crown;
		mRankView.setRankResource(resId, scoreLevel);
		
		mTxtShare.setOnClickListener(this);
		mCircleImageView.setOnClickListener(this);
		mImgOpenGallery.setOnClickListener(this);
		mImgOpenCamera.setOnClickListener(this);
		mImgClose.setOnClickListener(this);
	}

	/**
	 * 设置字体(Futura condensed.ttf)
	 */
	private void setTextTypeFace(TextView txt) {
		// The font is loaded once and cached in mFace. If loading fails, the error is logged,
		// mFace stays null, the view keeps its default typeface and the next call tries again.
		if (mFace == null) {
			try {
				mFace = Typeface.createFromAsset(getAssets(),
						"fonts/Futura condensed.ttf");
			} catch (RuntimeException e) {
				CMLog.error(TAG, e.getMessage());
				mFace = null;
			}
		}
		if (mFace != null) {
			txt.setTypeface(mFace);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called in both onResume and onPause so the system bars stay hidden across focus changes.
		hideSystemUI();
		checkShowFloat();
		loadCurrentCDBg();
		CMLog.debug(TAG, "onResume");
		MemUtil.log("ShareActivity onResume ", this);
		// startRotateAnimation cancels the spin from the previous resume, so repeated resumes
		// never stack spins.
		startRotateAnimation(mCircleImageView); // CD装载效果
		if (SHOW_TYPE_SPECIAL_MUSIC == mShowType) {
			mImgLight.setVisibility(View.VISIBLE);
			startSplashAnimation(mImgLight);// 闪烁灯光效果
			startJumpAnimation(mTxtShare);// 跳动分享效果
		} else {
			mImgLight.setVisibility(View.GONE);
		}
		
		MusicTrackPlayMgr.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideSystemUI();
		MemUtil.log("ShareActivity onPause", this);
		// Drops pending tip and dismissal messages so none fire while the activity is paused. Any
		// popup still visible is dismissed right after.
		mHandler.removeCallbacksAndMessages(null);
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
		MusicTrackPlayMgr.getInstance().stopRecord();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CMLog.debug(TAG, "onStop");
	}

	// Load the current album artwork.
	private void loadCurrentCDBg() {
		// Looks in the app's private files directory. When the file exists, its image replaces the
		// CD artwork on every resume, and when it is missing the current artwork stays.
		File tempFile = getFileStreamPath("share_CD_bg.jpg");
		if(tempFile.exists()){
			Bitmap bitmap = BitmapFactory.decodeFile(
					tempFile.getAbsolutePath(), null);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
			mCircleImageView.setImageDrawable(drawable);
		}
	}
	
	// Show the CD image.
	private void checkShowFloat() {
		mCircleImageView.setVisibility(View.VISIBLE);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Below Honeycomb every message is ignored, matching the animation helpers that also
			// do nothing there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (msg.what == MSG_SHOW_WINDOW_FOR_GALLERY) {// 显示打开相册的提示
					View popView = LayoutInflater.from(ShareActivity.this)
							.inflate(R.layout.pop_up_from_right, null);
					String title = getString(R.string.tip_one);
					initPopWindow(popView, title);
					startSplashAnimation(mImgOpenGallery);

					// Positions the tip to the left of and above the camera icon. If the camera is
					// at (600, 900) on screen and the gallery icon is 80 px wide, popLeft is 600 -
					// 80 - dp2px(15).
					int[] location = new int[2];
					mImgOpenCamera.getLocationOnScreen(location);
					// 显示位置
					int popWidth = mPop.getContentView().getMeasuredWidth();
					int rightMargin = Commons.dp2px(15);
					int popLeft = location[0] - mImgOpenGallery.getWidth()
							- rightMargin;
					int popTop = location[1] - Commons.dp2px(10)
							- mImgOpenCamera.getHeight();
					mPop.showAtLocation(mImgOpenGallery, Gravity.TOP
							| Gravity.LEFT, popLeft, popTop);

					// The gallery tip closes itself after 5 seconds unless onPause removes the
					// message first.
					mHandler.sendEmptyMessageDelayed(
							MSG_CANCEL_WINDOW_FOR_GALLERY, 5000);
					mHasShowSplashAnimation = true;
				} else if (msg.what == MSG_SHOW_WINDOW_FROM_SHARE_BUTTON) {// 显示相册里提示
					View popView2 = LayoutInflater.from(ShareActivity.this)
							.inflate(R.layout.pop_up_from_right, null);
					String title = getString(R.string.tip_two);
					initPopWindow(popView2, title);
					// The share-button tip uses a fixed offset of 20 dp and 100 dp from the
					// top-left corner instead of a position taken from a view.
					int popLeft = Commons.dp2px(20);
					int popTop = Commons.dp2px(100);
					mPop.showAtLocation(mTxtShare, Gravity.TOP
							| Gravity.LEFT, popLeft, popTop);
					mHandler.sendEmptyMessageDelayed(
							MSG_CANCEL_WINDOW_FOR_SHARE_BUTTON, 5000);
				} else if (msg.what == MSG_CANCEL_WINDOW_FOR_GALLERY) {
					// The popup is dismissed and cleared only if it is still showing. A popup that
					// was already closed stays referenced until initPopWindow replaces it.
					if (mPop != null && mPop.isShowing()) {
						mPop.dismiss();
						mPop = null;
					}
				} else if (msg.what == MSG_CANCEL_WINDOW_FOR_SHARE_BUTTON) {
					if (mPop != null && mPop.isShowing()) {
						mPop.dismiss();
						mPop = null;
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the share button sets a platform code. Every other view keeps -1 and never reaches
		// the share block below.
		int shareplat = -1;
		switch (v.getId()) {
		case R.id.btn_share:// 分享按钮
			shareplat = ShareCommons.TYPE_SYSTEM_SHARE;
			break;
		case R.id.img_CD:
			checkPicSelectorInit();
			mPictureSelector.openGallery();
			// After the CD is tapped, the first-share state is no longer true, so onDestroy will
			// not store the preference.
			mIsFristShare = false;
			break;
		case R.id.img_btn_close:
			// Tells the native game that the share view closed before the activity finishes.
			// onBackPressed does the same.
			NativeUtil.onShareH5ViewClosed();
			finish();
			break;
		case R.id.img_open_camera:
			mSplashAnimationTag = false;
			checkPicSelectorInit();
			mPictureSelector.openCameraWithPermissionCheck();
			break;
		case R.id.img_open_gallery:
			mSplashAnimationTag = false;
			checkPicSelectorInit();
			mPictureSelector.openGallery();
			break;
		default:
			break;
		}
		
		if(shareplat>0){
			//点击分享按钮时添加限制
			long curTickTime = System.currentTimeMillis();
			// Debounces the share button. If the last accepted click was at t=1000, a click at
			// 1500 is ignored because the gap of 500 is not over 800. The timestamp stays at 1000,
			// so a click at 1900 is accepted.
			if(curTickTime-mLastClickShareBtnTime>CLICK_SHARE_BTN_INTERVAL){
				mLastClickShareBtnTime = curTickTime;
				
				// The listener is registered again before every share, because onDestroy clears it
				// on the shared ShareHelper singleton.
				ShareHelper.getInstance().setOnShareListener(this);
				
				String score = NativeUtil.getScore();
				ShareHelper.getInstance().socialShare(
						score, mSongName, null,
						shareplat);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		NativeUtil.onShareH5ViewClosed();// 通知游戏恢复
	}

	private void checkPicSelectorInit() {
		// The selector is created on first use and registers this activity for picture callbacks.
		// The result forwarders below skip it while it is null.
		if (mPictureSelector == null) {
			mPictureSelector = new PictureSelector(this);
			mPictureSelector.setOnPictureChangedListener(this);
		}
	}

	@Override
	public void onShare(ShareContent shareContent) {
		// ShareHelper calls this with the prepared content, and the content is passed back to
		// ShareHelper to send to the platform.
		ShareHelper.getInstance().sharePlatform(this, shareContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both helpers get every result. Each is expected to ignore request codes it did not
		// start.
		ShareHelper.getInstance().onActivityResult(requestCode, resultCode,
				data);
		if (mPictureSelector != null) {
			mPictureSelector.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mPictureSelector != null) {
			mPictureSelector.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CMLog.debug(TAG, "onDestroy");
		// Clears the singleton's reference to this activity before ShareHelper tears down.
		ShareHelper.getInstance().setOnShareListener(null);
		ShareHelper.getInstance().destory();

		// 保存是否第一次分享的状态
		if (mIsFristShare) {
			SharePreferenceHelper.setBoolean("key_is_first_shared",
					false);
		}
		mPictureSelector = null;
		if (mRotateAnimator != null) {
			mRotateAnimator.cancel();
		}

	}

	@Override
	public void onPictureChanged(boolean success, String filePath) {
		// Swaps the CD image only on a successful pick with a non-empty path. A failed pick leaves
		// the current image.
		if (success && !TextUtils.isEmpty(filePath)) {// 成功选择
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, null);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
			mCircleImageView.setImageDrawable(drawable);
		}

		// The share-button tip is queued with a 500 ms delay only on a first share, and only after
		// the gallery tip has appeared.
		if (mIsFristShare && mHasShowSplashAnimation) {
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_WINDOW_FROM_SHARE_BUTTON,
					500);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				startRotateAnimation(mCircleImageView);
			}
		}
	}

	/**
	 * 获取分数所对应的等级
	 * 
	 * @return 等级数
	 */
	private int getScoreLevel() {
		return Helper.getScoreLevel();
	}

	/**
	 * 初始化提示弹窗
	 */
	private void initPopWindow(View popView, String title) {
		// Closes and drops any earlier popup so two tips are never on screen at once.
		if (mPop != null) {
			if (mPop.isShowing()) {
				mPop.dismiss();
			}
			mPop = null;
		}
		// The popup wraps its content and uses the tip text view from the given layout, with the
		// cached font.
		mPop = new PopupWindow(popView, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPop.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 设置文本信息及字体
		TextView mTxt = (TextView) popView
				.findViewById(R.id.txt_popup_window_content);
		mTxt.setText(title);
		setTextTypeFace(mTxt);
	}

	/**
	 * 开始闪烁效果
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void startSplashAnimation(View view) {
		// Plays alpha and X/Y scale together. Each child runs 1500 ms and repeats once, so one
		// flash cycle lasts about 3000 ms before the listener chains the next one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		} else {
			AnimatorSet animationSet = new AnimatorSet();// 闪动
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha",
					new float[] { 1f, 0.6f, 1.0f });
			animator.setRepeatCount(1);
			animator.setRepeatMode(ObjectAnimator.REVERSE);

			ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "scaleX",
					new float[] { 1f, 1.1f, 1.0f });
			oa1.setRepeatCount(1);
			oa1.setRepeatMode(ObjectAnimator.RESTART);

			ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "scaleY",
					new float[] { 1f, 1.1f, 1.0f });
			oa2.setRepeatCount(1);
			oa2.setRepeatMode(ObjectAnimator.RESTART);
			animationSet.setDuration(1500);
			animationSet.playTogether(animator, oa1, oa2);
			animationSet.addListener(new CMAnimationListener(view));
			animationSet.start();
		}
	}

	/**
	 * Holds the view whose flash just ended, so onAnimationEnd can decide which view flashes next.
	 */
	class CMAnimationListener implements Animator.AnimatorListener {
		private View view = null;

		public CMAnimationListener(View v) {
			this.view = v;
		}

		@Override
		public void onAnimationStart(Animator animator) {

		}

		/**
		 * This chains the next flash. The light flashes until the activity is destroyed. The
		 * gallery and camera icons alternate only while mSplashAnimationTag is true, and tapping
		 * either icon clears it, which ends the chain after the current cycle.
		 */
		@Override
		public void onAnimationEnd(Animator animator) {
			// The check stops the chain when the activity is gone. isDestroyed comes from the
			// framework Activity.
			if (this.view == null || isDestroyed()) {
				return;
			}
			switch (view.getId()) {
			case R.id.img_light:
				startSplashAnimation(mImgLight);
				break;
			case R.id.img_open_gallery:
				if (mSplashAnimationTag) {
					startSplashAnimation(mImgOpenCamera);
				}
				break;
			case R.id.img_open_camera:
				if (mSplashAnimationTag) {
					startSplashAnimation(mImgOpenGallery);
				}
				break;
			}
		}

		@Override
		public void onAnimationCancel(Animator arg0) {

		}

		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

	}

	/**
	 * 开始旋转效果
	 */
	@SuppressLint("NewApi")
	private void startRotateAnimation(View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		} else {
			// Each call builds a new rotation from 0 to 360 degrees on the given view.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",
					new float[] { 0, 360 });
			// Linear, infinite, and 360° per 15000 ms gives a steady 24°/s spin. Each call stops
			// the spin it started before, and onDestroy stops the last one.
			animator.setDuration(15000);
			animator.setRepeatMode(ObjectAnimator.RESTART);
			animator.setRepeatCount(ObjectAnimator.INFINITE);
			animator.setInterpolator(new LinearInterpolator());
			if (mRotateAnimator != null) {
				mRotateAnimator.cancel();
			}
			mRotateAnimator = animator;
			animator.start();
		}
	}

	/**
	 * 开启分享跳动的提示
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void startJumpAnimation(View view) {
		// Below Honeycomb the share button does not bounce. Above it, JumpAnimator handles the
		// timing with the given arguments.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		} else {
			JumpAnimator animator = new JumpAnimator(view, 1500, 0, 500, 0.5f);
			animator.initIfNecessary();
		}
	}

	/**
	 * 从本地获得背景图片
	 */
	private Bitmap getBackgroundBt() {
		// Decodes only a region of the chosen asset. For an 800x1280 default image, the 4/5 rule
		// gives Rect(0, 0, 640, 1024). The special-music asset is used whole.
		BitmapRegionDecoder mBitmapRegionDecoder = null;
		final int BACKGROUND_OFFSET_X = 20;
		Rect rect = new Rect(0, 0, 0, 0);
		Bitmap bt = null;
		InputStream inputStream = null;
		try {
			if(mIsShowChristmas){
				inputStream = getAssets().open("res/UI/UIPlist/bg_share_xmas.png");
				mBitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream,
						false);
				// This branch starts 20 px in from the left and keeps 31/40 of each size, so an
				// 800x1280 image gives Rect(20, 0, 620, 992).
				rect.set(BACKGROUND_OFFSET_X, 0, mBitmapRegionDecoder.getWidth() * 31 / 40, mBitmapRegionDecoder.getHeight() * 31 / 40);
			}else if(SHOW_TYPE_SPECIAL_MUSIC == mShowType){
				inputStream = getAssets().open("res/UI/UIPlist/bg_share_star_special_music.png");
				mBitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream,
						false);
				rect.set(0, 0, mBitmapRegionDecoder.getWidth(), mBitmapRegionDecoder.getHeight());
			}else{
				inputStream = getAssets().open("res/UI/UIPlist/bg_share_star.png");
				mBitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream,
						false);
				rect.set(0, 0, mBitmapRegionDecoder.getWidth() * 4 / 5, mBitmapRegionDecoder.getHeight() * 4 / 5);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			bt = mBitmapRegionDecoder.decodeRegion(rect, options);
		} catch (IOException e) {
			// If opening or decoding fails, the method returns null, and onCreate then wraps that
			// null in the background drawable.
			e.printStackTrace();
		} finally {
			// Closes the asset stream on both success and failure.
			FileUtils.close(inputStream);
		}

		return bt;
	}

	private void hideSystemUI() {
		// Runs only on API 19 and above, where the immersive sticky flag is available.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window _window = getWindow();
			final View decorView = _window.getDecorView();
			decorView.setSystemUiVisibility(View.GONE);
			decorView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates only mShowType. The onResume that follows applies it to the light and bounce
		// effects, but the background and the default CD image stay as onCreate set them.
		parseIntent(intent);
	}

	private void parseIntent(Intent intent) {
		// A null intent keeps the current show type, and an intent without the extra falls back to
		// SHOW_TYPE_DEFAULT.
		if (null != intent) {
			mShowType = intent.getIntExtra(EXTRA_SHOW_TYPE, SHOW_TYPE_DEFAULT);
		}
	}
}
