/*
 * Click listener bound to the widget that ignores every tap it receives.
 */
package com.fenverex.lockscreen;

import android.view.View;

class PlaceholderClickListener implements View.OnClickListener{
	final WeatherWidget widget;
	
	PlaceholderClickListener(WeatherWidget o){
		widget = o;
	}
	
	
	public void onClick(View v) {
		// Do Nothing
	}
}
