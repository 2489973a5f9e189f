package com.fenverex.lockscreen;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;
import java.util.List;

/**
 * Turns a city name or device location into coordinates, fetches the weather in the background,
 * then passes the result to the widget on the UI thread.
 */
public class DownloadWeatherData extends AsyncTask<Void, Void, Void> {
	
	String BaseURL = "http://api.openweathermap.org/data/2.5/weather?lon=";
	String Base_URL = "http://api.openweathermap.org/data/2.5/weather?q=";
	String constructedURL;
	String response = null;

	final WeatherWidget widget;
	// The place the widget shows when the fetch is made, which it keeps when no weather comes.
	final String lastCity_textEntered;
	final boolean lastLocationDisabled;
	final List<Address> lastAddresses;
	
	public DownloadWeatherData(final WeatherWidget widget) {
		this.widget = widget;
		lastCity_textEntered = widget.city_textEntered;
		lastLocationDisabled = widget.locationDisabled;
		lastAddresses = widget.addresses;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String cityname = new TinyDB(widget.activity).getString("weather_cityname");

			// The branches are tried in order and the first match wins. With location disabled,
			// the saved city is used only when no city text was entered. Device coordinates are
			// used only when nothing was typed.
			if (widget.locationDisabled && !cityname.equals("") && widget.city_textEntered == null) {
				Geocoder geoCoder = new Geocoder(widget.activity);

				// Only the first geocoder match is used. With no match, constructedURL stays null
				// and no request is sent.
				widget.addresses = geoCoder.getFromLocationName(cityname, 1);
				if (widget.addresses != null && widget.addresses.size() > 0) {
					Log.e("WeatherWidget", "Setting url from location name: "
							+ cityname);
					constructedURL = BaseURL
							+ widget.addresses.get(0).getLongitude()
							+ "&lat="
							+ widget.addresses.get(0).getLatitude()
							+ "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
				}
			} else if (widget.locationDisabled && widget.city_textEntered != null) {
				Geocoder geoCoder = new Geocoder(widget.activity);

				widget.addresses = geoCoder.getFromLocationName(widget.city_textEntered, 1);
				if (widget.addresses != null && widget.addresses.size() > 0) {
					Log.e("WeatherWidget", "Setting url from location name: "
							+ widget.city_textEntered);
					constructedURL = BaseURL
							+ widget.addresses.get(0).getLongitude()
							+ "&lat="
							+ widget.addresses.get(0).getLatitude()
							+ "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
				}
			} else if (widget.city_textEntered == null && widget.location != null) {
				Log.e("WeatherWidget", "Setting url from location: "
						+ widget.location.getLongitude() + ","
						+ widget.location.getLatitude());
				// Longitude comes first because BaseURL ends in "lon=". For example, lon 2.35 and
				// lat 48.85 give "...weather?lon=2.35&lat=48.85&APPID=...".
				constructedURL = BaseURL + widget.location.getLongitude() + "&lat="
						+ widget.location.getLatitude()
						+ "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
			} else if (widget.city_textEntered != null) {
				Geocoder geoCoder = new Geocoder(widget.activity);
				widget.addresses = geoCoder.getFromLocationName(widget.city_textEntered, 1);
				if (widget.addresses != null && widget.addresses.size() > 0) {
					constructedURL = BaseURL
							+ widget.addresses.get(0).getLongitude()
							+ "&lat="
							+ widget.addresses.get(0).getLatitude()
							+ "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
				}
			}
			
			// A city the geocoder does not know is asked for by name; the server answers an unknown
			// one with "not found". When no URL was built, response stays null.
			if (constructedURL == null && (widget.locationDisabled || widget.city_textEntered != null))
				constructedURL = Base_URL + URLEncoder.encode(widget.city_textEntered != null ? widget.city_textEntered : cityname, "UTF-8")
						+ "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
			if(constructedURL != null)
				response = widget.sendGet(constructedURL);

			// The app id is masked before the url is logged
			Log.e("WeatherInfo", "Response url " + (constructedURL == null ? null
					: constructedURL.replaceAll("APPID=[^&]*", "APPID=***")));
			Log.e("WeatherInfo", "Response is " + response.toString());
		
		} catch (Exception e) {
			Log.e("DownloadYelpInfo",
					"Oauth or related internal exception: " + e.getMessage());
			// Any geocoding, network or logging failure leaves response null, so onPostExecute
			// takes the no-response path.
			response = null;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
		super.onPostExecute(res);

		try {
			// This runs on the UI thread. A null response means no URL was built, the request
			// failed, or an exception occurred; the widget then keeps its last place.
			if (response == null) {
				widget.city_textEntered = lastCity_textEntered;
				widget.locationDisabled = lastLocationDisabled;
				widget.addresses = lastAddresses;
				widget.handleNoResponseFromServer();
			} else {
				widget.processJson(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
