// Stand-in for owm-lib's StatusWeatherData (org.bitpipeline.lib.owm, not served): one city's
// current weather, with the members the app reads: name, main temperature (Kelvin) and the weather
// conditions with their icon name and condition code.
package org.bitpipeline.lib.owm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatusWeatherData {

    private final String name;
    private final Main main;
    private final List<WeatherCondition> conditions = new ArrayList<WeatherCondition>();

    public StatusWeatherData(JSONObject json) throws JSONException {
        name = json.optString("name", null);
        JSONObject mainJson = json.optJSONObject("main");
        main = mainJson == null ? null : new Main(mainJson);
        JSONArray weather = json.optJSONArray("weather");
        if (weather != null)
            for (int i = 0; i < weather.length(); i++)
                conditions.add(new WeatherCondition(weather.getJSONObject(i)));
    }

    public String getName() {
        return name;
    }

    public Main getMain() {
        return main;
    }

    public List<WeatherCondition> getWeatherConditions() {
        return Collections.unmodifiableList(conditions);
    }

    /** The "main" block: temperatures in Kelvin, humidity in percent. */
    public static class Main {
        private final float temp;
        private final float humidity;

        Main(JSONObject json) throws JSONException {
            temp = (float) json.getDouble("temp");
            humidity = (float) json.optDouble("humidity", Double.NaN);
        }

        public float getTemp() {
            return temp;
        }

        public float getHumidity() {
            return humidity;
        }
    }

    /** One entry of the "weather" array. */
    public static class WeatherCondition {
        private final ConditionCode code;
        private final String description;
        private final String iconName;

        WeatherCondition(JSONObject json) throws JSONException {
            code = new ConditionCode(json.getInt("id"));
            description = json.optString("description", null);
            iconName = json.optString("icon", null);
        }

        public ConditionCode getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public String getIconName() {
            return iconName;
        }

        /** OpenWeatherMap's numeric condition code (2xx thunderstorm ... 800 clear, 80x clouds). */
        public static class ConditionCode {
            private final int id;

            ConditionCode(int id) {
                this.id = id;
            }

            public int getId() {
                return id;
            }
        }
    }
}
