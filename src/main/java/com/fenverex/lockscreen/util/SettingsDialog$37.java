package com.fenverex.lockscreen.util;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.fenverex.lockscreen.LockScreenService;

class SettingsDialog$37
	implements CompoundButton.OnCheckedChangeListener
{

	SettingsDialog$37(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		SharedPreferences.Editor edit = SettingsDialog.mPrefs.edit();
		edit.putBoolean("peekMode", isChecked);
		// commit() writes synchronously, so the value is saved before the service field changes.
		edit.commit();
		// Only a service context gets the live flag; otherwise only the preference changes.
		if (SettingsDialog.mContext instanceof LockScreenService)
		{
		    ((LockScreenService)SettingsDialog.mContext).peek_mode = isChecked;
		}
	}

	final SettingsDialog dialog;
}
