/*
 * Click listener bound to the widget whose taps have no effect.
 */
package com.fenverex.lockscreen;

import android.view.View;

class PlaceholderClickListener2 implements View.OnClickListener{
	final WeatherWidget widget;
	
	PlaceholderClickListener2(WeatherWidget o){
		widget = o;
	}
	
	
	public void onClick(View v){
		//do nothing
	}
}
