package com.fenverex.lockscreen;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

class LayoutEngine$ArcShapeDrawControlView$4 implements Runnable {
	final LayoutEngine$ArcShapeDrawControlView arcView;
	final ArrayList arrows;

	LayoutEngine$ArcShapeDrawControlView$4(LayoutEngine$ArcShapeDrawControlView arcView, ArrayList arrows) {
		this.arcView = arcView;
		this.arrows = arrows;
	}

	/**
	 * Starts the pulse loop on each collected arrow. dopulse itself skips arrows that are detached
	 * or that appear while the context menu is closed.
	 */
	public void run() {
		Iterator iterator = this.arrows.iterator();
		while (iterator.hasNext()) {
			ImageView arrow = (ImageView) iterator.next();
			this.arcView.dopulse(arrow);
		}
	}
}
