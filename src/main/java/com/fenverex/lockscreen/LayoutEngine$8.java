package com.fenverex.lockscreen;

import android.os.Handler;
import android.view.View;

import com.amplitude.api.Amplitude;

class LayoutEngine$8 extends MainSwipeDismissTouchListener$DismissCallbacks {
	final LayoutEngine engine;
	final LockscreenWidget selected;

	LayoutEngine$8(LayoutEngine engine, LockscreenWidget selected) {
		this.engine = engine;
		this.selected = selected;
	}

	public boolean canDismiss(Object token) {
		return true;
	}

	public void onDismiss(View view, Object token) {
		Log.e(this.engine.TAG, "onDismiss called");
		Amplitude.getInstance().logEvent("dismissWidget");
		Log.e(this.engine.TAG, "Calling layout_circle() from MSDTL onDismiss");
		this.selected.onCollapseInterstitial();
		this.engine.interstitial = false;
		this.engine.selected = null;
		if (!this.engine.needs_rerender) {
			this.engine.layout_circle();
		}
		// Widgets are shown even while a rerender is pending. The rerender itself runs 200 ms
		// later on a Handler bound to the current thread's looper.
		this.engine.show_all_widgets();
		if (this.engine.needs_rerender) {
			new Handler().postDelayed(new LayoutEngine$8$1(this), 200L);
		}
	}
}
