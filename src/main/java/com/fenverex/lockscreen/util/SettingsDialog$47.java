package com.fenverex.lockscreen.util;

import android.widget.CompoundButton;

import com.fenverex.lockscreen.LockScreenService;
import com.fenverex.lockscreen.WidgetFactory.WidgetType;

import java.util.ArrayList;

class SettingsDialog$47
	implements CompoundButton.OnCheckedChangeListener
{

	/**
	 * Both lists are shared with the caller and changed in place; ind must be a valid position in
	 * enabledStates.
	 */
	SettingsDialog$47(SettingsDialog parent, ArrayList enabledTypes, WidgetType widgetType, ArrayList enabledStates, int index)
	{
		dialog = parent;
		enableds = enabledTypes;
		wt = widgetType;
		enabled_state = enabledStates;
		ind = index;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			// The contains() check stops a duplicate entry and skips saving when the state already
			// matches.
			if (!enableds.contains(wt))
			{
				enableds.add(wt);
				enabled_state.set(ind, Boolean.valueOf(true));
				// The whole boolean list is saved on each change, not just this entry.
				dialog.tinyDB.putListBoolean("enabled_widgets", enabled_state);
				if (SettingsDialog.mContext instanceof LockScreenService)
				{
				    ((LockScreenService)SettingsDialog.mContext).layoutEngine.needs_rerender = true;
				}
			}
		} else
		if (enableds.contains(wt))
		{
			// The contains() check in each branch keeps this list free of duplicates.
			enableds.remove(wt);
			enabled_state.set(ind, Boolean.valueOf(false));
			dialog.tinyDB.putListBoolean("enabled_widgets", enabled_state);
			if (SettingsDialog.mContext instanceof LockScreenService)
			{
				((LockScreenService)SettingsDialog.mContext).layoutEngine.needs_rerender = true;
			}
		}
	}

	final SettingsDialog dialog;
	final ArrayList enableds;
	final WidgetType wt;
	final ArrayList enabled_state;
	final int ind;
}
