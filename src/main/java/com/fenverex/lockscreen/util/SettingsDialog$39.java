/*
 * Switch listener that saves the checked state as the sounds flag in the dialog's shared
 * preferences.
 */
package com.fenverex.lockscreen.util;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class SettingsDialog$39
	implements CompoundButton.OnCheckedChangeListener
{

	SettingsDialog$39(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		SharedPreferences.Editor edit = SettingsDialog.mPrefs.edit();
		edit.putBoolean("sounds", isChecked);
		// commit writes synchronously on this thread, so the flag is saved before the callback
		// returns.
		edit.commit();
	}

	final SettingsDialog dialog;
}
