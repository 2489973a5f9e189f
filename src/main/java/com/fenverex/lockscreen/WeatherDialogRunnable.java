/*
 * Builds and shows the city-entry dialog for the weather widget, connecting an autocomplete field
 * to the widget's suggestion adapter and to a text watcher. Typed text that reaches the widget's
 * threshold goes to the watcher, OK writes the entry into the widget's city link, and any
 * dismissal, whether OK or cancel, queues a weather text refresh on the widget's shared executor.
 */
package com.fenverex.lockscreen;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

class WeatherDialogRunnable implements Runnable {
	
	final WeatherWidget widget;
	
	WeatherDialogRunnable(final WeatherWidget widget) {
		this.widget = widget;
	}

	@Override
	public void run() {
		// A new empty adapter replaces the widget's previous one each time the dialog opens, so
		// suggestions from an earlier dialog are not reused.
		widget.autoCompleteAdapter = new ArrayAdapter<String>(
	    	widget.activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()
	    );
	    
		// With notify-on-change off, edits to the adapter's list do not refresh the dropdown until
		// notifyDataSetChanged is called.
		widget.autoCompleteAdapter.setNotifyOnChange(false);
	    
		MaterialDialog.Builder builder = new MaterialDialog.Builder(widget.activity)
	    	.title(R.string.input)
	    	.positiveText("ok")
	    	.customView(R.layout.autocomplete_weather_textview, false)
	    	.callback(new MaterialDialog.ButtonCallback() {
	                @Override
	                public void onPositive(MaterialDialog dialog) {
	                	AutoCompleteTextView inputView = (AutoCompleteTextView) dialog.getCustomView().findViewById(R.id.weather_textview_autocomplete);
	                	String input = inputView.getText().toString();
	                	
	                	Log.v("FenverexService", "Input entered as : " + 
	                	input);
	                	
	                	// Nothing typed: the link asks again, as after a name with no weather.
	                	if (input.trim().length() == 0)
	                		widget.textview_weathercity.setText(R.string.weather_type_city);
	                	else
	                		widget.textview_weathercity.setText(input);
	                }  
	            })
	    	.dismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// Dismissal fires for OK and cancel alike, so the refresh is queued on the
					// widget's executor with whatever response the widget holds at that moment.
					WeatherWidget.EXECUTOR_UPDATE_TEXT.execute(new Runnable() {
						
						@Override
						public void run() {
							widget.updateWeatherText(widget.response);
						}
					});
				}
			})
	    	.negativeText("cancel");
	    
	    MaterialDialog dialog = builder.build();
	    
	    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) dialog.getCustomView().findViewById(R.id.weather_textview_autocomplete);
	    
	    autoCompleteTextView.setThreshold(widget.THRESHOLD);
	    autoCompleteTextView.setAdapter(widget.autoCompleteAdapter);
	    autoCompleteTextView.addTextChangedListener(new WeatherDialogTextWatcher(this));
	    // The widget lives in a service, so the dialog needs a window type that shows above the lock
	    // screen.
	    dialog.getWindow().setType(WeatherWidget.DIALOG_WINDOW_TYPE);
	    dialog.show();
	}
}
