package com.fenverex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PositionReceiver extends BroadcastReceiver {

	/**
	 * the MediaPlayerWidget parent
	 */
	final MediaPlayerWidget widget;

	PositionReceiver(MediaPlayerWidget widget) {
		super();
		this.widget = widget;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A widget no longer on the lock screen stops listening (and its menu-text refresh ends).
		if (!widget.activity.widgets.contains(widget)) {
			widget.unregisterReceiver();
			return;
		}
		// Missing extras give -1. The casts to int keep only the low 32 bits, so values above 2^31
		// − 1 wrap.
		long position = intent.getLongExtra("position", -1);
		long duration = intent.getLongExtra("duration", -1);
		if (widget.pBar != null)
			widget.pBar.setProgress((int) position);
		if (widget.pBar != null) {
			widget.pBar.setMax((int) duration);
			widget.pBar.invalidate();
		}

	}

}
