/*
 * Radio-group listener for the second app-theme choice. For each of two known checked ids it puts
 * an HTML title with a small description into the sub-text and sets the button to the light or
 * dark background image. It then has the dialog store its data and reapply the app theme. Any
 * other id changes nothing.
 */
package com.fenverex.lockscreen.util;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenverex.lockscreen.R;

class SettingsDialog$46
	implements android.widget.RadioGroup.OnCheckedChangeListener
{

	SettingsDialog$46(SettingsDialog parent, View view)
	{
		dialog = parent;
		rv = view;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		Spanned spnact;
		switch (checkedId)
		{
		case 2131558656: 
			spnact = Html.fromHtml((new StringBuilder()).append(dialog.getString(R.string.app_theme_two)).append("<br/><small>").append(dialog.getString(R.string.app_theme_two_desc_light)).append("</small>").toString());
			((TextView)rv.findViewById(R.id.app_theme_two_subtext)).setText(spnact);
			((ImageView)rv.findViewById(R.id.app_theme_two_button)).setImageResource(R.drawable.ic_lightbackground);
			// In both cases the data is saved before setAppTheme runs, so the theme is applied
			// after storeDataInPrefs has finished.
			dialog.storeDataInPrefs();
			SettingsDialog.setAppTheme();
			break;

		case 2131558655: 
			spnact = Html.fromHtml((new StringBuilder()).append(dialog.getString(R.string.app_theme_two)).append("<br/><small>").append(dialog.getString(R.string.app_theme_two_desc_dark)).append("</small>").toString());
			((TextView)rv.findViewById(R.id.app_theme_two_subtext)).setText(spnact);
			((ImageView)rv.findViewById(R.id.app_theme_two_button)).setImageResource(R.drawable.ic_darkbackground);
			dialog.storeDataInPrefs();
			SettingsDialog.setAppTheme();
			break;
		}
		
	}

	final SettingsDialog dialog;
	private final View rv;
}
