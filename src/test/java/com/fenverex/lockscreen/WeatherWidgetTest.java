package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The weather tile against the stand-in server and its three cities (standin/weather-cities.txt),
 * the device standing in Lisbon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = WeatherWidgetTest.DeviceGeocoder.class)
public class WeatherWidgetTest {

    /** The device's geocoder, which Robolectric lacks: it knows the data file's other two cities. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address a = new Address(Locale.US);
            if (name.startsWith("Oslo")) {
                a.setLatitude(59.9139);
                a.setLongitude(10.7522);
            } else if (name.startsWith("Nairobi")) {
                a.setLatitude(-1.2921);
                a.setLongitude(36.8219);
            } else {
                return Collections.emptyList();
            }
            return Collections.singletonList(a);
        }
    }

    LockScreenHost host;

    @Before
    public void deviceInLisbon() throws Exception {
        host = new LockScreenHost().startServer().deviceAt(38.72, -9.14);
    }

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    WeatherWidget lockScreenWeather() {
        host.boot().screenOff();
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof WeatherWidget)
                return (WeatherWidget) w;
        throw new AssertionError("no weather tile");
    }

    /** Lets the network threads and the main looper run until the view's text is the expected one. */
    void await(String expected, View root, int id) throws Exception {
        TextView view = root.findViewById(id);
        host.idleUntil(() -> expected.contentEquals(view.getText()));
        assertEquals(expected, view.getText().toString());
    }

