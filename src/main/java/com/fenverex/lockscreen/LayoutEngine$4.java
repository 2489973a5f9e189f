/*
 * Animation listener that, when the animation ends, removes itself from the widget's view
 * animator.
 */
package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class LayoutEngine$4 extends AnimatorListenerAdapter {
	final LayoutEngine engine;
	final LockscreenWidget widget;

	LayoutEngine$4(LayoutEngine engine, LockscreenWidget widget) {
		this.engine = engine;
		this.widget = widget;
	}

	public void onAnimationEnd(Animator animator) {
		super.onAnimationEnd(animator);
		if ((this.widget != null) && (this.widget.widget_view != null)) {
			// animate() returns the view's shared animator, so without clearing, this listener
			// would also fire for later animations on that view.
			this.widget.widget_view.animate().setListener(null);
		}
	}
}
