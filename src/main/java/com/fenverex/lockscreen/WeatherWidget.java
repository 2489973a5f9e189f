package com.fenverex.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenverex.delvvapp.RowItem;
import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

import org.bitpipeline.lib.owm.OwmClient;
import org.bitpipeline.lib.owm.StatusWeatherData;
import org.bitpipeline.lib.owm.WeatherStatusResponse;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Weather tile: the city, the temperature (Celsius or Fahrenheit as the settings say) and an icon for
 * the device location or a chosen city, or a "network not available" state. Opened, it shows a
 * five-day forecast (ForecastLoader); a tap on the city opens the location dialog
 * (LocationDialogHandler).
 *
 * Current weather comes from OpenWeatherMap: for the device location through OwmClient
 * (CurrentWeather), for a typed or saved city through DownloadWeatherData. The forecast comes from
 * WeatherLib's client, set to imperial units.
 */
public class WeatherWidget extends LockscreenWidget implements WidgetDecorator {

	// OpenWeatherMap current weather by city name (updateWeatherText, notifyResult).
	private static final String CITY_URL = "http://api.openweathermap.org/data/2.5/weather?q=";
	private static final String APP_ID = "YOUR_OPENWEATHERMAP_APP_ID";

	/** Runs updateWeatherText off the UI thread once the city dialog closes, one at a time. */
	static final Executor EXECUTOR_UPDATE_TEXT = Executors.newSingleThreadExecutor();

	/** Window type of the city dialogs: the widget lives in a service, above the lock screen. */
	static final int DIALOG_WINDOW_TYPE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
			? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

	public RowItem row;

	public boolean useCelsius;
	public boolean needs_reload;
	// Set when the weather follows a typed or saved city instead of the device location.
	boolean locationDisabled;
	boolean couldNotLoad;
	boolean readyToRender;
	boolean rendered;
	boolean using_flat_icons;

	String city_textEntered;
	List<Address> addresses;
	Location location;
	String city;
	float currentTemp;
	int icon;
	String response;

	ArrayList<TextView> day_names = new ArrayList<TextView>();
	Typeface sslnormal;
	Typeface ssllight;
	WeatherClient client;
	ArrayAdapter<String> autoCompleteAdapter;
	int THRESHOLD = 3;
	TextView textview_weathercity;

	private boolean expanded;

	public WeatherWidget(LockScreenService activity, LayoutEngine layoutEngine) {
		super(activity, layoutEngine);
		TAG = "WeatherWidget";
		widget_view = LayoutInflater.from(activity).inflate(R.layout.weather_widget, null);
		widget_view.setOnTouchListener(new OnWidgetTouchListener(this));

		SharedPreferences prefs = activity.getSharedPreferences("SettingsPreferences", 0);
		useCelsius = prefs.getBoolean("useCelsius", false);
		// Forecast icons take the flat colour under the flat theme (the default) with coloured icons.
		String theme = prefs.getString("color_theme", null);
		String iconStyle = prefs.getString("icon_style", null);
		using_flat_icons = (theme == null || theme.equalsIgnoreCase("flat")) && iconStyle != null
				&& iconStyle.equalsIgnoreCase("color");
		// The settings keep a city only while the weather does not follow the device location.
		locationDisabled = !new TinyDB(activity).getString("weather_cityname").equals("");

		sslnormal = Typeface.create("sans-serif", Typeface.NORMAL);
		ssllight = Typeface.create("sans-serif-light", Typeface.NORMAL);
		client = createClient();
		readyToRender = true;
	}

	/** WeatherLib's client for OpenWeatherMap, in imperial units: ForecastLoader converts to Celsius. */
	private WeatherClient createClient() {
		WeatherConfig config = new WeatherConfig();
		config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
		config.numDays = 5;
		config.lang = "en";
		config.ApiKey = APP_ID;
		try {
			return new WeatherClient.ClientBuilder().attach(activity).httpClient(StandardHttpClient.class)
					.provider(new OpenweathermapProviderType()).config(config).build();
		} catch (WeatherProviderInstantiationException e) {
			Log.e(TAG, "no weather client", e);
			return null;
		}
	}

	/**
	 * Loads the current weather: for a typed or saved city through DownloadWeatherData, otherwise for
	 * the device location through OwmClient. With neither, the tile says the location is missing.
	 */
	@Override
	public void loadWidgetInfo() {
		needs_reload = false;
		location = locationDisabled ? null : activity.getLastKnownLocation();
		if (locationDisabled || city_textEntered != null) {
			new DownloadWeatherData(this).execute();
		} else if (location != null) {
			new Thread(new CurrentWeather(this, location)).start();
		} else if (!rendered) {
			showNullWidget(R.drawable.weather_white_unknown, activity.getString(R.string.weather_no_location));
		}
	}

