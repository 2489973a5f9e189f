// Stand-in for owm-lib's OwmClient (org.bitpipeline.lib.owm, not served): the one call the app
// makes, current weather of the cities near a point from OpenWeatherMap's 2.1 "find/city" API,
// fetched with HttpURLConnection (so the http.proxyHost/http.proxyPort settings apply).
package org.bitpipeline.lib.owm;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OwmClient {

    private static final String BASE_URL = "http://api.openweathermap.org/data/2.1/";

    /**
     * Current weather of up to cnt cities nearest to the point, temperatures in Kelvin.
     *
     * @throws IOException on a network failure or an HTTP status other than 200
     * @throws JSONException when the answer is not the expected JSON
     */
    public WeatherStatusResponse currentWeatherAtCity(float lat, float lon, int cnt) throws IOException, JSONException {
        String url = BASE_URL + "find/city?lat=" + lat + "&lon=" + lon + "&cnt=" + cnt;
        return new WeatherStatusResponse(new JSONObject(get(url)));
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + status + " from " + url);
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
}
