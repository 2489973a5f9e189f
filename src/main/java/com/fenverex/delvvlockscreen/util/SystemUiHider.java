package com.fenverex.delvvlockscreen.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Shows and hides the system UI (status bar, and navigation bar when asked) for an activity. Use
 * {@link #getInstance} to get the hider for the running API level, then call {@link #setup()}.
 */
public abstract class SystemUiHider {
	/**
	 * Below Honeycomb, lay out the content as if the status bar were hidden even while it shows.
	 */
	public static final int FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 0x1;

	/** Hide the status bar too, not only dim the system UI. */
	public static final int FLAG_FULLSCREEN = 0x2;

	/** Hide the navigation bar as well; implies {@link #FLAG_FULLSCREEN}. */
	public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

	protected Activity mActivity;

	/** The view whose system UI visibility is driven. */
	protected View mAnchorView;

	/** A combination of the FLAG_ constants above. */
	protected int mFlags;

	/** Told of every change; a listener that does nothing until one is set. */
	protected OnVisibilityChangeListener mOnVisibilityChangeListener = sDummyListener;

	/**
	 * The Honeycomb hider from API 11 on, the window-flag hider before.
	 */
	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new SystemUiHiderHoneycomb(activity, anchorView, flags);
		} else {
			return new SystemUiHiderBase(activity, anchorView, flags);
		}
	}

	protected SystemUiHider(Activity activity, View anchorView, int flags) {
		mActivity = activity;
		mAnchorView = anchorView;
		mFlags = flags;
	}

	/** Sets up the hider; call it once, usually from the activity's onCreate. */
	public abstract void setup();

	/** Whether the system UI is visible now. */
	public abstract boolean isVisible();

	public abstract void hide();

	public abstract void show();

	/** Hides the system UI when it is visible, shows it otherwise. */
	public void toggle() {
		if (isVisible()) {
			hide();
		} else {
			show();
		}
	}

	/** A null listener stands for the one that does nothing. */
	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		if (listener == null) {
			listener = sDummyListener;
		}
		mOnVisibilityChangeListener = listener;
	}

	private static OnVisibilityChangeListener sDummyListener = new OnVisibilityChangeListener() {
		@Override
		public void onVisibilityChange(boolean visible) {
		}
	};

	public interface OnVisibilityChangeListener {
		/** Called when the system UI is shown (true) or hidden (false). */
		public void onVisibilityChange(boolean visible);
	}
}
