/*
 * Switch listener that passes the new checked state to the dialog's lock-screen settings method
 * without storing anything itself.
 */
package com.fenverex.lockscreen.util;

import android.widget.CompoundButton;

class SettingsDialog$42
	implements CompoundButton.OnCheckedChangeListener
{

	SettingsDialog$42(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		dialog.applyLockScreenSettings(isChecked);
	}

	final SettingsDialog dialog;
}
