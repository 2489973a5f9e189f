package com.fenverex.lockscreen.util;

import android.view.View;

import com.fenverex.lockscreen.ColorPickerDialog;

class SettingsDialog$35 implements View.OnClickListener
{


	SettingsDialog$35(SettingsDialog parent, View view)
	{
		dialog = parent;
		rv_ = view;
	}

	public void onClick(View view)
	{
		// -1 is used when no theme has been stored yet.
		int oldcolor = SettingsDialog.mPrefs.getInt("theme", -1);
		// A dialog cannot be shown on a finishing or destroyed activity, so the tap is dropped.
		if (dialog.getActivity().isFinishing() || dialog.getActivity().isDestroyed())
		{
			return;
		}
		dialog.colorPickerDialog = new ColorPickerDialog(dialog.getActivity(), oldcolor, new SettingsDialog$35$1(this));
		dialog.colorPickerDialog.show();
	}

	final SettingsDialog dialog;
	final View rv_;
}
