package com.fenverex.delvvlockscreen.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Honeycomb-and-later hider. It drives the system UI through setSystemUiVisibility on the anchor
 * view and learns the real state only from the visibility-change callback.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {
	/**
	 * Whether or not the system UI is currently visible. This is cached from
	 * {@link View.OnSystemUiVisibilityChangeListener}.
	 */
	boolean mVisible = true;

	/**
	 * When this view's system UI visibility changes, check whether the system
	 * UI is visible and toggle content accordingly.
	 */
	private View.OnSystemUiVisibilityChangeListener mSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int vis) {
			// Any bit of mTestFlags in the reported visibility counts as hidden. With navigation
			// hiding on, low profile or hidden navigation alone is enough.
			if ((mTestFlags & vis) != 0) {
				if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					// Pre-Jelly Bean, we must also hide the action bar.
					mActivity.getActionBar().hide();
					mActivity.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				// The listener runs before mVisible is updated, so isVisible() inside the callback
				// still returns the previous state.
				mOnVisibilityChangeListener.onVisibilityChange(false);

				// Cache the hidden state
				mVisible = false;
			} else {
				// Reapplies the show flags so the layout flags stay in effect after the system has
				// cleared the hide flags.
				mAnchorView.setSystemUiVisibility(mShowFlags);
				if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					// Pre-Jelly Bean, we must also show the action bar.
					mActivity.getActionBar().show();
					mActivity.getWindow().setFlags(
							0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				mOnVisibilityChangeListener.onVisibilityChange(true);

				// Cache the visible state
				mVisible = true;
			}
		}
	};

	/**
	 * Flags to pass to
	 * {@link View#setSystemUiVisibility(int)} when showing the system UI.
	 */
	int mShowFlags = 0;

	/**
	 * Flags to pass to
	 * {@link View#setSystemUiVisibility(int)} when hiding the system UI.
	 */
	private int mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

	/**
	 * Flags to test against the reported system UI visibility to determine
	 * whether the system UI is hidden.
	 */
	int mTestFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

	protected SystemUiHiderHoneycomb(Activity activity, View anchorView,
			int flags) {
		super(activity, anchorView, flags);

		// Fullscreen flag
		if ((mFlags & 2) != 0) {
			// The layout flag goes into both sets so content keeps the same layout whether the
			// bars are shown or hidden. Only the hide set actually hides the status bar.
			mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		// Hide navigation flag
		if ((mFlags & 6) != 0) {
			mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			// Hidden navigation is tested too, so hiding is detected even when low profile is not
			// reported.
			mTestFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void hide() {
		mAnchorView.setSystemUiVisibility(mHideFlags);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isVisible() {
		return mVisible;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setup() {
		// The callback is registered only here. Until setup() runs and a first change arrives,
		// mVisible stays true.
		mAnchorView
				.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void show() {
		mAnchorView.setSystemUiVisibility(mShowFlags);
	}
}
