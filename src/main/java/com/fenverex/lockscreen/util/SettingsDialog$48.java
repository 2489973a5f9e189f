/*
 * Click listener that forwards a click to the switch it was built with, so tapping the row toggles
 * the switch and fires that switch's own listener.
 */
package com.fenverex.lockscreen.util;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

class SettingsDialog$48 implements android.view.View.OnClickListener
{

	SettingsDialog$48(SettingsDialog parent, SwitchCompat switchcompat)
	{
		dialog = parent;
		sw = switchcompat;
	}

	public void onClick(View v)
	{
		sw.performClick();
	}

	final SettingsDialog dialog;
	private final SwitchCompat sw;
}
