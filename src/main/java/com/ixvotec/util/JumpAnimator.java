package com.ixvotec.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.chino.znmod4.R;

/**
 * Makes a view jump up and back again, over and over (the share button's "tap me" hint).
 */
public class JumpAnimator {
    private final View mView;
    private final long mPeriod;
    private final long mStartDelay;
    private final long mJumpDuration;
    private final float mJumpHeight;

    /**
     * @param view         the view that jumps
     * @param period       ms from the start of one jump to the start of the next
     * @param startDelay   ms before the first jump
     * @param jumpDuration ms one jump (up and down) takes; the view rests for the rest of the period
     * @param jumpHeight   how high it jumps, as a fraction of the view's height
     */
    public JumpAnimator(View view, long period, long startDelay, long jumpDuration, float jumpHeight) {
        mView = view;
        mPeriod = period;
        mStartDelay = startDelay;
        mJumpDuration = jumpDuration;
        mJumpHeight = jumpHeight;
    }

    /**
     * Starts the jumping unless the view already jumps. It runs until the view leaves its window.
     */
    public void initIfNecessary() {
        if (mView.getTag(R.id.jump_animator) != null) {
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(mPeriod);
        animator.setStartDelay(mStartDelay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float time = animation.getAnimatedFraction() * mPeriod;
                float lift = 0f;
                if (time < mJumpDuration) {
                    lift = (float) Math.sin(Math.PI * time / mJumpDuration) * mJumpHeight * mView.getHeight();
                }
                mView.setTranslationY(-lift);
            }
        });
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                animator.cancel();
                v.setTag(R.id.jump_animator, null);
            }
        });
        mView.setTag(R.id.jump_animator, animator);
        animator.start();
    }
}
