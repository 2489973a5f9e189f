package com.fenverex.lockscreen;

import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.bitpipeline.lib.owm.OwmClient;
import org.bitpipeline.lib.owm.StatusWeatherData;
import org.bitpipeline.lib.owm.WeatherStatusResponse;

/**
 * Fetches current weather for the given location and stores city, temperature and icon on the
 * widget; on any failure it marks the widget as not loaded.
 */
class WeatherWidget$1
  implements Runnable
{
  final WeatherWidget widget;
  final Location location;

  WeatherWidget$1(WeatherWidget widget, Location location)
  {
    this.widget = widget;
    this.location = location;
  }

  public void run()
  {
    OwmClient owm=new OwmClient();

      try {
        WeatherStatusResponse currentWeatherResponse = owm.currentWeatherAtCity((float) location.getLatitude(), (float) location.getLongitude(), 1);

        if(currentWeatherResponse.hasWeatherStatus()){
          // Only the first status entry and its first condition are used.
          StatusWeatherData currentWeather= currentWeatherResponse.getWeatherStatus().get(0);

          widget.city = currentWeather.getName();
          // OpenWeatherMap reports Kelvin
          if (widget.useCelsius) {
            // Converts from Kelvin, e.g. 293.15 gives 20.0.
            widget.currentTemp = (float) currentWeather.getMain().getTemp() - 273.15f;
          } else {
            // Kelvin to Fahrenheit, e.g. 293.15 gives 20 * 1.8 + 32 = 68.0.
            widget.currentTemp = (float) (currentWeather.getMain().getTemp() - 273.15f) * 1.8f + 32.0f;
          }
          String iconStyle = LockScreenService.getIconStyle();
          if (iconStyle != null && iconStyle.equalsIgnoreCase("white"))
            widget.icon = WeatherIconMapper.getWhiteWeatherResource(currentWeather.getWeatherConditions().get(0).getIconName(), currentWeather.getWeatherConditions().get(0).getCode().getId());
          else
            widget.icon = WeatherIconMapper.getWeatherResource(currentWeather.getWeatherConditions().get(0).getIconName(), currentWeather.getWeatherConditions().get(0).getCode().getId());
          widget.couldNotLoad = false;
          // Views are only updated once readyToRender is set; before that the fields just hold the
          // result.
          if (widget.readyToRender) widget.formatWidgetInfo();
        }
      } catch (Exception e) {
        e.printStackTrace();
        widget.couldNotLoad = true;
        // The failure view is only shown while nothing has been rendered, so an earlier successful
        // render stays on screen.
        if (widget.readyToRender && !widget.rendered) {
          if (widget.activity != null) {
            widget.widget_view.findViewById(R.id.widget_details_layout).setVisibility(View.GONE);
            View nullWidget = widget.widget_view.findViewById(R.id.null_widget);
            ImageView nullWidgetIcon = (ImageView) widget.widget_view.findViewById(R.id.null_widget_icon);
            TextView nullWidgetText = (TextView) widget.widget_view.findViewById(R.id.null_widget_text);
            if (!widget.isNetworkAvailable() || widget.couldNotLoad) {
              nullWidget.setVisibility(View.VISIBLE);
              nullWidgetIcon.setImageResource(R.drawable.network_disconnect);
              nullWidget.setAlpha(1);
              nullWidgetText.setText(widget.activity.getString(R.string.network_not_available));
              nullWidgetText.setMaxLines(2);
              nullWidgetText.setAlpha(1);
            }
          }
        }
      }
  }
}
