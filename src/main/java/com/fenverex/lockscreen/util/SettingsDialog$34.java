/*
 * Click listener that forwards every click to the dialog's gallery picker.
 */
package com.fenverex.lockscreen.util;

import android.view.View;

class SettingsDialog$34 implements View.OnClickListener
{

	SettingsDialog$34(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onClick(View view)
	{
		dialog.pickFromGallery();
	}

	final SettingsDialog dialog;
}