	/**
	 * Fetches current weather for the given location and stores city, temperature and icon on the
	 * widget; on any failure it marks the widget as not loaded.
	 */
	static class CurrentWeather
	  implements Runnable
	{
	  final WeatherWidget widget;
	  final Location location;

	  CurrentWeather(WeatherWidget widget, Location location)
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
	          // result. formatWidgetInfo moves itself to the UI thread.
	          if (widget.readyToRender) widget.formatWidgetInfo();
	        }
	      } catch (Exception e) {
	        e.printStackTrace();
	        widget.couldNotLoad = true;
	        // The failure view is only shown while nothing has been rendered, so an earlier successful
	        // render stays on screen. This runs off the UI thread, so the views are set on it.
	        widget.runOnUiThread(new Runnable() { public void run() {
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
	        } });
	      }
	  }
	}

	/** Shows the loaded city, temperature and icon on the tile; callable from any thread. */
	@Override
	public void formatWidgetInfo() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					formatWidgetInfo();
				}
			});
			return;
		}
		setColors();
		if (city == null)
			return;
		widget_view.findViewById(R.id.null_widget).setVisibility(View.GONE);
		widget_view.findViewById(R.id.widget_details_layout).setVisibility(View.VISIBLE);
		((ImageView) widget_view.findViewById(R.id.weather_icon)).setImageResource(icon);
		((TextView) widget_view.findViewById(R.id.weather_temp))
				.setText(Math.round(currentTemp) + (useCelsius ? "\u00B0C" : "\u00B0F"));
		((TextView) widget_view.findViewById(R.id.weather_city)).setText(city);
		rendered = true;
	}

	/** The tile's null state: an icon and a line of text instead of the weather. */
	private void showNullWidget(int iconRes, String text) {
		widget_view.findViewById(R.id.widget_details_layout).setVisibility(View.GONE);
		widget_view.findViewById(R.id.null_widget).setVisibility(View.VISIBLE);
		((ImageView) widget_view.findViewById(R.id.null_widget_icon)).setImageResource(iconRes);
		((TextView) widget_view.findViewById(R.id.null_widget_text)).setText(text);
	}

	/**
	 * Reads an OpenWeatherMap 2.5 current-weather answer (temperature in Kelvin) into the tile. A
	 * chosen city keeps its coordinates for the forecast, also when the geocoder found none. While the
	 * panel is open, the forecast follows the new place. Runs on the UI thread.
	 */
	void processJson(String json) throws JSONException {
		JSONObject weather = new JSONObject(json);
		JSONObject condition = weather.getJSONArray("weather").getJSONObject(0);
		double kelvin = weather.getJSONObject("main").getDouble("temp");
		response = json;
		city = weather.getString("name");
		currentTemp = useCelsius ? (float) (kelvin - 273.15) : (float) ((kelvin - 273.15) * 1.8 + 32.0);
		String iconStyle = LockScreenService.getIconStyle();
		if (iconStyle != null && iconStyle.equalsIgnoreCase("white"))
			icon = WeatherIconMapper.getWhiteWeatherResource(condition.optString("icon"), condition.optInt("id"));
		else
			icon = WeatherIconMapper.getWeatherResource(condition.optString("icon"), condition.optInt("id"));
		JSONObject coord = weather.optJSONObject("coord");
		if ((city_textEntered != null || locationDisabled) && (addresses == null || addresses.isEmpty()) && coord != null) {
			Address address = new Address(Locale.getDefault());
			address.setLocality(city);
			address.setLatitude(coord.getDouble("lat"));
			address.setLongitude(coord.getDouble("lon"));
			addresses = new ArrayList<Address>();
			addresses.add(address);
		}
		couldNotLoad = false;
		if (readyToRender)
			formatWidgetInfo();
		if (expanded)
			showForecast();
	}

	/**
	 * No answer for the chosen place: a tile that shows nothing yet shows the network state; one that
	 * shows a place's weather or a state (such as no location) keeps it and says so in a toast.
	 */
	void handleNoResponseFromServer() {
		couldNotLoad = true;
		if (readyToRender && !rendered && widget_view.findViewById(R.id.null_widget).getVisibility() != View.VISIBLE)
			showNullWidget(R.drawable.network_disconnect, activity.getString(R.string.network_not_available));
		else
			Toast.makeText(activity, R.string.network_not_available, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs after the "type a city" dialog (WeatherDialogRunnable) closes, off the UI thread: fetches
	 * the weather of the city it left in textview_weathercity and shows it, or shows the given
	 * earlier answer again when nothing was typed. A name with no answer keeps the place, as the city
	 * dialog does: the link asks again and the user is told.
	 */
	void updateWeatherText(String response) {
		String typed = textview_weathercity == null ? "" : textview_weathercity.getText().toString().trim();
		if (typed.length() > 0 && !typed.equals(activity.getString(R.string.weather_type_city))) {
			String fresh = null;
			try {
				fresh = sendGet(CITY_URL + URLEncoder.encode(typed, "UTF-8") + "&APPID=" + APP_ID);
				if (fresh != null) {
					city_textEntered = typed;
					locationDisabled = true;
					addresses = null;
					response = fresh;
				}
			} catch (Exception e) {
				Log.e(TAG, "no weather for " + typed + ": " + e);
			}
			if (fresh == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textview_weathercity.setText(R.string.weather_type_city);
						handleNoResponseFromServer();
					}
				});
				return;
			}
		}
		final String shown = response;
		if (shown == null)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					processJson(shown);
				} catch (JSONException e) {
					handleNoResponseFromServer();
				}
			}
		});
	}

	/**
	 * City suggestions for the text typed so far, run off the UI thread: the city OpenWeatherMap finds
	 * for it, as "City, CC". The adapter does not notify by itself, so this does; and since the text
	 * view already filtered the adapter (to nothing), it filters it again by the typed text.
	 */
	void notifyResult(String typed) throws Exception {
		String json = sendGet(CITY_URL + URLEncoder.encode(typed, "UTF-8") + "&APPID=" + APP_ID);
		final ArrayList<String> found = new ArrayList<String>();
		if (json != null) {
			JSONObject weather = new JSONObject(json);
			String name = weather.optString("name", "");
			JSONObject sys = weather.optJSONObject("sys");
			String country = sys == null ? "" : sys.optString("country", "");
			if (name.length() > 0)
				found.add(country.length() > 0 ? name + ", " + country : name);
		}
		final ArrayAdapter<String> adapter = autoCompleteAdapter;
		if (adapter == null)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.clear();
				adapter.addAll(found);
				adapter.notifyDataSetChanged();
				adapter.getFilter().filter(typed);
			}
		});
	}

	/** The body of a GET answered with 200, or null for any other status. */
	String sendGet(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP " + status + " for " + url.replaceAll("APPID=[^&]*", "APPID=***"));
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	void runOnUiThread(Runnable r) {
		activity.runOnUiThread(r);
	}

	/**
	 * Opens the forecast panel in the lock screen's story_parent. Without a location or a city it
	 * offers to type a city or to open the location settings instead.
	 */
	@Override
	public void onExpandInterstitial() {
		ViewGroup parent = (ViewGroup) activity.tempView.findViewById(R.id.story_parent);
		if (parent == null)
			return;
		expanded = true;
		parent.removeAllViews();
		View panel = LayoutInflater.from(activity).inflate(R.layout.weather_panel, parent, false);
		parent.addView(panel);
		// The panel is dark for white icons; coloured (or flat-tinted) icons get a light one.
		String iconStyle = LockScreenService.getIconStyle();
		if (iconStyle == null || !iconStyle.equalsIgnoreCase("white")) {
			panel.setBackgroundColor(activity.getResources().getColor(R.color.weather_panel_background_light));
			setTextColor(panel, activity.getResources().getColor(R.color.weather_panel_text_light));
		}
		// Taps on the panel itself do nothing (and reach no reply handler).
		panel.setOnClickListener(new PlaceholderClickListener(this));
		panel.findViewById(R.id.weather_description).setOnClickListener(new PlaceholderClickListener2(this));
		((TextView) panel.findViewById(R.id.weather_location)).setText(city);
		textview_weathercity = (TextView) panel.findViewById(R.id.textview_weathercity);
		textview_weathercity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new WeatherDialogRunnable(WeatherWidget.this));
			}
		});
		panel.findViewById(R.id.weather_location_settings).setOnClickListener(new LocationSettingsClickListener(this));

		if (location == null && city_textEntered == null && (addresses == null || addresses.isEmpty())) {
			panel.findViewById(R.id.loc_progress).setVisibility(View.GONE);
			panel.findViewById(R.id.weather_no_location).setVisibility(View.VISIBLE);
		} else {
			showForecast();
		}
	}

	private static void setTextColor(View view, int color) {
		if (view instanceof TextView && !(view instanceof android.widget.Button))
			((TextView) view).setTextColor(color);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				setTextColor(((ViewGroup) view).getChildAt(i), color);
	}

	/** Hides the no-location choice and loads the forecast into the open panel. */
	private void showForecast() {
		View noLocation = activity.tempView.findViewById(R.id.weather_no_location);
		if (noLocation != null)
			noLocation.setVisibility(View.GONE);
		View progress = activity.tempView.findViewById(R.id.loc_progress);
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
		new Thread(new ForecastLoader(this)).start();
	}

	@Override
	public void onCollapseInterstitial() {
		expanded = false;
		day_names.clear();
	}

	@Override
	public void onLongClick() {
		layoutEngine.renderHideDismissButtons(this);
	}

	@Override
	public void changeAppTheme(int theme) {
		// Theme 0 is the transparent one.
		ImageView center = (ImageView) widget_view.findViewById(R.id.center_color);
		center.setImageAlpha(theme == 0 ? 96 : 255);
	}

	@Override
	public void setDefaultAppTheme() {
		changeAppTheme(1);
	}

	@Override
	public void changeWidgetBackgroundColor(int color) {
		((ImageView) widget_view.findViewById(R.id.center_color)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public void setDefaultBackgroundColor() {
		changeWidgetBackgroundColor(activity.getResources().getColor(R.color.weather_tile_color));
	}
}
