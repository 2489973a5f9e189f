package com.fenverex.lockscreen;

import android.view.View;

class LayoutEngine$9 implements View.OnClickListener {
	final LayoutEngine engine;

	LayoutEngine$9(LayoutEngine engine) {
		this.engine = engine;
	}

	/**
	 * Clicks close the context menu only while engine.context is true.
	 */
	public void onClick(View view) {
		if (this.engine.context) {
			this.engine.dismissContextMenu();
		}
	}
}
