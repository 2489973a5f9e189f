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
		
		handler.widget.city_textEntered = et.getText().toString();
		CheckBox locationDisabled = (CheckBox) dialog.getCustomView().findViewById(R.id.location_disabled);
		// A checked box clears locationDisabled and drops the typed city, so the loader falls back
		// to device location. An unchecked box keeps the typed city.
		if (locationDisabled.isChecked()){
			handler.widget.locationDisabled = false;
			handler.widget.city_textEntered = null;
		}
		else{
			handler.widget.locationDisabled = true;
		}
	
		// The fetch starts after the state above is set, so the request sees the new choice.
		new WeatherWidget.DownloadWeatherData(handler.widget).execute();

		handler.widget.layoutEngine.decorReset();
    	
    }
}
