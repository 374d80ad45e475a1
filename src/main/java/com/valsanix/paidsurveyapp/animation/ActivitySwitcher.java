/*
 * Holds a static entrance animation that scales a view up from nothing over 300 ms, pivoting on
 * the centre of the default display.
 */
package com.valsanix.paidsurveyapp.animation;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Screen transitions.
 */
public class ActivitySwitcher {

	private final static int DURATION = 300;

	/**
	 * Grows the view from the centre of the screen to its full size.
	 */
	public static void animationIn(View container, WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// Pivots are absolute pixels: on a 480×800 display the view grows out of point (240, 400).
		Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.ABSOLUTE, metrics.widthPixels / 2f,
				Animation.ABSOLUTE, metrics.heightPixels / 2f);
		animation.setDuration(DURATION);
		container.startAnimation(animation);
	}
}
