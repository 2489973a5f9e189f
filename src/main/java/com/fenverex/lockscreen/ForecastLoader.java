/*
 * Chooses coordinates from the widget's state, asks the widget's weather client for a forecast,
 * and on success fills up to five day slots on the UI thread. Each slot gets a weekday name, an
 * icon and high and low temperatures, and the first kept day also fills the description line.
 * Entries count only if their time is later than now or falls on today's day of the month. Each
 * slot's tap handler reads widget.day_names and the kept entries at the same fixed index, so both
 * lists are rebuilt together on every load. Errors, and states that yield no coordinates, only end
 * the spinner through hideProgress.
 */
package com.fenverex.lockscreen;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class ForecastLoader implements Runnable {

	private static final String WEATHER_TAG = "WeatherWidget";

	 /**
	  * Set by run before any request is sent. They are not cleared when run returns early.
	  */
	 Double longi;
	 Double lati;
	final WeatherWidget widget;

	ForecastLoader(WeatherWidget o){
		widget =o;
	}
	
	@Override
	public void run(){
		// Order of precedence: a typed city with geocoded addresses, then device location when no
		// city was typed, then a stored city when location is absent. Any other state sends no
		// request, and the spinner ends.
		if(widget.city_textEntered != null && widget.addresses != null && widget.addresses.size() > 0){
			// A typed city uses only the first geocoded address.
			longi = widget.addresses.get(0).getLongitude();
			lati = widget.addresses.get(0).getLatitude();
		}
		else if(widget.city_textEntered == null && widget.location != null){
			 longi = widget.location.getLongitude();
			 lati = widget.location.getLatitude();
		}
		else if(widget.city != null && widget.location == null && widget.addresses != null && widget.addresses.size() > 0){
			longi = widget.addresses.get(0).getLongitude();
			lati = widget.addresses.get(0).getLatitude();
		}
		else{
			hideProgress();
			return;
		}
		// WeatherRequest takes longitude first, then latitude. Both error callbacks log, print the
		// trace and end the spinner, and they leave the panel's contents untouched.
		widget.client.getForecastWeather(new WeatherRequest(longi,lati), new WeatherClient.ForecastWeatherEventListener() {

		

			@Override
			public void onWeatherError(WeatherLibException wle) {
				Log.d(WEATHER_TAG, "Weather Error - parsing data");
				wle.printStackTrace();
				hideProgress();
			}

			@Override
			public void onConnectionError(Throwable t) {
				Log.d(WEATHER_TAG, "Connection error");
				t.printStackTrace();
				hideProgress();
			}

			public void onWeatherRetrieved(final WeatherForecast weatherData) {

				Log.d(WEATHER_TAG, ""+weatherData);
				// With no activity there is no panel to fill, so the forecast is dropped and the
				// spinner is left as it is.
				if(widget.activity == null)
					return;
				// All view changes are posted to the UI thread, and views are looked up on the
				// activity's tempView at that time.
				widget.runOnUiThread(new Runnable(){
					public void run(){
						TextView day1;
						// Reveals the forecast area and stops the spinner, touching each view only
						// if tempView contains it.
						if (widget.activity.tempView.findViewById(R.id.weather_scrollview) != null){
							widget.activity.tempView.findViewById(R.id.weather_scrollview).setVisibility(View.VISIBLE);
						}
						if (widget.activity.tempView.findViewById(R.id.weather_forecast_layout) != null){
							widget.activity.tempView.findViewById(R.id.weather_forecast_layout).setVisibility(View.VISIBLE);
						}
						if (widget.activity.tempView.findViewById(R.id.loc_progress) != null){
							widget.activity.tempView.findViewById(R.id.loc_progress).setVisibility(View.INVISIBLE);
						}

						// dailyForecast holds every entry the library returned. shownForecast
						// collects only the kept ones, in order, so index k matches slot k and
						// day_names index k.
						final List<DayForecast> dailyForecast = weatherData.getForecast();
						final List<DayForecast> shownForecast = new ArrayList<DayForecast>();
						// Five parallel id arrays: slot j uses index j of each, which is what caps
						// the panel at five days.
						int[] day_name_ids = {R.id.day1_name,R.id.day2_name,R.id.day3_name,R.id.day4_name,R.id.day5_name};
						int[] day_icon_ids= {R.id.day1_icon,R.id.day2_icon,R.id.day3_icon,R.id.day4_icon,R.id.day5_icon};
						int[] day_low_temp_ids = {R.id.day1_min_temp,R.id.day2_min_temp,R.id.day3_min_temp,R.id.day4_min_temp,R.id.day5_min_temp};
						int[] day_high_temp_ids= {R.id.day1_max_temp,R.id.day2_max_temp,R.id.day3_max_temp,R.id.day4_max_temp,R.id.day5_max_temp};
						// Short weekday names label the slots, and the full names are used for the
						// detail line when a slot is tapped.
						String[] days = widget.activity.getResources().getStringArray(R.array.weekday_name);
						String [] days_of_week_for_detail = widget.activity.getResources().getStringArray(R.array.weekday);
						final TextView dayOfWeekForDetail = (TextView) widget.activity.tempView.findViewById(R.id.day_of_week_for_detail);
						TextView weather_location = (TextView)widget.activity.tempView.findViewById(R.id.weather_location);
						final TextView weather_dsc = (TextView)widget.activity.tempView.findViewById(R.id.weather_description);
						if(weather_location != null){
							weather_location.setText(widget.city);
							// Tapping the location name hands control to CityClickListener, bound
							// to this loader.
							weather_location.setOnClickListener(new CityClickListener(ForecastLoader.this));
						}
						if(weather_dsc != null){
							weather_dsc.setVisibility(View.VISIBLE);
						}
						// Slots and their tap handlers are filled only when both the description
						// view and the detail label exist.
						if (weather_dsc != null){
							
							Calendar date = Calendar.getInstance();
							// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting
							// 1 gives 0 to 6. The value rises once per kept day and is taken mod
							// 7; for example, on a Saturday the first slot uses 6 and the second
							// uses 7 % 7 = 0.
							int day_of_week = date.get(Calendar.DAY_OF_WEEK) - 1;
							if(dayOfWeekForDetail != null){
								// Cleared so that a repeated load does not leave views from an
								// earlier run in the list that the tap handlers index.
								widget.day_names.clear();
								// i walks every entry while j counts the kept ones and stops the
								// loop at five.
								for (int i = 0,j=0; i < dailyForecast.size() && j < 5; i++) {
									DayForecast df = dailyForecast.get(i);

									// The timestamp is in seconds, so it is multiplied by 1000 for
									// Date. The day-of-month test keeps an entry from earlier
									// today, which would fail the after-now test.
									if ((new Date(df.timestamp*1000l)).after(new Date()) || ((new Date(df.timestamp*1000l)).getDate() == (new Date()).getDate())) {
										Log.d(WEATHER_TAG, "Forecast for day : "+j);
										// Fill the widgets of day j with its forecast data
										day1 = (TextView) widget.activity.tempView.findViewById(day_name_ids[j]);
										widget.day_names.add(day1);
										shownForecast.add(df);
										ImageView im_day1 = (ImageView) widget.activity.tempView.findViewById(day_icon_ids[j]);
										// With flat icons, SRC_ATOP paints LARGE_FLAT_COLOR over
										// the icon's opaque pixels, so the shape is kept and only
										// its colour changes.
										if(widget.using_flat_icons)
											im_day1.setColorFilter(new PorterDuffColorFilter(Color.parseColor(LockscreenWidget.LARGE_FLAT_COLOR), PorterDuff.Mode.SRC_ATOP));
										TextView max_temp1 = (TextView) widget.activity.tempView.findViewById(day_high_temp_ids[j]);
										TextView min_temp1 = (TextView) widget.activity.tempView.findViewById(day_low_temp_ids[j]);

										Log.i(WEATHER_TAG, "Day Of Week: " + (day_of_week % 7));
										Log.i(WEATHER_TAG, "Temperature: " + df.forecastTemp.day + " = rounded " + Math.round(df.forecastTemp.day));
										day1.setText(days[day_of_week % 7]);

										// A style of "white", in any case, picks the white icon
										// set, and null or any other value uses the default set.
										String iconstyle = LockScreenService.getIconStyle();
										if (iconstyle != null && iconstyle.equalsIgnoreCase("white")) {
											im_day1.setImageResource(WeatherIconMapper.getWhiteWeatherResource(df.weather.currentCondition.getIcon(), df.weather.currentCondition.getWeatherId()));
										} else {
											im_day1.setImageResource(WeatherIconMapper.getWeatherResource(df.weather.currentCondition.getIcon(), df.weather.currentCondition.getWeatherId()));
										}
										
										// Treats the library's values as Fahrenheit and converts
										// them: a max of 77 gives (77 - 32) * 0.5556 = 25.002,
										// shown as 25°.
										if(widget.useCelsius){
											max_temp1.setText(Math.round((df.forecastTemp.max-32.0F)*0.5556)+"\u00B0");
											min_temp1.setText(Math.round((df.forecastTemp.min-32.0F)*0.5556)+"\u00B0");
										}
										else{
											// Otherwise the values are only rounded to the nearest
											// whole degree.
											max_temp1.setText(Math.round(df.forecastTemp.max)+"\u00B0");
											min_temp1.setText(Math.round(df.forecastTemp.min)+"\u00B0");
										}
										// Only the first kept day fills the description: its text
										// with the first letter title-cased, then the wind format
										// filled with rounded wind speed and humidity, then a
										// percent sign.
										if(j==0){
											StringBuffer cap = new StringBuffer(df.weather.currentCondition.getDescr());
											cap.setCharAt(0, Character.toTitleCase(cap.charAt(0)));
											weather_dsc.setText(cap + String.format(widget.activity.getResources().getString(R.string.wind), Math.round(df.weather.wind.getSpeed()),Math.round(df.weather.currentCondition.getHumidity()))+"%");	//Weather description, wind and humidity info
											df.weather.location.getCity();
										}
										// Weekday and slot advance only for kept entries, so
										// skipped past entries leave no gaps in the slots.
										day_of_week++;
										j++;
									} 

								}
								// The five tappable containers, one per slot, each given its own
								// handler below.
								final LinearLayout select_day1 = (LinearLayout)widget.activity.tempView.findViewById(R.id.day1_select);
								final LinearLayout select_day2 = (LinearLayout)widget.activity.tempView.findViewById(R.id.day2_select);
								final LinearLayout select_day3 = (LinearLayout)widget.activity.tempView.findViewById(R.id.day3_select);
								final LinearLayout select_day4 = (LinearLayout)widget.activity.tempView.findViewById(R.id.day4_select);
								final LinearLayout select_day5 = (LinearLayout)widget.activity.tempView.findViewById(R.id.day5_select);

								// Each handler bolds its own name, sets the others light, and
								// shows that day's description. Handler k reads day_names and
								// the kept forecast entries at the same fixed position k.
								select_day1.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v){

										// Returns when fewer than k + 1 days were kept, which
										// keeps get(k) in range on both day_names and
										// shownForecast, since they grew together.
										if (widget.day_names.size() <= 0) return;
										TextView day_clicked = widget.day_names.get(0);
										for (TextView each : widget.day_names) {
											if (each != day_clicked){
												each.setTypeface(widget.ssllight,Typeface.NORMAL);
											}
										}
										day_clicked.setTypeface(widget.sslnormal,Typeface.BOLD);
										StringBuffer td = new StringBuffer(shownForecast.get(0).weather.currentCondition.getDescr());
										weather_dsc.setText(td+ String.format(widget.activity.getResources().getString(R.string.wind), Math.round(shownForecast.get(0).weather.wind.getSpeed()),Math.round(shownForecast.get(0).weather.currentCondition.getHumidity()))+"%");
										Calendar c = Calendar.getInstance();
										// Offset 0 is today, so the detail label shows the plain
										// "today" string.
										int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1 + 0;
										String s = widget.activity.getResources().getString(R.string.clockscreen_forecast_day) + " " +(days_of_week_for_detail[day_of_week %7]) ;
										dayOfWeekForDetail.setText(widget.activity.getString(R.string.today));
										
									}
								});
								select_day2.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v){
										if (widget.day_names.size() <= 1) return;
										TextView day_clicked = widget.day_names.get(1);
										for (TextView each : widget.day_names) {
											if (each != day_clicked){
												each.setTypeface(widget.ssllight,Typeface.NORMAL);
											}
										}
										day_clicked.setTypeface(widget.sslnormal,Typeface.BOLD);
										StringBuffer td = new StringBuffer(shownForecast.get(1).weather.currentCondition.getDescr());
										weather_dsc.setText(td + String.format(widget.activity.getResources().getString(R.string.wind), Math.round(shownForecast.get(1).weather.wind.getSpeed()),Math.round(shownForecast.get(1).weather.currentCondition.getHumidity()))+"%");
										Calendar c = Calendar.getInstance();
										// Offset 1 from today, wrapped by % 7: on a Saturday, 6 +
										// 1 = 7 and 7 % 7 = 0.
										int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1 + 1;
										String s = String.format(widget.activity.getString(R.string.clockscreen_forecast_day),(days_of_week_for_detail[day_of_week %7])) ;
										dayOfWeekForDetail.setText(s);
										
									}
								});
								select_day3.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v){
										if (widget.day_names.size() <= 2) return;
										TextView day_clicked = widget.day_names.get(2);
										for (TextView each : widget.day_names) {
											if (each != day_clicked){
												each.setTypeface(widget.ssllight,Typeface.NORMAL);
											}
										}
										day_clicked.setTypeface(widget.sslnormal,Typeface.BOLD);
										StringBuffer td = new StringBuffer(shownForecast.get(2).weather.currentCondition.getDescr());
										weather_dsc.setText(td + String.format(widget.activity.getResources().getString(R.string.wind), Math.round(shownForecast.get(2).weather.wind.getSpeed()),Math.round(shownForecast.get(2).weather.currentCondition.getHumidity()))+"%");
										dayOfWeekForDetail.setText(day_name_ids[2]+"");
										Calendar c = Calendar.getInstance();
										// Each later slot adds its own index as an offset to
										// today's weekday before wrapping, matching the order in
										// which days were kept.
										int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1 + 2;
										String s = String.format(widget.activity.getString(R.string.clockscreen_forecast_day),(days_of_week_for_detail[day_of_week %7])) ;
										dayOfWeekForDetail.setText(s);
										
									}
								});
								select_day4.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v){	
										if (widget.day_names.size() <= 3) return;
										TextView day_clicked = widget.day_names.get(3);
										for (TextView each : widget.day_names) {
											if (each != day_clicked){
												each.setTypeface(widget.ssllight,Typeface.NORMAL);
											}
										}
										day_clicked.setTypeface(widget.sslnormal,Typeface.BOLD);
										StringBuilder td = new StringBuilder(shownForecast.get(3).weather.currentCondition.getDescr());
										weather_dsc.setText(td+ String.format(widget.activity.getResources().getString(R.string.wind), Math.round(shownForecast.get(3).weather.wind.getSpeed()),Math.round(shownForecast.get(3).weather.currentCondition.getHumidity()))+"%");
										Calendar c = Calendar.getInstance();
										int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1 + 3;
										String s = String.format(widget.activity.getString(R.string.clockscreen_forecast_day),(days_of_week_for_detail[day_of_week %7])) ;
										dayOfWeekForDetail.setText(s);

									}
								});
								select_day5.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v){	
										if (widget.day_names.size() <= 4) return;
										TextView day_clicked = widget.day_names.get(4);
										for (TextView each : widget.day_names) {
											if (each != day_clicked){
												each.setTypeface(widget.ssllight,Typeface.NORMAL);
											}
										}
										day_clicked.setTypeface(widget.sslnormal,Typeface.BOLD);
										StringBuffer td = new StringBuffer(shownForecast.get(4).weather.currentCondition.getDescr());
										weather_dsc.setText(td+ String.format(widget.activity.getResources().getString(R.string.wind), Math.round(shownForecast.get(4).weather.wind.getSpeed()),Math.round(shownForecast.get(4).weather.currentCondition.getHumidity()))+"%");
										Calendar c = Calendar.getInstance();
										int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1 + 4;
										String s = String.format(widget.activity.getString(R.string.clockscreen_forecast_day),(days_of_week_for_detail[day_of_week %7])) ;
										dayOfWeekForDetail.setText(s);	
									}
								});

							}
						}
					}
				});
			}

		});
	}

	/** Ends the panel's spinner when no forecast comes, on the UI thread. */
	private void hideProgress() {
		widget.runOnUiThread(new Runnable() {
			public void run() {
				// The activity is checked inside the posted task, because it may become null
				// between posting the task and running it.
				if (widget.activity == null)
					return;
				View progress = widget.activity.tempView.findViewById(R.id.loc_progress);
				if (progress != null)
					progress.setVisibility(View.INVISIBLE);
			}
		});
	}

}
