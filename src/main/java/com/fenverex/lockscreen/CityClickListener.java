package com.fenverex.lockscreen;

import android.view.View;

/**
 * A tap on the forecast's city name opens the location dialog, to type another city or to go back
 * to the device location.
 */
class CityClickListener implements View.OnClickListener{
	final ForecastLoader loader;

	CityClickListener(ForecastLoader o){
		loader = o;
	}

	public void onClick(View v){
		new LocationDialogHandler(loader.widget).show();
	}
}
