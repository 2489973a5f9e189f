package com.fenverex.lockscreen.util;

import android.widget.RadioGroup;

import com.fenverex.lockscreen.LockScreenService;

class SettingsDialog$33 implements android.widget.RadioGroup.OnCheckedChangeListener
{

	SettingsDialog$33(SettingsDialog parent)
	{
		dialog = parent;
	}

	/**
	 * Both options run the same steps; any other id is ignored.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
		default:
			break;

		case 2131558716: 
			dialog.storeBGInPrefs();
			// The reset flag is set in every case; an immediate reset happens only when the stored
			// context is the service.
			LockScreenService.needs_wp_reset = true;
			if (SettingsDialog.mContext instanceof LockScreenService)
			{
				LockScreenService.bgset = true;
				((LockScreenService)SettingsDialog.mContext).resetWallpaper(true);
			}
			break;

		case 2131558717: 
			dialog.storeBGInPrefs();
			LockScreenService.needs_wp_reset = true;
			if (SettingsDialog.mContext instanceof LockScreenService)
			{
				LockScreenService.bgset = true;
				((LockScreenService)SettingsDialog.mContext).resetWallpaper(true);
			}
			break;
		}
	}

	final SettingsDialog dialog;
}
