// Stand-in for OpenWeatherMap (api.openweathermap.org), served by StandInServer. It answers the calls
// the app's clients make, from a data file of cities:
//   /data/2.5/weather        current weather by lat+lon (nearest city), by q (named city: "Paris" or
//                            "Paris,FR"; a name that only starts the same way matches too) or by id
//                            (DownloadWeatherData, WeatherWidget)
//   /data/2.1/find/city      current weather of the cnt cities nearest to lat+lon (owm-lib OwmClient)
//   /data/2.5/forecast/daily daily forecast by lat+lon, q or id, cnt days (weatherlib 1.6.0's
//                            OpenweathermapProvider: mode=json, units, lang, APPID)
// Temperatures follow "units": metric gives Celsius, imperial Fahrenheit (and wind in mph), none
// Kelvin, as OpenWeatherMap does. APPID, lang and mode are accepted and ignored.
//
// Data file: lines "<city key>.<field>=<value>", '#' starts a comment. Fields: name, country, lat, lon,
// temp (Celsius now), condition (id,icon,description, e.g. 500,10d,light rain), wind (m/s),
// humidity (%), forecast.1 ... forecast.N (min Celsius,max Celsius,id,icon,description,wind m/s,
// humidity %; day 1 is today); optional pressure (hPa), clouds (%), wind_deg, population.
package com.fenverex.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WeatherService implements StandInServer.Service {

    /** One day of a city's forecast, in Celsius and m/s. */
    static class Day {
        double min, max, wind;
        int conditionId, humidity;
        String icon, description;
    }

    /** One city of the data file, in Celsius and m/s. */
    static class City {
        int id;
        String key, name, country = "", icon = "01d", description = "";
        double lat, lon, temp, wind, windDeg;
        int conditionId = 800, humidity, pressure = 1013, clouds = -1;
        long population;
        final List<Day> forecast = new ArrayList<Day>();
    }

    private final List<City> cities = new ArrayList<City>();

    public WeatherService() {
    }

    public WeatherService(File data) throws IOException {
        load(data);
    }

    @Override
    public List<String> hosts() {
        return Arrays.asList("api.openweathermap.org");
    }

    @Override
    public boolean handles(String path) {
        return path.startsWith("/data/");
    }

    public synchronized void load(File data) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(data), "UTF-8");
        try {
            load(reader);
        } finally {
            reader.close();
        }
    }

    /** Adds the cities of a data file (format in the top comment). */
    public synchronized void load(Reader data) throws IOException {
        Map<String, Map<String, String>> fields = new LinkedHashMap<String, Map<String, String>>();
        BufferedReader in = new BufferedReader(data);
        int lineNo = 0;
        for (String line; (line = in.readLine()) != null; ) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            int eq = line.indexOf('=');
            int dot = line.indexOf('.');
            if (eq < 0 || dot < 0 || dot > eq)
                throw new IOException("line " + lineNo + ": expected <city>.<field>=<value>");
            String key = line.substring(0, dot).trim();
            if (!fields.containsKey(key))
                fields.put(key, new LinkedHashMap<String, String>());
            fields.get(key).put(line.substring(dot + 1, eq).trim(), line.substring(eq + 1).trim());
        }
        for (Map.Entry<String, Map<String, String>> e : fields.entrySet())
            cities.add(parseCity(e.getKey(), e.getValue()));
    }

    private City parseCity(String key, Map<String, String> f) throws IOException {
        City c = new City();
        c.key = key;
        c.id = 1000 + cities.size() + 1;
        c.name = require(f, key, "name");
        c.lat = Double.parseDouble(require(f, key, "lat"));
        c.lon = Double.parseDouble(require(f, key, "lon"));
        c.temp = Double.parseDouble(require(f, key, "temp"));
        if (f.containsKey("country")) c.country = f.get("country");
        if (f.containsKey("wind")) c.wind = Double.parseDouble(f.get("wind"));
        if (f.containsKey("wind_deg")) c.windDeg = Double.parseDouble(f.get("wind_deg"));
        if (f.containsKey("humidity")) c.humidity = Integer.parseInt(f.get("humidity"));
        if (f.containsKey("pressure")) c.pressure = Integer.parseInt(f.get("pressure"));
        if (f.containsKey("clouds")) c.clouds = Integer.parseInt(f.get("clouds"));
        if (f.containsKey("population")) c.population = Long.parseLong(f.get("population"));
        if (f.containsKey("condition")) {
            String[] p = f.get("condition").split(",", 3);
            if (p.length < 2)
                throw new IOException(key + ".condition: expected id,icon,description");
            c.conditionId = Integer.parseInt(p[0].trim());
            c.icon = p[1].trim();
            c.description = p.length > 2 ? p[2].trim() : "";
        }
        for (int n = 1; f.containsKey("forecast." + n); n++) {
            String[] p = f.get("forecast." + n).split(",");
            if (p.length < 7)
                throw new IOException(key + ".forecast." + n + ": expected min,max,id,icon,description,wind,humidity");
            Day d = new Day();
            d.min = Double.parseDouble(p[0].trim());
            d.max = Double.parseDouble(p[1].trim());
            d.conditionId = Integer.parseInt(p[2].trim());
            d.icon = p[3].trim();
            StringBuilder description = new StringBuilder();
            for (int i = 4; i < p.length - 2; i++)
                description.append(i > 4 ? "," : "").append(p[i]);
            d.description = description.toString().trim();
            d.wind = Double.parseDouble(p[p.length - 2].trim());
            d.humidity = Integer.parseInt(p[p.length - 1].trim());
            c.forecast.add(d);
        }
        return c;
    }

    private static String require(Map<String, String> f, String key, String field) throws IOException {
        String v = f.get(field);
        if (v == null || v.isEmpty())
            throw new IOException(key + "." + field + " is missing");
        return v;
    }

    @Override
    public synchronized StandInServer.Response get(String path, Map<String, String> query) {
        String units = query.containsKey("units") ? query.get("units").toLowerCase(Locale.ROOT) : "";
        if (path.equals("/data/2.5/weather")) {
            City c = select(query);
            return c == null ? notFound() : StandInServer.Response.json(200, current(c, units, true).append('}').toString());
        }
        if (path.equals("/data/2.1/find/city")) {
            if (!query.containsKey("lat") || !query.containsKey("lon"))
                return error(400, "lat and lon are required");
            double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
            int cnt = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : 10;
            List<City> near = nearest(lat, lon);
            StringBuilder b = new StringBuilder("{\"message\":\"\",\"cod\":\"200\",\"calctime\":\"\",\"cnt\":")
                    .append(Math.min(cnt, near.size())).append(",\"list\":[");
            for (int i = 0; i < cnt && i < near.size(); i++) {
                City c = near.get(i);
                b.append(i > 0 ? "," : "").append(current(c, units, false))
                        .append(",\"distance\":").append(round(distanceKm(lat, lon, c.lat, c.lon), 3)).append('}');
            }
            return StandInServer.Response.json(200, b.append("]}").toString());
        }
        if (path.equals("/data/2.5/forecast/daily")) {
            City c = select(query);
            if (c == null)
                return notFound();
            int cnt = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : 7;
            return StandInServer.Response.json(200, forecast(c, units, cnt));
        }
        return error(404, "unknown call " + path);
    }

    /** The city by id, by q (name, optionally ",country"), or the one nearest to lat+lon. */
    private City select(Map<String, String> query) {
        if (query.containsKey("id")) {
            for (City c : cities)
                if (String.valueOf(c.id).equals(query.get("id").trim()))
                    return c;
            return null;
        }
        if (query.containsKey("q")) {
            String q = query.get("q").trim().toLowerCase(Locale.ROOT);
            String country = null;
            int comma = q.indexOf(',');
            if (comma >= 0) {
                country = q.substring(comma + 1).trim();
                q = q.substring(0, comma).trim();
            }
            if (q.isEmpty())
                return null;
            for (City c : cities)
                if (c.name.toLowerCase(Locale.ROOT).equals(q) && countryMatches(c, country))
                    return c;
            for (City c : cities)
                if (c.name.toLowerCase(Locale.ROOT).startsWith(q) && countryMatches(c, country))
                    return c;
            return null;
        }
        if (query.containsKey("lat") && query.containsKey("lon")) {
            List<City> near = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            return near.isEmpty() ? null : near.get(0);
        }
        return null;
    }

    private static boolean countryMatches(City c, String country) {
        return country == null || country.isEmpty() || c.country.toLowerCase(Locale.ROOT).startsWith(country);
    }

    private List<City> nearest(final double lat, final double lon) {
        List<City> sorted = new ArrayList<City>(cities);
        Collections.sort(sorted, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                return Double.compare(distanceKm(lat, lon, a.lat, a.lon), distanceKm(lat, lon, b.lat, b.lon));
            }
        });
        return sorted;
    }

    /** Great-circle distance. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * A city's current weather as an OpenWeatherMap object, left open so callers can add fields.
     * withCod adds the 2.5 answer's top-level "base" and "cod".
     */
    private StringBuilder current(City c, String units, boolean withCod) {
        Day today = c.forecast.isEmpty() ? null : c.forecast.get(0);
        StringBuilder b = new StringBuilder("{");
        b.append("\"coord\":{\"lon\":").append(c.lon).append(",\"lat\":").append(c.lat).append("},");
        b.append("\"weather\":[").append(condition(c.conditionId, c.icon, c.description)).append("],");
        if (withCod)
            b.append("\"base\":\"stations\",");
        b.append("\"main\":{\"temp\":").append(temp(c.temp, units))
                .append(",\"pressure\":").append(c.pressure)
                .append(",\"humidity\":").append(c.humidity)
                .append(",\"temp_min\":").append(temp(today == null ? c.temp : Math.min(today.min, c.temp), units))
                .append(",\"temp_max\":").append(temp(today == null ? c.temp : Math.max(today.max, c.temp), units))
                .append("},");
        b.append("\"wind\":{\"speed\":").append(speed(c.wind, units)).append(",\"deg\":").append(c.windDeg).append("},");
        b.append("\"clouds\":{\"all\":").append(clouds(c)).append("},");
        b.append("\"dt\":").append(System.currentTimeMillis() / 1000).append(',');
        b.append("\"sys\":{\"country\":").append(StandInServer.quote(c.country)).append("},");
        b.append("\"id\":").append(c.id).append(",\"name\":").append(StandInServer.quote(c.name));
        if (withCod)
            b.append(",\"cod\":200");
        return b;
    }

    private String forecast(City c, String units, int cnt) {
        StringBuilder b = new StringBuilder("{\"city\":{");
        b.append("\"id\":").append(c.id).append(",\"name\":").append(StandInServer.quote(c.name))
                .append(",\"coord\":{\"lon\":").append(c.lon).append(",\"lat\":").append(c.lat).append('}')
                .append(",\"country\":").append(StandInServer.quote(c.country))
                .append(",\"population\":").append(c.population).append("},");
        int n = Math.min(cnt, c.forecast.size());
        b.append("\"cod\":\"200\",\"message\":0,\"cnt\":").append(n).append(",\"list\":[");
        // Day 1 is today, at noon UTC, then one entry a day.
        java.util.Calendar noon = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        noon.set(java.util.Calendar.MINUTE, 0);
        noon.set(java.util.Calendar.SECOND, 0);
        noon.set(java.util.Calendar.MILLISECOND, 0);
        long dt = noon.getTimeInMillis() / 1000;
        for (int i = 0; i < n; i++) {
            Day d = c.forecast.get(i);
            double mid = (d.min + d.max) / 2;
            b.append(i > 0 ? "," : "").append('{')
                    .append("\"dt\":").append(dt + i * 86400L)
                    .append(",\"temp\":{\"day\":").append(temp(mid, units))
                    .append(",\"min\":").append(temp(d.min, units))
                    .append(",\"max\":").append(temp(d.max, units))
                    .append(",\"night\":").append(temp(d.min, units))
                    .append(",\"eve\":").append(temp(mid, units))
                    .append(",\"morn\":").append(temp(d.min, units)).append('}')
                    .append(",\"pressure\":").append(c.pressure)
                    .append(",\"humidity\":").append(d.humidity)
                    .append(",\"weather\":[").append(condition(d.conditionId, d.icon, d.description)).append(']')
                    .append(",\"speed\":").append(speed(d.wind, units))
                    .append(",\"deg\":").append(c.windDeg)
                    .append(",\"clouds\":").append(cloudsOf(d.conditionId, -1))
                    .append('}');
        }
        return b.append("]}").toString();
    }

    private static String condition(int id, String icon, String description) {
        return "{\"id\":" + id + ",\"main\":" + StandInServer.quote(group(id)) + ",\"description\":"
                + StandInServer.quote(description) + ",\"icon\":" + StandInServer.quote(icon) + "}";
    }

    /** OpenWeatherMap's condition group of a code. */
    static String group(int id) {
        switch (id / 100) {
            case 2: return "Thunderstorm";
            case 3: return "Drizzle";
            case 5: return "Rain";
            case 6: return "Snow";
            case 7: return "Mist";
            default: return id == 800 ? "Clear" : "Clouds";
        }
    }

    private static int clouds(City c) {
        return cloudsOf(c.conditionId, c.clouds);
    }

    /** The given cloud cover, or one that fits the condition code. */
    private static int cloudsOf(int id, int given) {
        if (given >= 0)
            return given;
        switch (id) {
            case 800: return 0;
            case 801: return 20;
            case 802: return 40;
            case 803: return 75;
            default: return id / 100 == 7 ? 50 : 90;
        }
    }

    private static double temp(double celsius, String units) {
        if (units.equals("metric"))
            return round(celsius, 2);
        if (units.equals("imperial"))
            return round(celsius * 9 / 5 + 32, 2);
        return round(celsius + 273.15, 2);
    }

    private static double speed(double metresPerSecond, String units) {
        return units.equals("imperial") ? round(metresPerSecond * 2.23694, 2) : round(metresPerSecond, 2);
    }

    private static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    private static StandInServer.Response notFound() {
        return error(404, "city not found");
    }

    private static StandInServer.Response error(int status, String message) {
        return StandInServer.Response.json(status, "{\"cod\":\"" + status + "\",\"message\":" + StandInServer.quote(message) + "}");
    }
}
