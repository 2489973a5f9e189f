/*
 * Switch listener that saves the seckey flag to shared preferences and then has the dialog apply
 * the security settings with the same value.
 */
package com.fenverex.lockscreen.util;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class SettingsDialog$44
	implements CompoundButton.OnCheckedChangeListener
{

	SettingsDialog$44(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		SharedPreferences.Editor edit = SettingsDialog.mPrefs.edit();
		edit.putBoolean("seckey", isChecked);
		edit.commit();
		// This runs after commit, so anything reading seckey from these preferences sees the new
		// value.
		dialog.applySecuritySettings(isChecked);
	}

	final SettingsDialog dialog;
}
