/*
 * Picks coordinates, requests a forecast through the widget's weather client, and on success fills
 * a five-day forecast panel inside the activity's tempView. Input comes from the owning
 * WeatherWidget: the first geocoded address when a city was typed, otherwise the device location.
 * Output goes to views looked up by id, and to widget.day_names. The fill loop builds
 * widget.day_names and a local list of shown forecasts in the same order, so the five day-cell
 * click handlers can index both by position. Connection and parsing errors are only logged.
 */
package com.fenverex.lockscreen;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class WeatherWidget$2
  implements Runnable
{
  /**
   * Coordinates sent with the forecast request; run() sets them only when one of its two source
   * cases holds.
   */
  Double longi;
  Double lati;
  /**
   * Owning widget, read for the inputs (client, activity, units, fonts) and written through
   * day_names.
   */
  final WeatherWidget widget;

  WeatherWidget$2(WeatherWidget widget)
  {
    this.widget = widget;
  }

  /**
   * A typed city is used only if geocoding produced at least one address. With no typed city, the
   * last known location is used. A typed city with no addresses, or no source at all, returns
   * before any request is made.
   */
  public void run()  {
    if(widget.city_textEntered!=null && widget.addresses!=null && widget.addresses.size()>0) {
      longi = widget.addresses.get(0).getLongitude();
      lati = widget.addresses.get(0).getLatitude();
    }else if(widget.city_textEntered==null && widget.location!=null){
      longi = widget.location.getLongitude();
      lati = widget.location.getLatitude();
    }else
      return;
        // The outcome comes back through this listener, with one callback for each case:
        // connection error, retrieved data or weather error.
        widget.client.getForecastWeather(new WeatherRequest(longi, lati), new WeatherClient.ForecastWeatherEventListener() {
          @Override
          public void onConnectionError(Throwable throwable) {
              // Only logged; the progress bar is hidden only on success, so on this path it keeps
              // its current visibility.
              Log.d("WeatherWidget","Connection error");
              throwable.printStackTrace();
          }

          @SuppressLint("NewApi")
          @Override
          public void onWeatherRetrieved(WeatherForecast weatherForecast) {
              Log.d("WeatherWidget", "" + weatherForecast);
            // Nothing is drawn without an activity. The whole update sits in one try, so a failed
            // cast, a null view or an empty description is logged below instead of propagating,
            // and it ends the update at that point.
            if (widget.activity != null) {
              try{
                // Shows the data panels and hides the progress bar; each lookup is null-checked,
                // so a layout without one of these views still gets the rest.
                View temp=widget.activity.tempView.findViewById(R.id.weather_data);
                if(temp!=null) temp.setVisibility(View.VISIBLE);
                temp=widget.activity.tempView.findViewById(R.id.weekForecast);
                if(temp!=null) temp.setVisibility(View.VISIBLE);
                ProgressBar pb=((ProgressBar) widget.activity.tempView.findViewById(R.id.progressBar2));
                if(pb!=null) pb.setVisibility(View.INVISIBLE);
                List<DayForecast> forecasts= weatherForecast.getForecast();
                // Four parallel id tables: entry i of each addresses slot i (0 to 4) of the day
                // row. day_forecast indexes them, which is why the loop stops at five.
                int[] luiDayText={R.id.day1Text,R.id.day2Text,R.id.day3Text,R.id.day4Text,R.id.day5Text};
                int[] luiDayIcon={R.id.day1Icon,R.id.day2Icon,R.id.day3Icon,R.id.day4Icon,R.id.day5Icon};
                int[] luiDayLowTemp={R.id.day1TempLow,R.id.day2TempLow,R.id.day3TempLow,R.id.day4TempLow,R.id.day5TempLow};
                int[] luiDayHighTemp={R.id.day1TempHigh,R.id.day2TempHigh,R.id.day3TempHigh,R.id.day4TempHigh,R.id.day5TempHigh};

                // Both arrays are indexed by weekDay%7, where 0 is Sunday, so they are expected to
                // hold seven names starting from Sunday.
                String []weekdaysShort =widget.activity.getResources().getStringArray(R.array.days_of_week_short);
                String []weekdays =widget.activity.getResources().getStringArray(R.array.days_of_week);
                TextView dayNameLabel=(TextView)widget.activity.tempView.findViewById(R.id.daytextot);
                TextView cityText=(TextView)widget.activity.tempView.findViewById(R.id.cityText1);
                TextView descText=(TextView)widget.activity.tempView.findViewById(R.id.descText);
                if(cityText!=null) {
                    cityText.setText(widget.city);
                    cityText.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                      }
                    });

                }
                // Density converts dp to pixels; on a density 2.0 screen the margins below become
                // 30 px left and 100 px top.
                final float scale=widget.activity.getResources().getDisplayMetrics().density;
                if(dayNameLabel!=null) {
                  // The cast assumes a RelativeLayout parent; otherwise a ClassCastException goes
                  // to the catch and the rest of the panel is not filled.
                  RelativeLayout.LayoutParams dayNameLabelLp = (RelativeLayout.LayoutParams) dayNameLabel.getLayoutParams();
                  dayNameLabelLp.setMargins((int)(scale*15), (int)(scale * 50), 0, 0);
                  dayNameLabel.setLayoutParams(dayNameLabelLp);
                }

                View separator=widget.activity.tempView.findViewById(R.id.daySeparator);
                if(separator!=null) {
                  android.view.ViewGroup.LayoutParams ll=separator.getLayoutParams();
                  RelativeLayout.LayoutParams lrl=(RelativeLayout.LayoutParams)ll;
                  // A 1 px high line that spans the parent's width.
                  ll.height=1;
                  ll.width=ViewGroup.LayoutParams.MATCH_PARENT;
                  separator.setLayoutParams(lrl);
                }
                if(descText!=null) {
                  descText.setVisibility(View.VISIBLE);
                }

                // The day row and its handlers are built only when both descText and dayNameLabel
                // exist.
                if(descText!=null){
                    Calendar calendar= Calendar.getInstance();
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 to 6. It is
                    // incremented for each shown day and wrapped with %7: starting on Friday (5),
                    // the third shown day uses (5+2)%7 = 0, Sunday.
                    int weekDay=calendar.get(Calendar.DAY_OF_WEEK)-1;
                    if(dayNameLabel!=null){

                      int day_forecast=0;
                      final List<DayForecast> shownForecasts=new ArrayList<DayForecast>();
                        // day_names is shared with the click handlers and refilled on each
                        // retrieval, in step with shownForecasts, so position i in both refers to
                        // day cell i.
                        widget.day_names.clear();
                        for (int forecastIterator = 0; forecastIterator < forecasts
                                .size(); forecastIterator++) {
                            DayForecast dford = forecasts
                                    .get(forecastIterator);
                            // The timestamp is in seconds; multiplying by 1000L does the
                            // arithmetic in long and yields milliseconds for Date.
                            Date d = new Date(dford.timestamp * 1000L);
                            Date currentDate=new Date();
                            // Show at most five days, starting from today
                            if((d.after(currentDate) || d.getDate()== currentDate.getDate()) && day_forecast < 5){

                              Log.d("WeatherWidget", "Forecast for day : "+day_forecast);

                                // The label is recorded for the handlers before its text is set,
                                // in the same position as the forecast added next.
                                TextView weekDayText=(TextView) widget.activity.tempView.findViewById(luiDayText[day_forecast]);
                                widget.day_names.add(weekDayText);
                                shownForecasts.add(dford);
                                ImageView weekDayIcon=(ImageView) widget.activity.tempView.findViewById(luiDayIcon[day_forecast]);
                              // With flat icons, SRC_ATOP paints the large flat color over the
                              // icon's opaque pixels only, keeping its shape.
                              if(widget.using_flat_icons){
                                weekDayIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(LockscreenWidget.LARGE_FLAT_COLOR),PorterDuff.Mode.SRC_ATOP));
                              }
                                TextView weekDayHigh=(TextView)widget.activity.tempView.findViewById(luiDayHighTemp[day_forecast]);
                                TextView weekDayLow=(TextView)widget.activity.tempView.findViewById(luiDayLowTemp[day_forecast]);
                                Log.i("WeatherWidget","Day Of Week: "+(weekDay%7));
                                Log.i("WeatherWidget", "Temperature: "+dford.forecastTemp.day+" = rounded "+ Math.round(dford.forecastTemp.day));
                                weekDayText.setText(weekdaysShort[weekDay%7]);
                                String iconStyle= LockScreenService.getIconStyle();
                                // "white" in any letter case selects the white icon set; null or
                                // any other style uses the default set.
                                if(iconStyle!=null && iconStyle.equalsIgnoreCase("white"))
                                  weekDayIcon.setImageResource(WeatherIconMapper.getWhiteWeatherResource(dford.weather.currentCondition.getIcon(),dford.weather.currentCondition.getWeatherId()));
                                else
                                  weekDayIcon.setImageResource(WeatherIconMapper.getWeatherResource(dford.weather.currentCondition.getIcon(),dford.weather.currentCondition.getWeatherId()));
                                // The stored values are treated as Fahrenheit, and (F-32)*0.5556
                                // approximates 5/9. For example, a max of 68.0 gives 36*0.5556 =
                                // 20.0016, shown as 20°.
                                if(widget.useCelsius){
                                  weekDayHigh.setText((Math.round((dford.forecastTemp.max-32)*0.5556))+"\u00B0");
                                  weekDayLow.setText(Math.round((dford.forecastTemp.min-32)*0.5556)+"\u00B0");
                                }
                                else{
                                  weekDayHigh.setText(Math.round((dford.forecastTemp.max))+"\u00B0");
                                  weekDayLow.setText(Math.round((dford.forecastTemp.min))+"\u00B0");
                                }

                              // Only the first shown day fills descText at load: the description
                              // with its first letter title-cased, then wind speed and humidity
                              // through the format resource, then a percent sign. An empty
                              // description makes charAt(0) throw into the catch.
                              if(day_forecast==0){
                                StringBuffer dd = new StringBuffer( dford.weather.currentCondition.getDescr());
                                dd.setCharAt(0, Character.toTitleCase(dd.charAt(0)));
                                descText.setText(dd+String.format(widget.activity.getResources().getString(R.string.format_wind_speed_humidity),Integer.valueOf(Math.round(dford.weather.wind.getSpeed())),Integer.valueOf(Math.round(dford.weather.currentCondition.getHumidity())))+"%");
                                dford.weather.location.getCity();
                              }
                                // Both counters advance only for shown entries, so the weekday
                                // name follows the slot, not the list index.
                                weekDay++;
                                day_forecast++;
                            }

                        }
                      // These lookups are not null-checked. A missing cell throws at its
                      // setOnClickListener, which the catch handles, and the cells after it get no
                      // handler.
                      LinearLayout day1=(LinearLayout)widget.activity.tempView.findViewById(R.id.day1);
                      LinearLayout day2=(LinearLayout)widget.activity.tempView.findViewById(R.id.day2);
                      LinearLayout day3=(LinearLayout)widget.activity.tempView.findViewById(R.id.day3);
                      LinearLayout day4=(LinearLayout)widget.activity.tempView.findViewById(R.id.day4);
                      LinearLayout day5=(LinearLayout)widget.activity.tempView.findViewById(R.id.day5);
                      // Handler i returns when fewer than i+1 days were shown. It sets the light
                      // font with style 0 (normal) on every other label and the normal font with
                      // style 1 (bold) on the chosen one, then shows that day's description, wind
                      // and humidity without title-casing.
                      day1.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            if(widget.day_names.size()<=0) return;
                            TextView selected=widget.day_names.get(0);
                            for(TextView tv: widget.day_names){
                              if(tv!=selected)
                                tv.setTypeface(widget.ssllight,0);
                            }
                            selected.setTypeface(widget.sslnormal,1);

                            StringBuffer dd = new StringBuffer( shownForecasts.get(0).weather.currentCondition.getDescr());
                            descText.setText(dd+ String.format(widget.activity.getResources().getString(R.string.format_wind_speed_humidity),Integer.valueOf(Math.round(shownForecasts.get(0).weather.wind.getSpeed())),Integer.valueOf(Math.round(shownForecasts.get(0).weather.currentCondition.getHumidity())))+"%");
                          int dayDelta=0;
                          // The weekday is read again at click time, so the label follows the
                          // current clock, not the time of the fetch.
                          int weekDay=Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
                          int uiDay=weekDay+dayDelta;
                          String description_string=widget.activity.getResources().getString(R.string.format_week_day)+" "+weekdays[uiDay%7];
                          // The first cell is always labeled with the "today" string.
                          dayNameLabel.setText(widget.activity.getString(R.string.today));
                        }
                      });
                      day2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          if(widget.day_names.size()<=1) return;
                          TextView selected=widget.day_names.get(1);
                          for(TextView tv: widget.day_names){
                            if(tv!=selected)
                              tv.setTypeface(widget.ssllight,0);
                          }
                          selected.setTypeface(widget.sslnormal,1);
                          StringBuffer dd = new StringBuffer( shownForecasts.get(1).weather.currentCondition.getDescr());
                          descText.setText(dd+ String.format(widget.activity.getResources().getString(R.string.format_wind_speed_humidity),Integer.valueOf(Math.round(shownForecasts.get(1).weather.wind.getSpeed())),Integer.valueOf(Math.round(shownForecasts.get(1).weather.currentCondition.getHumidity())))+"%");

                          int dayDelta=1;
                          int weekDay=Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
                          int uiDay=weekDay+dayDelta;
                          // The full weekday name at an offset of one day is passed to
                          // format_week_day. On Saturday (6), (6+1)%7 = 0 gives weekdays[0]. The
                          // offset matches the fill loop, where shown day i is i days after today.
                          String description_string=widget.activity.getString(R.string.format_week_day, weekdays[uiDay%7]);
                          dayNameLabel.setText(description_string);
                        }
                      });
                      day3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          if(widget.day_names.size()<=2) return;
                          TextView selected=widget.day_names.get(2);
                          for(TextView tv: widget.day_names){
                            if(tv!=selected)
                              tv.setTypeface(widget.ssllight,0);
                          }
                          selected.setTypeface(widget.sslnormal,1);

                          StringBuffer dd = new StringBuffer( shownForecasts.get(2).weather.currentCondition.getDescr());
                          descText.setText(dd+String.format(widget.activity.getResources().getString(R.string.format_wind_speed_humidity),Integer.valueOf(Math.round(shownForecasts.get(2).weather.wind.getSpeed())),Integer.valueOf(Math.round(shownForecasts.get(2).weather.currentCondition.getHumidity())))+"%");

                          dayNameLabel.setText(""+luiDayText[2]);

                          int dayDelta=2;
                          int weekDay=Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
                          int uiDay=weekDay+dayDelta;
                          // Same offset rule with dayDelta 2; on Friday (5), (5+2)%7 = 0 selects
                          // weekdays[0].
                          String description_string=widget.activity.getString(R.string.format_week_day,weekdays[uiDay%7]);
                          dayNameLabel.setText(description_string);
                        }
                      });
                      day4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          if(widget.day_names.size()<=3) return;
                          TextView selected=widget.day_names.get(3);
                          for(TextView tv: widget.day_names){
                            if(tv!=selected)
                              tv.setTypeface(widget.ssllight,0);
                          }
                          selected.setTypeface(widget.sslnormal,1);

                          StringBuilder dd = new StringBuilder( shownForecasts.get(3).weather.currentCondition.getDescr());
                          descText.setText(dd+String.format(widget.activity.getResources().getString(R.string.format_wind_speed_humidity),Integer.valueOf(Math.round(shownForecasts.get(3).weather.wind.getSpeed())),Integer.valueOf(Math.round(shownForecasts.get(3).weather.currentCondition.getHumidity())))+"%");

                          int dayDelta=3;
                          int weekDay=Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
                          int uiDay=weekDay+dayDelta;
                          String description_string=widget.activity.getString(R.string.format_week_day,weekdays[uiDay%7]);
                          dayNameLabel.setText(description_string);
                        }
                      });
                      day5.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            // The last cell follows the same pattern and needs all five days to
                            // have been shown.
                            if(widget.day_names.size()<=4) return;
                            TextView selected=widget.day_names.get(4);
                            for(TextView tv: widget.day_names){
                              if(tv!=selected)
                                tv.setTypeface(widget.ssllight,0);
                            }
                            selected.setTypeface(widget.sslnormal,1);

                            StringBuffer dd = new StringBuffer( shownForecasts.get(4).weather.currentCondition.getDescr());
                            descText.setText(dd+String.format(widget.activity.getResources().getString(R.string.format_wind_speed_humidity),Integer.valueOf(Math.round(shownForecasts.get(4).weather.wind.getSpeed())),Integer.valueOf(Math.round(shownForecasts.get(4).weather.currentCondition.getHumidity())))+"%");

                          int dayDelta=4;
                          int weekDay=Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
                          int uiDay=weekDay+dayDelta;
                          String description_string=widget.activity.getString(R.string.format_week_day,weekdays[uiDay%7]);
                          dayNameLabel.setText(description_string);
                        }
                      });
                    }


                }
            }catch(Exception e){ Log.e("WeatherWidget", "Forecast update failed", e); }

              }
          }

            // A parse failure is only logged and the panel is left as it was.
            @Override
            public void onWeatherError(WeatherLibException e) {
                Log.d("WeatherWidget", "Weather Error - parsing data");
                e.printStackTrace();
            }
        });
    }
  }
