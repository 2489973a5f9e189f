/*
 * Radio-group listener that applies the chosen theme. For each of three known checked ids it
 * builds an HTML title with a small description line, puts it in the theme sub-text and swaps the
 * theme button icon. It then saves a color mode to preferences through the dialog and refreshes
 * the views. Any other id, including a cleared group, leaves everything unchanged.
 */
package com.fenverex.lockscreen.util;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenverex.lockscreen.R;

class SettingsDialog$32 implements android.widget.RadioGroup.OnCheckedChangeListener
{

	SettingsDialog$32(SettingsDialog parent, View view)
	{
		dialog = parent;
		rv_ = view;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		Spanned spnact;
		// The checked id is matched against three fixed values, and any id outside them falls
		// through with no effect.
		switch (checkedId)
		{
		case 2131558646: 
			spnact = Html.fromHtml((new StringBuilder()).append(dialog.getString(R.string.app_theme)).append("<br/><small>").append(dialog.getString(R.string.app_theme_desc_personalize)).append("</small>").toString());
			((TextView)rv_.findViewById(R.id.theme_subtext)).setText(spnact);
			((ImageView)rv_.findViewById(R.id.theme_button)).setImageResource(R.drawable.ic_personalize);
			// Each case stores a different mode: 2 here, 3 in the next case and 1 in the last, and
			// each store runs before refreshViews.
			dialog.storeColorsInPrefs(2);
			SettingsDialog.refreshViews();
			break;

		case 2131558645: 
			spnact = Html.fromHtml((new StringBuilder()).append(dialog.getString(R.string.app_theme)).append("<br/><small>").append(dialog.getString(R.string.app_theme_desc_light)).append("</small>").toString());
			((TextView)rv_.findViewById(R.id.theme_subtext)).setText(spnact);
			((ImageView)rv_.findViewById(R.id.theme_button)).setImageResource(R.drawable.ic_light_round);
			dialog.storeColorsInPrefs(3);
			SettingsDialog.refreshViews();
			break;

		case 2131558719: 
			spnact = Html.fromHtml((new StringBuilder()).append(dialog.getString(R.string.app_theme)).append("<br/><small>").append(dialog.getString(R.string.app_theme_desc_dark)).append("</small>").toString());
			((TextView)rv_.findViewById(R.id.theme_subtext)).setText(spnact);
			((ImageView)rv_.findViewById(R.id.theme_button)).setImageResource(R.drawable.ic_light_round);
			dialog.storeColorsInPrefs(1);
			SettingsDialog.refreshViews();
			break;
		}
	}

	final SettingsDialog dialog;
	private final View rv_;
}
