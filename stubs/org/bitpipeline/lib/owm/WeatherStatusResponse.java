// Stand-in for owm-lib's WeatherStatusResponse (org.bitpipeline.lib.owm, not served): the list of
// city weather entries of a "find" answer.
package org.bitpipeline.lib.owm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeatherStatusResponse {

    private final List<StatusWeatherData> status = new ArrayList<StatusWeatherData>();

    public WeatherStatusResponse(JSONObject json) throws JSONException {
        JSONArray list = json.optJSONArray("list");
        if (list != null)
            for (int i = 0; i < list.length(); i++)
                status.add(new StatusWeatherData(list.getJSONObject(i)));
    }

    public boolean hasWeatherStatus() {
        return !status.isEmpty();
    }

    public List<StatusWeatherData> getWeatherStatus() {
        return Collections.unmodifiableList(status);
    }
}
