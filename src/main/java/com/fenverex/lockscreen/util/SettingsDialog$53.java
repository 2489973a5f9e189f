/*
 * Runnable that, when run, stops the lock-screen service through the dialog's activity. The dialog
 * must still have an activity at that moment.
 */
package com.fenverex.lockscreen.util;

import android.content.Intent;

import com.fenverex.lockscreen.LockScreenService;

class SettingsDialog$53 implements Runnable
{

	SettingsDialog$53(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void run()
	{
		dialog.getActivity().stopService(new Intent(dialog.getActivity(), LockScreenService.class));
	}

	final SettingsDialog dialog;
}
