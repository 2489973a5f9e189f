package com.fenverex.lockscreen;

import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;

class PositiveCallback extends ButtonCallback{
	final LocationDialogHandler handler;
	
	PositiveCallback(LocationDialogHandler o){
		handler=o;
	}
    @Override public void onPositive(MaterialDialog dialog) { 
    	
    	AutoCompleteTextView et = (AutoCompleteTextView) dialog.getCustomView().findViewById(R.id.city_et);
		// The fetch is made before the choice is set, so it keeps the last good place to go back to
		// when no weather comes for the new one (an unknown city).
		DownloadWeatherData download = new DownloadWeatherData(handler.widget);
		
		handler.widget.city_textEntered = et.getText().toString();
		CheckBox locationDisabled = (CheckBox) dialog.getCustomView().findViewById(R.id.location_disabled);
		// A checked box sets locationDisabled and keeps the typed city. An unchecked box drops the
		// typed city, so the loader falls back to device location.
		if (locationDisabled.isChecked()){
			handler.widget.locationDisabled = true;
		}
		else{
			handler.widget.locationDisabled = false;
			handler.widget.city_textEntered = null;
		}
	
		// The fetch starts after the state above is set, so the request sees the new choice.
		download.execute();

		handler.widget.layoutEngine.decorReset();
    	
    }
}
