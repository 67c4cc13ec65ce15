/*
 * Shows a share screen for a song mix: the title and description arrive as intent extras, the CD
 * image spins, and the track from ShareCommons.sTrackJson plays while the screen is open. start
 * builds the intent, onCreate reads it, wires the buttons and starts playback, onResume restarts
 * playback and the spin, and onPause calls stopRecord on the player. The camera and gallery
 * buttons share one lazily made PictureSelector, which calls back into onPictureChanged. A
 * successful pick swaps the CD image and sets the static sSelectCustomImage flag, which share()
 * reads to decide whether to pass a custom image path.
 */
package com.ixvotec.tile2.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.chino.znmod4.R;
import com.ixvotec.share.ShareCommons;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.ui.view.CircularImageView;
import com.ixvotec.util.Helper;
import com.ixvotec.util.MusicTrackPlayMgr;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PictureSelector;

import np.IntegrityChecker;

public class SongMixShareActivity extends Activity implements PictureSelector.IPictureChanged {

	/**
	 * Intent extra keys written by start and read back by parseIntent; both sides must use the
	 * same strings.
	 */
	private static final String EXTRA_SHARE_TITLE = "extra_share_title";
	private static final String EXTRA_SHARE_DESC = "extra_share_desc";
	
	private static final int CLICK_SHARE_BTN_INTERVAL = 800;
	
	private TextView mDescription;
	private TextView mSongName;
	private TextView mShareButton;
	private CircularImageView mCd;
	private ImageView mCloseButton;
	private ImageView mOpenCamera;
	private ImageView mOpenGallery;

	/**
	 * Null until the first camera or gallery tap and reused after that, which is why the result
	 * callbacks check it for null.
	 */
	private PictureSelector mPictureSelector = null;
	/**
	 * Keeps the running spin so the next call can cancel it, leaving at most one rotation animator
	 * driving mCd.
	 */
	private ObjectAnimator mRotateAnimation = null;


	/**
	 * The share button calls share() only while this is true.
	 */
	private boolean mCurShareFinish = true;
	private long 	mLastClickShareBtnTime = 0;
	private String mShareTitle = null;
	private String mShareDescription = null;

	/**
	 * Static, so it outlives this instance's fields: set after a custom picture is decoded, read
	 * in share(), and cleared in onDestroy.
	 */
	public static boolean sSelectCustomImage = false;

	/**
	 * A non-Activity context, such as the application context, has no task to join, so the new
	 * activity needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void start(Context context, String title, String description) {
		Intent intent = new Intent(context, SongMixShareActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		intent.putExtra(EXTRA_SHARE_TITLE, title);
		intent.putExtra(EXTRA_SHARE_DESC, description);
		context.startActivity(intent);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the check fails the process is ended and none of the setup below runs.
		if (!IntegrityChecker.checkIntegrity(this)) {
			System.exit(0);
			finish();
			return;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_mix_share);
		// parseIntent must run before initViews, which copies mShareTitle and mShareDescription
		// into the text views; in the other order both would still be null there.
		parseIntent();
		initViews();
		hideSystemUI();
		MusicTrackPlayMgr.getInstance().initTrack(ShareCommons.sTrackJson);
		MusicTrackPlayMgr.getInstance().playRecord();

		// Records in shared static state that the current share came from the song mix screen.
		ShareCommons.sResultShareScene = ShareCommons.RESULT_SHARE_SCENE_SONG_MIX;
	}

	/**
	 * With no intent both fields stay null and the text views show empty text.
	 */
	private void parseIntent() {
		Intent mIntent = getIntent();
		if (mIntent == null) {
			return;
		}

		mShareTitle = mIntent.getStringExtra(EXTRA_SHARE_TITLE);
		mShareDescription = mIntent.getStringExtra(EXTRA_SHARE_DESC);
	}

