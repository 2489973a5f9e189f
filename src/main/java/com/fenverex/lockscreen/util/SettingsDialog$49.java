/*
 * Dismiss listener whose callback is empty, so closing the dialog does no further work here.
 */
package com.fenverex.lockscreen.util;

import android.content.DialogInterface;

class SettingsDialog$49
	implements android.content.DialogInterface.OnDismissListener
{

	SettingsDialog$49(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onDismiss(DialogInterface dialogInterface)
	{
	}

	final SettingsDialog dialog;
}
