package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

class LayoutEngine$ArcShapeDrawControlView$1 extends AnimatorListenerAdapter {
	final LayoutEngine$ArcShapeDrawControlView arcView;
	final ImageView view;

	LayoutEngine$ArcShapeDrawControlView$1(LayoutEngine$ArcShapeDrawControlView arcView, ImageView view) {
		this.arcView = arcView;
		this.view = view;
	}

	/**
	 * Removes this listener before calling dopulse, which attaches a fresh one. Each pulse
	 * therefore chains into the next until dopulse stops.
	 */
	public void onAnimationEnd(Animator animator) {
		super.onAnimationEnd(animator);
		this.view.animate().setListener(null);
		this.arcView.dopulse(this.view);
	}
}
