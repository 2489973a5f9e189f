/*
 * Text watcher that reacts only in onTextChanged. Whenever the text is non-empty, it passes the
 * whole current text to the dialog's notifyResult on a new thread.
 */
package com.fenverex.lockscreen.util;

import android.text.Editable;
import android.text.TextWatcher;

class SettingsDialog$51 implements TextWatcher
{

	SettingsDialog$51(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void afterTextChanged(Editable editable)
	{
	}

	public void beforeTextChanged(CharSequence charsequence, int start, int count, int after)
	{
	}

	/**
	 * Each non-empty change starts its own thread, so several threads can run at once and finish
	 * in any order.
	 */
	public void onTextChanged(CharSequence charsequence, int start, int before, int count)
	{
		String value = charsequence.toString();
		if ("".equals(value))
		{
			return;
		}
		if (value.length() < 1)
		{
			return;
		} else
		{
			(new SettingsDialog$51$1(this, value)).start();
			return;
		}
	}

	final SettingsDialog dialog;
}