	private void initViews() {
		mCd = (CircularImageView) findViewById(R.id.img_CD);
		mSongName = (TextView) findViewById(R.id.song_name);
		mSongName.setText(mShareTitle);
		mDescription = (TextView) findViewById(R.id.description);
		mDescription.setText(mShareDescription);
		mShareButton = (TextView) findViewById(R.id.btn_share);
		// The label is looked up by key in the localized text table instead of coming from
		// resources.
		mShareButton.setText(NativeUtil.getLanguageTextByKey("shareh5_cm_button_valentine"));
		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurShareFinish){
					share();
				}
			}
		});
		mCloseButton = (ImageView) findViewById(R.id.img_btn_close);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the native side the view is closing before the activity finishes.
				NativeUtil.onShareH5ViewClosed();
				finish();
			}
		});
		mOpenCamera = (ImageView) findViewById(R.id.btn_camera);
		mOpenCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must come before the open call so mPictureSelector is not null.
				initPictureSelector();
				// The permission answer returns through onRequestPermissionsResult, which forwards
				// it to this same selector.
				mPictureSelector.openCameraWithPermissionCheck();
			}
		});

		mOpenGallery = (ImageView) findViewById(R.id.btn_gallery);
		mOpenGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPictureSelector();
				mPictureSelector.openGallery();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MusicTrackPlayMgr.getInstance().onResume();
		// The spin restarts on every resume; startRotateAnimation cancels the earlier animator, so
		// repeated resumes don't stack animators.
		startRotateAnimation(mCd);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MusicTrackPlayMgr.getInstance().stopRecord();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ShareHelper gets every result first, then the selector if one exists; neither call
		// filters on requestCode here.
		ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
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

	private void initPictureSelector() {
		if (mPictureSelector == null) {
			mPictureSelector = new PictureSelector(this);
			mPictureSelector.setOnPictureChangedListener(this);
		}
	}

	private void hideSystemUI() {
		// The immersive flags need API 19, the first level above JELLY_BEAN_MR2.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.GONE);
			// Hides the status and navigation bars and lays content out under them; sticky
			// immersive lets a swipe show the bars briefly before they hide again.
			decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	@Override
	public void onPictureChanged(boolean isSuccess, String filePath) {
		// A failed pick or an empty path leaves the current image and the flag as they were, but
		// the spin below still restarts.
		if (isSuccess && !TextUtils.isEmpty(filePath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, null);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
			mCd.setImageDrawable(drawable);
			sSelectCustomImage = true;
		}
		startRotateAnimation(mCd);
	}

	private void startRotateAnimation(View view) {
		// ObjectAnimator exists only from API 11, so older devices get no spin at all.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		ObjectAnimator rotateAnimation =
				ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
		// One full turn every 15000 ms at constant speed, repeating until the next call or
		// onDestroy stops it.
		rotateAnimation.setDuration(15000);
		rotateAnimation.setRepeatMode(ValueAnimator.RESTART);
		rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// Cancel the old animator before replacing it, or both would keep writing rotation to the
		// same view.
		if (mRotateAnimation != null) {
			mRotateAnimation.cancel();
		}
		mRotateAnimation = rotateAnimation;
		rotateAnimation.start();
	}

	/**
	 * Each share gets a fresh id first. Example: after a custom picture was picked, the path from
	 * Helper.getCDbgImagePath() is passed; otherwise null is passed for the image.
	 */
	private void share(){
		ShareCommons.generateNewShareUUID();
		ShareHelper.getInstance().songMixShare(this, mShareTitle, null,
				sSelectCustomImage ? Helper.getCDbgImagePath() : null, ShareCommons.TYPE_SYSTEM_SHARE);
		mCurShareFinish = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset here because a static field would otherwise carry the custom image into the next
		// instance.
		sSelectCustomImage = false;
		// The spin repeats forever, so it has to be cancelled when the screen goes away.
		if (mRotateAnimation != null) {
			mRotateAnimation.cancel();
		}
	}
}
