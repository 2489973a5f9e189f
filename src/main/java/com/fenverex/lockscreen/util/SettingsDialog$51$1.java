/*
 * Thread that hands one text value to the dialog's notifyResult off the caller's thread and drops
 * any exception it throws.
 */
package com.fenverex.lockscreen.util;

class SettingsDialog$51$1 extends Thread
{

	SettingsDialog$51$1(SettingsDialog$51 parent, String s)
	{
		outer = parent;
		value = s;
	}

	public void run()
	{
		try
		{
			outer.dialog.notifyResult(value);
		}
		catch (Exception exception)
		{
			return;
		}
	}

	final SettingsDialog$51 outer;
	private final String value;
}
