package com.fenverex.lockscreen;

import android.view.View;

import com.amplitude.api.Amplitude;

class LayoutEngine$7 implements PagingSwipeDismissTouchListener$DismissCallbacks {
	final LayoutEngine engine;
	final LockscreenWidget selected;

	LayoutEngine$7(LayoutEngine engine, LockscreenWidget selected) {
		this.engine = engine;
		this.selected = selected;
	}

	public boolean canDismiss(Object token) {
		return true;
	}

	public void onDismiss(View view, Object token) {
		Log.e(this.engine.TAG, "onDismiss called");
		Amplitude.getInstance().logEvent("dismissWidget");
		// A Boolean token is passed on to onCollapseInterstitial; any other token, including null,
		// takes the no-argument form.
		if ((token instanceof Boolean)) {
			boolean value = ((Boolean) token).booleanValue();
			this.selected.onCollapseInterstitial(value);
		} else {
			this.selected.onCollapseInterstitial();
		}
		Log.e(this.engine.TAG, "Calling layout_circle from onDismiss");
		this.engine.interstitial = false;
		this.engine.selected = null;
		// With no rerender pending, the current widgets are laid out again and shown. Otherwise
		// the flag is cleared, all widgets are replaced, and the circle is laid out with first
		// set.
		if (!this.engine.needs_rerender) {
			this.engine.layout_circle();
			this.engine.show_all_widgets();
		}
		if (this.engine.needs_rerender) {
			this.engine.needs_rerender = false;
			this.engine.activity.wp.replace_all_widgets();
			this.engine.first = true;
			this.engine.layout_circle();
		}
	}
}
