/*
 * Switch listener that passes the new checked state to the dialog's temperature settings method
 * without storing anything itself.
 */
package com.fenverex.lockscreen.util;

import android.widget.CompoundButton;

class SettingsDialog$43
	implements CompoundButton.OnCheckedChangeListener
{

	SettingsDialog$43(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		dialog.applyTemperatureSettings(isChecked);
	}

	final SettingsDialog dialog;
}
