/*
 * Click listener that shows or hides the theme sub-text inside the view passed in, flipping its
 * visibility on each click.
 */
package com.fenverex.lockscreen.util;

import android.view.View;

import com.fenverex.lockscreen.R;

class SettingsDialog$31 implements View.OnClickListener
{

	SettingsDialog$31(SettingsDialog parent, View view)
	{
		dialog = parent;
		rv_ = view;
	}

	public void onClick(View v)
	{
		View sub = rv_.findViewById(R.id.expandThemeSubText);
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
	private final View rv_;
}
