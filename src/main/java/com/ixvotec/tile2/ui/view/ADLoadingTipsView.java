/*
 * Shows a floating overlay that spins a loading circle and then swaps to a tips message, using the
 * application context in GameApp.mContext. showMessageToast holds at most one overlay in the
 * static mLoadingDialog. It shows it either as a custom-view Toast, when PhoneModelUtils reports
 * that device case, or as a TYPE_TOAST window added to the WindowManager and removed after
 * showTime ms. removeMessageToast takes it down early, and hasLoadingTipsView reports whether one
 * is held. The static mInfinite decides whether the spin repeats forever and whether a timeout
 * shows a failure toast.
 */
package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chino.znmod4.R;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.PhoneModelUtils;

public class ADLoadingTipsView extends LinearLayout {
	/**
	 * While non-null, an overlay is held and showMessageToast refuses to make another.
	 */
	private static ADLoadingTipsView mLoadingDialog = null; // 通过toast显示tips
	/**
	 * Read by startAnim inside the constructor, so it must be set before a new instance is built.
	 */
	private static boolean mInfinite = false;// 显示的是否为无限循环
	private Context mContext;
	private LinearLayout mLoadingLinearLayout;
	private LinearLayout mTipsLayout;
    private ImageView mLoadingCircle;
    private TextView mLoadingTv;
    private TextView mMsgTv;
    /**
     * Both constructors inflate and start the spin at once, before the view is attached anywhere.
     */
    public ADLoadingTipsView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ADLoadingTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		// Inflates into this layout itself, so the findViewById calls below search this view's
		// children.
		LayoutInflater.from(mContext).inflate(R.layout.message_tag_ad_loading_view, this);
		mLoadingLinearLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mLoadingCircle = (ImageView) findViewById(R.id.loading_cicle);
		mLoadingTv = (TextView) findViewById(R.id.loading_tv);
		mTipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
		mMsgTv=(TextView) findViewById(R.id.msg_toast_text);
		startAnim();
	}



    /**设置文字**/
    private void  setMsgText(String content){
		mMsgTv.setText(content);
	}
	private void startAnim(){
		// 播放旋转动画 以自身中心为圆点
		RotateAnimation animation = null;
		// Going from 359 down to 0 degrees turns the circle counter-clockwise about its own
		// centre.
		float fromDegrees = 359f;
		float toDegrees = 0f;

		int pivotXType = RotateAnimation.RELATIVE_TO_SELF;
		float pivotXValue = 0.5f;
		int pivotYType = RotateAnimation.RELATIVE_TO_SELF;
		float pivotYValue = 0.5f;

		animation = new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType,
										pivotYValue);
		animation.setDuration(500);
		animation.setRepeatMode(Animation.RESTART);
		// Finite case: one repeat gives two 500 ms turns, so the tips appear after about 1000 ms.
		// Infinite case: the animation never ends, so the loading circle stays until the window is
		// removed.
		if(mInfinite)
			animation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		else
			animation.setRepeatCount(1);
		animation.setInterpolator(new LinearInterpolator());// 匀速
		// Clears any earlier animation on the circle before starting this one.
		mLoadingCircle.clearAnimation();
		mLoadingCircle.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
				// Runs after the last repeat and swaps the loading row for the tips row.
				mLoadingLinearLayout.setVisibility(View.GONE);
				mTipsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

	}

	public static boolean hasLoadingTipsView(){
		return mLoadingDialog !=null;
	}
	public static void removeMessageToast(){
		// Static, so it relies on the app-wide context instead of a view's own.
		Context context= GameApp.mContext;
		if(context==null||mLoadingDialog==null)
			return;
		try{
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			// Exceptions, such as the view never having been added through this WindowManager, are
			// ignored, and the slot is cleared anyway.
			wm.removeView(mLoadingDialog);
		}catch (Exception e){
			//do nothing
		}
		mLoadingDialog=null;
		mInfinite = false;
	}
	/**
	 * The two-argument form is the finite case.
	 */
	public static void showMessageToast(int showTime,boolean isLuck){
		showMessageToast(showTime,isLuck,false);
	}
	public static void showMessageToast(int showTime,boolean isLuck, boolean infinite) {
		Context context=GameApp.mContext;
		if(context==null)
			return;
		// Landscape only when the configuration says so; the result is used only in the toast
		// branch.
		boolean isPortrait=true;
		Configuration cf=context.getResources().getConfiguration();
		if(cf!=null&&cf.orientation==Configuration.ORIENTATION_LANDSCAPE)
			isPortrait=false;
		// If an overlay already exists, this returns and leaves its mInfinite as it was.
		if(mLoadingDialog!= null)
			return;
		// Set before construction because the constructor's startAnim reads it.
		mInfinite = infinite;
		mLoadingDialog=new ADLoadingTipsView(context);
		// Without isLuck the message keeps the layout's own text.
		if(isLuck){
			String str = context.getResources().getText(R.string.message_tag_luck_skip_ad).toString();
			mLoadingDialog.setMsgText(str);
		}
		// The toast owns the view here, and nothing in this branch clears mLoadingDialog; only
		// removeMessageToast does.
		if(PhoneModelUtils.isWindowAlterCloseByMIUIV5(context)) {
			Toast toast = new Toast(context);
			// A toast knows only its short (2 s) and long (3.5 s) lengths.
			toast.setDuration(showTime > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			if (isPortrait)
				toast.setGravity(Gravity.CENTER, 0, 0);
			else
				toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(mLoadingDialog);
			toast.show();
		}
		else{
			// The background drawable is applied only for the window branch.
			mLoadingDialog.setBackgroundResource(R.drawable.message_tag_tips_bg);
			final WindowManager.LayoutParams layoutParams = getLayoutParams(context);
			final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			try{
				wm.addView(mLoadingDialog, layoutParams);
				}catch(Exception e){
					// Refused (e.g. the window type): nothing shows, so the next call may try again.
					mLoadingDialog = null;
					return;
				}
			// After showTime ms the window is removed. If it was still infinite, a failure toast
			// is shown. The check covers removeMessageToast having run first, and a newer
			// overlay shown since.
			final ADLoadingTipsView dialog = mLoadingDialog;
			mLoadingDialog.postDelayed(new Runnable(){
				public void run() {
					try {
					    if (mLoadingDialog != dialog) {
					        return;
                        }
						wm.removeView(mLoadingDialog);
						if (mInfinite) {
							Toast.makeText(context, R.string.message_tag_failed, Toast.LENGTH_LONG).show();
							mInfinite = false;
						}
						mLoadingDialog = null;
					} catch (Exception e) {
					}
				}
			}, showTime);
		}
	}
	/**
	 * Wrap-content, centred window with no dimming; FLAG_NOT_FOCUSABLE keeps key focus with the
	 * window behind.
	 */
	public static WindowManager.LayoutParams getLayoutParams(Context context) {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888; // 透明图片所要使用的
		wmParams.dimAmount = 0.0f;
		wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.packageName = context.getPackageName();
		wmParams.gravity = Gravity.CENTER;
		return wmParams;
	}




}
