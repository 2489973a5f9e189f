/*
 * Switch listener that writes the new checked state straight to the dialog's tinyDB under the
 * allMessagesPriority key.
 */
package com.fenverex.lockscreen.util;

import android.widget.CompoundButton;

class SettingsDialog$36 implements CompoundButton.OnCheckedChangeListener
{

	SettingsDialog$36(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onCheckedChanged(CompoundButton they, boolean isChecked)
	{
		dialog.tinyDB.putBoolean("allMessagesPriority", isChecked);
	}

	final SettingsDialog dialog;
}
