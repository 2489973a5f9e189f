package com.fenverex.lockscreen;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Animates only the arc angle: each frame stores a new mCurrAngle and redraws, leaving the
 * transformation untouched.
 */
public class LayoutEngine$ArcShapeDrawControlView$DrawArcShape extends Animation {
	final LayoutEngine$ArcShapeDrawControlView arcView;
	float mStartAngle;
	float mSweepAngle;

	public LayoutEngine$ArcShapeDrawControlView$DrawArcShape(LayoutEngine$ArcShapeDrawControlView arcView, int startAngle, int sweepAngle, long duration) {
		this.arcView = arcView;
		this.mStartAngle = startAngle;
		// onDraw uses this value as the arc's starting angle.
		arcView.mInitAngle = startAngle;
		this.mSweepAngle = sweepAngle;
		setDuration(duration);
		setInterpolator(new LinearInterpolator());
	}

	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		// Linear from mStartAngle to mSweepAngle. For example, 0 to 360 at t = 0.5 gives 180. The
		// value is stored negated, so the arc sweeps the other way.
		float angle = this.mStartAngle + (this.mSweepAngle - this.mStartAngle) * interpolatedTime;
		this.arcView.mCurrAngle = (-angle);
		this.arcView.invalidate();
	}

	public void removeArcShape(int startAngle, int sweepAngle, long duration) {
		this.mStartAngle = startAngle;
		this.mSweepAngle = sweepAngle;
		setDuration(duration);
		setInterpolator(new LinearInterpolator());
	}
}
