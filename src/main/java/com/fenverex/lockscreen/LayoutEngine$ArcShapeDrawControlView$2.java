package com.fenverex.lockscreen;

import android.view.View;

class LayoutEngine$ArcShapeDrawControlView$2 implements View.OnLongClickListener {
	final LayoutEngine$ArcShapeDrawControlView arcView;
	final int index;
	final LockscreenWidget widget;

	LayoutEngine$ArcShapeDrawControlView$2(LayoutEngine$ArcShapeDrawControlView arcView, int index,
			LockscreenWidget widget) {
		this.arcView = arcView;
		this.index = index;
		this.widget = widget;
	}

	/**
	 * Returns true to consume the long press, so no plain click follows for the same context item.
	 */
	public boolean onLongClick(View view) {
		Log.e(this.arcView.engine.TAG, "onLongClick received for item " + this.index);
		this.widget.onContextItemLongClick(this.index);
		return true;
	}
}
