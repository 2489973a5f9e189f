package com.fenverex.lockscreen.util;

import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.fenverex.lockscreen.LockScreenService;
import com.fenverex.lockscreen.LockScreenSettingsActivity;
import com.fenverex.lockscreen.R;
import com.fenverex.lockscreen.TinyDB;

class SettingsDialog$50 extends ButtonCallback
{

	SettingsDialog$50(SettingsDialog parent)
	{
		dialog = parent;
	}

	public void onPositive(MaterialDialog materialDialog)
	{
		String cityname = ((AutoCompleteTextView)materialDialog.getCustomView().findViewById(R.id.search_cityname)).getText().toString();
		// When checked, the typed city is dropped and null is stored and passed, with location
		// turned on.
		if (((CheckBox)materialDialog.getCustomView().findViewById(R.id.use_async_for_cityname)).isChecked())
		{
			dialog.locationDisabled = false;
			cityname = null;
		} else
		{
			// When unchecked, location is turned off and the typed name is used, even if it is
			// empty.
			dialog.locationDisabled = true;
		}
		TinyDB tinyDB = new TinyDB(LockScreenSettingsActivity.mContext);
		tinyDB.putString("weather_cityname", cityname);
		// The weather refresh runs only when the service context is set; the preference is saved
		// either way.
		if (LockScreenService.mContext != null)
		{
			((LockScreenService)LockScreenService.mContext).reDownloadWeatherData(dialog.locationDisabled, cityname);
		}
	}

	final SettingsDialog dialog;
}
