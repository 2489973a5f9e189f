package com.fenverex.lockscreen;

import android.view.View;

class LayoutEngine$ArcShapeDrawControlView$3 implements View.OnClickListener {
	final LayoutEngine$ArcShapeDrawControlView arcView;
	final int index;
	final LockscreenWidget widget;

	LayoutEngine$ArcShapeDrawControlView$3(LayoutEngine$ArcShapeDrawControlView arcView, int index,
			LockscreenWidget widget) {
		this.arcView = arcView;
		this.index = index;
		this.widget = widget;
	}

	public void onClick(View view) {
		Log.e(this.arcView.engine.TAG, "onClick received for item " + this.index);
		this.widget.onContextItemSelected(this.index);
		// A media player widget keeps the context menu open after a selection; every other widget
		// closes it.
		if (!(this.widget instanceof MediaPlayerWidget)) {
			this.arcView.engine.dismissContextMenu();
		}
	}
}
