/*
 * On tap, opens the system location source settings as a new task, launched from the widget's
 * activity through its runSecure wrapper.
 */
package com.fenverex.lockscreen;

import android.content.Intent;
import android.view.View;

class LocationSettingsClickListener implements View.OnClickListener{
	final WeatherWidget widget;
	
	LocationSettingsClickListener(WeatherWidget o){
		widget = o;
	}
	
	public void onClick(View v){
		widget.activity.runSecure(new Runnable(){	
			public void run(){
			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			widget.activity.startActivity(intent);
			}
		});
	}

}
