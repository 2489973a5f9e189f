/*
 * Click listener that shows or hides the app-theme sub-text inside the view passed in, flipping
 * its visibility on each click.
 */
package com.fenverex.lockscreen.util;

import android.view.View;

import com.fenverex.lockscreen.R;

class SettingsDialog$45
	implements android.view.View.OnClickListener
{

	SettingsDialog$45(SettingsDialog parent, View view)
	{
		dialog = parent;
		rv = view;
	}

	public void onClick(View v)
	{
		View sub = rv.findViewById(R.id.expandAppThemeSubText);
		// INVISIBLE counts as hidden here, so it becomes VISIBLE.
		if (sub.getVisibility() == View.VISIBLE)
		{
			sub.setVisibility(View.GONE);
		} else
		{
			sub.setVisibility(View.VISIBLE);
		}
	}

	final SettingsDialog dialog;
	final View rv;
}
