package com.fenverex.lockscreen;

import android.view.animation.Interpolator;

public class LayoutEngine$ArcShapeDrawControlView$ReverseInterpolator implements Interpolator {
	final LayoutEngine$ArcShapeDrawControlView arcView;

	public LayoutEngine$ArcShapeDrawControlView$ReverseInterpolator(LayoutEngine$ArcShapeDrawControlView arcView) {
		this.arcView = arcView;
	}

	/**
	 * Maps 0..1 onto 1..0, so the animation plays from its end back to its start.
	 */
	public float getInterpolation(float input) {
		return Math.abs(input - 1.0F);
	}
}
