/*
 * Click listener that relays a click to the dialog's security toggle button, as if that button had
 * been tapped.
 */
package com.fenverex.lockscreen.util;

import android.view.View;

class SettingsDialog$4 implements View.OnClickListener
{

	SettingsDialog$4(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onClick(View view)
	{
		dialog.mSecurityToggleBtn.performClick();
	}

	final SettingsDialog dialog;
}
