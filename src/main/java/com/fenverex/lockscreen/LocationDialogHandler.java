package com.fenverex.lockscreen;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/**
 * Owner of the weather widget's "choose a location" dialog: a city with suggestions (city_et), and
 * the location_disabled box which, checked, makes the weather follow that city instead of the
 * device location. PositiveCallback applies the choice and reloads the weather; DismissListener
 * resets the lock screen's decor when the dialog closes.
 */
class LocationDialogHandler {
	final WeatherWidget widget;

	LocationDialogHandler(WeatherWidget o){
		widget = o;
	}

	void show(){
		// A new empty adapter each time; the suggestion lookup fills it and notifies it itself.
		widget.autoCompleteAdapter = new ArrayAdapter<String>(
				widget.activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
		widget.autoCompleteAdapter.setNotifyOnChange(false);

		MaterialDialog dialog = new MaterialDialog.Builder(widget.activity)
				.title(R.string.weather_choose_location)
				.customView(R.layout.weather_location_dialog, false)
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.callback(new PositiveCallback(this))
				.dismissListener(new DismissListener(this))
				.build();

		AutoCompleteTextView et = (AutoCompleteTextView) dialog.getCustomView().findViewById(R.id.city_et);
		CheckBox locationDisabled = (CheckBox) dialog.getCustomView().findViewById(R.id.location_disabled);
		locationDisabled.setChecked(widget.locationDisabled);
		// Going back to the device location (box unchecked) needs a current one; while the weather
		// follows a city, the widget holds none.
		widget.location = widget.locationDisabled ? null : widget.activity.getLastKnownLocation();
		locationDisabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				widget.location = !checked || !widget.locationDisabled ? widget.activity.getLastKnownLocation() : null;
			}
		});
		if (widget.city_textEntered != null)
			et.setText(widget.city_textEntered);
		else if (widget.locationDisabled && widget.city != null)
			et.setText(widget.city);
		et.setThreshold(widget.THRESHOLD);
		et.setAdapter(widget.autoCompleteAdapter);
		// Suggestions come as in the "type a city" dialog; its runnable only carries the widget here
		// and is not run.
		et.addTextChangedListener(new WeatherDialogTextWatcher(new WeatherDialogRunnable(widget)));

		// The widget lives in a service, so the dialog needs a window type that shows above the lock
		// screen.
		dialog.getWindow().setType(WeatherWidget.DIALOG_WINDOW_TYPE);
		dialog.show();
	}
}
