/*
 * Click listener that relays a click to the dialog's peek-mode toggle button, as if that button
 * had been tapped.
 */
package com.fenverex.lockscreen.util;

import android.view.View;

class SettingsDialog$5 implements View.OnClickListener
{

	SettingsDialog$5(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onClick(View view)
	{
		dialog.mPeekModeToggleBtn.performClick();
	}

	final SettingsDialog dialog;
}
