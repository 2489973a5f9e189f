package com.fenverex.lockscreen.util;

import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenverex.lockscreen.ColorPickerDialog;
import com.fenverex.lockscreen.R;

class SettingsDialog$35$1 implements ColorPickerDialog.OnColorSelectedListener
{

	SettingsDialog$35$1(SettingsDialog$35 parent)
	{
		outer = parent;
	}

	/**
	 * The picked color goes to the same store call as the fixed theme codes, so it takes their
	 * place.
	 */
	public void onColorSelected(int color)
	{
		Spanned spnact;
		spnact = Html.fromHtml((new StringBuilder()).append(outer.dialog.getString(R.string.app_theme)).append("<br/><small>").append(outer.dialog.getString(R.string.app_theme_desc_personalize)).append("</small>").toString());
		((TextView)outer.rv_.findViewById(R.id.theme_subtext)).setText(spnact);
		((ImageView)outer.rv_.findViewById(R.id.theme_button)).setImageResource(R.drawable.ic_background_0);
		outer.dialog.storeColorsInPrefs(color);
		// Refresh only after storing so the views show the new color.
		SettingsDialog.refreshViews();
	}

	final SettingsDialog$35 outer;
}
