/*
 * Runs short one-shot property animations on a view through nineoldandroids AnimatorSet: scaling
 * on both axes together, horizontal translation with a start delay, and alpha fading. Each call
 * builds, configures and starts its own set.
 */
package com.sylavik.sdk.utils;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 动画效果
 *
 */
public class AnimUtil {
	
	/**
	 * Sentinel for changeLocation's from value. Passing it animates from the view's current
	 * translationX instead of a fixed start.
	 */
	public static final float UNUSED_FROM = 0.0001f;
	
	public static void changeSize(View view, long duration, float scale1x, float scale2x, float scale1y, float scale2y){
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scale1x,scale2x),ObjectAnimator.ofFloat(view, "scaleY",scale1y,scale2y));
		// The set's duration applies to both scale animators, so the two axes finish together.
		animatorSet.setDuration(duration);
		animatorSet.start();
	}
	
	public static void changeLocation(View view, long duration, long vd, float from, float to) {
		AnimatorSet animatorSet = new AnimatorSet();
		if (from == UNUSED_FROM) {
			animatorSet.play(ObjectAnimator.ofFloat(view, "translationX", to));
		} else {
			animatorSet.play(ObjectAnimator.ofFloat(view, "translationX", from, to));
		}
		// vd delays the start in the same time unit as duration.
		animatorSet.setStartDelay(vd);
		animatorSet.setDuration(duration);
		animatorSet.start();
	}
	
	public static void changeAlpha(View view, long duration, float from, float to){
		AnimatorSet animatorSet = new AnimatorSet();
		
		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", from, to));
		animatorSet.setDuration(duration);
		animatorSet.start();
	}
	
}
