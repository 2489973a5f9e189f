/*
 * Switch listener that saves the navKey flag to shared preferences, then has the dialog apply the
 * nav-bar settings with the same value.
 */
package com.fenverex.lockscreen.util;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class SettingsDialog$41
	implements CompoundButton.OnCheckedChangeListener
{

	SettingsDialog$41(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		SharedPreferences.Editor edit = SettingsDialog.mPrefs.edit();
		edit.putBoolean("navKey", isChecked);
		edit.commit();
		// This runs after commit, so anything reading navKey from these preferences already sees
		// the new value.
		dialog.applyNavBarSettings(isChecked);
	}

	final SettingsDialog dialog;
}
