package com.fenverex.lockscreen;

import android.view.animation.Animation;

class LayoutEngine$ArcShapeDrawControlView$5 implements Animation.AnimationListener {
	final LayoutEngine$ArcShapeDrawControlView arcView;

	LayoutEngine$ArcShapeDrawControlView$5(LayoutEngine$ArcShapeDrawControlView arcView) {
		this.arcView = arcView;
	}

	/**
	 * Runs when the reversed arc sweep ends. It removes the ring holder, forgets the options and
	 * clears animatingOut, so animateIn works again.
	 */
	public void onAnimationEnd(Animation animation) {
		Log.e(this.arcView.engine.TAG, "onAnimationEnd called");
		this.arcView.engine.mCirclesRootLayout.removeView(this.arcView.view_holder);
		this.arcView.engine.context_options.clear();
		this.arcView.animatingOut = false;
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