    void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        host.idle();
    }

    String weekday(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return host.app.getResources().getStringArray(R.array.weekday)[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @Test
    public void tileShowsTheCityAndTemperatureOfTheDeviceLocationInTheChosenUnit() throws Exception {
        WeatherWidget weather = lockScreenWeather();
        await("70°F", weather.widget_view, R.id.weather_temp);
        await("Lisbon", weather.widget_view, R.id.weather_city);

        Activity settings = Robolectric.buildActivity(LockScreenSettingsActivity.class).setup().get();
        host.idle();
        settings.findViewById(R.id.temperatureToggle).performClick();
        await("21°C", weather.widget_view, R.id.weather_temp);
    }

    @Test
    public void openedTileShowsFiveDaysAndATappedDaysDescriptionWindAndHumidity() throws Exception {
        WeatherWidget weather = lockScreenWeather();
        await("70°F", weather.widget_view, R.id.weather_temp);
        tap(weather.widget_view);
        View panel = host.service.tempView;
        await("Clear sky. Wind 8 mph, humidity 55%", panel, R.id.weather_description);
        assertEquals(weekday(4).substring(0, 3), ((TextView) panel.findViewById(R.id.day5_name)).getText());
        assertEquals("68°", ((TextView) panel.findViewById(R.id.day5_max_temp)).getText());

        panel.findViewById(R.id.day3_select).performClick();
        assertEquals("broken clouds. Wind 11 mph, humidity 63%",
                ((TextView) panel.findViewById(R.id.weather_description)).getText().toString());
        assertEquals("Forecast for " + weekday(2),
                ((TextView) panel.findViewById(R.id.day_of_week_for_detail)).getText().toString());
    }

    @Test
    public void aThreeDayForecastLeavesTheLastSlotsInertAndShowsTheThirdDayOnItsTap() throws Exception {
        host.deviceAt(64.15, -21.94);
        WeatherWidget weather = lockScreenWeather();
        await("Reykjavik", weather.widget_view, R.id.weather_city);
        tap(weather.widget_view);
        View panel = host.service.tempView;
        await("Light rain. Wind 16 mph, humidity 85%", panel, R.id.weather_description);
        panel.findViewById(R.id.day4_select).performClick();
        panel.findViewById(R.id.day5_select).performClick();
        panel.findViewById(R.id.day3_select).performClick();
        assertEquals("clear sky. Wind 7 mph, humidity 70%",
                ((TextView) panel.findViewById(R.id.weather_description)).getText().toString());
    }

    @Test
    public void cityTapOpensTheLocationDialogWhoseOkReloadsTheWeather() throws Exception {
        WeatherWidget weather = lockScreenWeather();
        await("70°F", weather.widget_view, R.id.weather_temp);
        tap(weather.widget_view);
        View panel = host.service.tempView;
        await("Lisbon", panel, R.id.weather_location);
        // The city takes taps once the forecast has come.
        await("Clear sky. Wind 8 mph, humidity 55%", panel, R.id.weather_description);

        MaterialDialog dialog = openLocationDialog(panel);
        AutoCompleteTextView city = dialog.getCustomView().findViewById(R.id.city_et);
        city.setText("Osl");
        host.idleUntil(() -> city.getAdapter().getCount() > 0);
        assertEquals("Oslo, NO", city.getAdapter().getItem(0));
        city.setText("Oslo");
        ((CheckBox) dialog.getCustomView().findViewById(R.id.location_disabled)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await("26°F", weather.widget_view, R.id.weather_temp);
        await("Oslo", weather.widget_view, R.id.weather_city);
        await("Light snow. Wind 5 mph, humidity 86%", panel, R.id.weather_description);

        // Back to the device's location.
        dialog = openLocationDialog(panel);
        ((CheckBox) dialog.getCustomView().findViewById(R.id.location_disabled)).setChecked(false);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await("Lisbon", weather.widget_view, R.id.weather_city);

        // A city nobody knows: the user is told, and the tile and the reopened panel keep Lisbon.
        dialog = openLocationDialog(panel);
        ((TextView) dialog.getCustomView().findViewById(R.id.city_et)).setText("Atlantis");
        ((CheckBox) dialog.getCustomView().findViewById(R.id.location_disabled)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        host.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        // The user swipes the panel away and opens it again.
        View card = panel.findViewById(R.id.linear_layout);
        LockScreenHost.touch(card, MotionEvent.ACTION_DOWN, 100, 2450);
        LockScreenHost.touch(card, MotionEvent.ACTION_MOVE, 500, 2450);
        LockScreenHost.touch(card, MotionEvent.ACTION_MOVE, 1100, 2450);
        LockScreenHost.touch(card, MotionEvent.ACTION_UP, 1100, 2450);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(weather.widget_view);
        await("Clear sky. Wind 8 mph, humidity 55%", panel, R.id.weather_description);
        assertEquals("Lisbon", ((TextView) weather.widget_view.findViewById(R.id.weather_city)).getText().toString());
        host.screenshot("weather-unknown-city");
    }

    MaterialDialog openLocationDialog(View panel) {
        panel.findViewById(R.id.weather_location).performClick();
        host.idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void stoppedServerShowsTheNoNetworkState() throws Exception {
        host.server.stop();
        WeatherWidget weather = lockScreenWeather();
        await("Network not available", weather.widget_view, R.id.null_widget_text);
        assertEquals(View.VISIBLE, weather.widget_view.findViewById(R.id.null_widget).getVisibility());
        // The panel's spinner ends when no forecast comes either.
        tap(weather.widget_view);
        View progress = host.service.tempView.findViewById(R.id.loc_progress);
        host.idleUntil(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void aCitySavedInTheSettingsReplacesTheDeviceLocation() throws Exception {
        new TinyDB(host.app).putString("weather_cityname", "Nairobi");
        WeatherWidget weather = lockScreenWeather();
        await("Nairobi", weather.widget_view, R.id.weather_city);
        assertEquals("79°F", ((TextView) weather.widget_view.findViewById(R.id.weather_temp)).getText().toString());
    }

    @Test
    public void withoutALocationThePanelOpensLocationSettingsOrTakesATypedCityInCelsius() throws Exception {
        shadowOf(host.app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        host.app.getSharedPreferences("SettingsPreferences", 0).edit().putBoolean("useCelsius", true).commit();
        WeatherWidget weather = lockScreenWeather();
        await("Location not available", weather.widget_view, R.id.null_widget_text);
        tap(weather.widget_view);
        View panel = host.service.tempView;
        panel.findViewById(R.id.weather_location_settings).performClick();
        host.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());

        // Nothing typed: the link still asks for a city.
        TextView link = panel.findViewById(R.id.textview_weathercity);
        link.performClick();
        host.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        host.idle();
        assertEquals(host.app.getString(R.string.weather_type_city), link.getText().toString());

        // A name nobody knows: the user is told, and the tile and the link stay as they were.
        link.performClick();
        host.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.getCustomView().findViewById(R.id.weather_textview_autocomplete)).setText("Qwxz");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        host.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        assertEquals("Location not available", ((TextView) weather.widget_view.findViewById(R.id.null_widget_text)).getText().toString());
        assertEquals(host.app.getString(R.string.weather_type_city), link.getText().toString());

        link.performClick();
        host.idle();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.getCustomView().findViewById(R.id.weather_textview_autocomplete)).setText("Nairobi");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await("26°C", weather.widget_view, R.id.weather_temp);
        await("Nairobi", panel, R.id.weather_location);
        await("27°", panel, R.id.day1_max_temp);
        assertEquals("15°", ((TextView) panel.findViewById(R.id.day1_min_temp)).getText().toString());
    }
}
