// Stand-in for the feed server FeedFetcher calls (app3.feeds.example:8082, with pictures on
// app2.feeds.example:8082) and for Yelp's v2 search (api.yelp.com), to sit behind the stand-in
// HTTP server. It answers from two data files, choosing by the request's parameters; nothing is
// canned.
//
// Hosts: app3.feeds.example (feed calls), app2.feeds.example (pictures, from an images folder),
// api.yelp.com (/v2/search). The port in the Host header does not matter.
//
// Items file: a JSON array of feed items as the feed server keeps them, each with "type":
//   "link"  (a story): link_id, title, description, url, image_url, topics ("a,b"), keywords,
//           numlikes, numshares, first_indexed, last_updated; optional lang (English when absent),
//           collection_id, topic_id/topic_name, like_state, featured, viewed_at
//   "event": id, title, description, url, image, start_time ("yyyy-MM-dd HH:mm:ss"), duration,
//           venue_name, venue_address, city_name, latitude, longitude, topic_name, numlikes
//   "app":   app_id, name, description, marketlink, image, category, rating (text), num_ratings,
//           installs, size, price, publisher, updated, screenshot1..4, numlikes
// Places file: a JSON array of businesses in Yelp v2's shape: id, name, categories
//   ([["Italian","italian"],...]), snippet_text, image_url, mobile_url, url, rating,
//   review_count, location {address [...], city, state_code, postal_code, country_code,
//   coordinate {latitude, longitude}}.
//
// Feed calls (answer: a JSON list of items; paged calls end the list with the page number):
//   get_breaking_news?lang=            stories in that language, newest first
//   get_events_for_user?latitude&longitude[&viewtype]
//                                      events within 50 km of the point, soonest first
//                                      ("popular": most liked first); none when the point is 0,0
//   get_events_for_user_topic?topic&viewtype&pagenum&latitude&longitude&radius(km)&timestr
//                                      the same, of that topic, starting at or after timestr
//   get_app_recs_grouped?filter&page_num&page_length     apps of that category (all: any)
//   get_collection_items?collection_id[&sort_order][&page]
//   expand_keyword_results, search?query[&content_type][&page]   title/description/keywords match
//   search_domain?query                stories whose url's host holds the query
//   expand_date?filter&datestr         items of type filter first indexed (or starting) that day
//   get_most_popular, get_trending, get_social_new?page_length&page_num[&filter]
//                                      by likes, by shares, newest shared
//   get_recently_viewed, get_favorites?page_length&page_num       by viewed_at, like_state 1
//   get_featured_results, get_extended_featured_results           featured (then the most liked)
//   recommend_similar?type&title&num_results                      items sharing title words
// Yelp: /v2/search?term&ll=lat,lon|location=text[&limit][&radius_filter]: businesses whose name or
// categories hold every word of term (any when term is empty; a trailing "s" is ignored), within
// radius_filter metres (40000 by default) of ll, nearest first with "distance" in metres, at most
// limit (20 by default); with location, those whose address, city or postal code hold it.
package com.fenverex.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedAndPlacesHandler implements HttpHandler, StandInServer.Service {

    public static final String FEED_HOST = "app3.feeds.example";
    public static final String IMAGE_HOST = "app2.feeds.example";
    public static final String YELP_HOST = "api.yelp.com";

    private static final double EVENT_RADIUS_KM = 50;
    private static final double YELP_RADIUS_M = 40000;

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> places = new ArrayList<Map<String, Object>>();
    private File images;

    /** An answer: status, content type and body. */
    public static class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            try {
                return new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public FeedAndPlacesHandler() {
    }

    /** Any of the files may be null: that service then answers empty lists. */
    public FeedAndPlacesHandler(File itemsFile, File placesFile, File imagesDir) throws IOException {
        if (itemsFile != null)
            loadItems(itemsFile);
        if (placesFile != null)
            loadPlaces(placesFile);
        images = imagesDir;
    }

    @SuppressWarnings("unchecked")
    public synchronized void loadItems(File file) throws IOException {
        items.addAll(mapper.readValue(file, List.class));
    }

    @SuppressWarnings("unchecked")
    public synchronized void loadPlaces(File file) throws IOException {
        places.addAll(mapper.readValue(file, List.class));
    }

    public static List<String> hostNames() {
        return Arrays.asList(FEED_HOST, IMAGE_HOST, YELP_HOST);
    }

    // ---- StandInServer.Service (text answers; pictures need handle(HttpExchange)) ----

    @Override
    public List<String> hosts() {
        return hostNames();
    }

    @Override
    public boolean handles(String path) {
        return path.startsWith("/v2/search") || FEED_CALLS.contains(feedCall(path));
    }

    @Override
    public StandInServer.Response get(String path, Map<String, String> query) {
        String host = path.startsWith("/v2/") ? YELP_HOST : FEED_HOST;
        Answer a = answer(host, path, query);
        return new StandInServer.Response(a.status, a.contentType, a.text());
    }

    // ---- HttpHandler ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Answer a;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null)
                host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') >= 0)
                host = host.substring(0, host.indexOf(':'));
            a = answer(host == null ? "" : host, uri.getPath() == null ? "/" : uri.getPath(), StandInServer.parseQuery(uri.getRawQuery()));
        } catch (RuntimeException e) {
            a = json(500, Collections.singletonMap("error", e.toString()));
        }
        exchange.getResponseHeaders().set("Content-Type", a.contentType);
        exchange.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(a.body);
        out.close();
    }

    /** The answer to a GET on host (no port) and path, with decoded query values. */
    public synchronized Answer answer(String host, String path, Map<String, String> query) {
        host = host.toLowerCase(Locale.ROOT);
        if (host.equals(YELP_HOST))
            return path.equals("/v2/search") ? json(200, yelpSearch(query)) : error(404, "no such Yelp call " + path);
        if (host.equals(IMAGE_HOST))
            return picture(path);
        if (host.equals(FEED_HOST))
            return feed(feedCall(path), query);
        return error(404, "no stand-in for " + host);
    }

    // ---- feed ----

    private static final List<String> FEED_CALLS = Arrays.asList("get_breaking_news", "get_events_for_user",
            "get_events_for_user_topic", "get_app_recs_grouped", "get_collection_items", "expand_keyword_results",
            "search", "search_domain", "expand_date", "get_most_popular", "get_trending", "get_social_new",
            "get_recently_viewed", "get_favorites", "get_featured_results", "get_extended_featured_results",
            "recommend_similar");

    /** The call's name: the path without its leading slashes (FeedFetcher sends "//get_events_for_user"). */
    private static String feedCall(String path) {
        int i = 0;
        while (i < path.length() && path.charAt(i) == '/')
            i++;
        return path.substring(i);
    }

    private Answer feed(String call, Map<String, String> q) {
        List<Map<String, Object>> out;
        int page = intOf(q.get("page_num"), intOf(q.get("page"), intOf(q.get("pagenum"), -1)));
        int pageLength = intOf(q.get("page_length"), 20);
        String filter = q.get("filter");
        if (call.equals("get_breaking_news")) {
            String lang = q.containsKey("lang") ? q.get("lang") : "English";
            out = ofType("link");
            for (int i = out.size() - 1; i >= 0; i--) {
                Object l = out.get(i).get("lang");
                if (!lang.equalsIgnoreCase(l == null ? "English" : l.toString()))
                    out.remove(i);
            }
            sortBy(out, "first_indexed", false);
            page = -1;
        } else if (call.equals("get_events_for_user") || call.equals("get_events_for_user_topic")) {
            out = events(q, call.equals("get_events_for_user_topic"));
            if (call.equals("get_events_for_user"))
                page = -1;
        } else if (call.equals("get_app_recs_grouped")) {
            out = ofType("app");
            if (filter != null && !filter.isEmpty() && !filter.equalsIgnoreCase("all"))
                keep(out, "category", filter);
            sortBy(out, "numlikes", false);
        } else if (call.equals("get_collection_items")) {
            out = new ArrayList<Map<String, Object>>(items);
            keep(out, "collection_id", q.get("collection_id"));
            String order = q.get("sort_order");
            if (order != null && order.contains("popular"))
                sortBy(out, "numlikes", false);
            else if (order != null && order.contains("trending"))
                sortBy(out, "numshares", false);
            else
                sortBy(out, "first_indexed", false);
            if (page < 0)
                page = 1;
        } else if (call.equals("expand_keyword_results") || call.equals("search")) {
            out = matching(q.get("query"));
            if (page < 0)
                page = 1;
        } else if (call.equals("search_domain")) {
            out = ofType("link");
            String domain = lower(q.get("query"));
            for (int i = out.size() - 1; i >= 0; i--) {
                String host = "";
                try {
                    host = lower(URI.create(String.valueOf(out.get(i).get("url"))).getHost());
                } catch (IllegalArgumentException e) {
                    // not a URL: no host
                }
                if (domain.isEmpty() || !host.contains(domain))
                    out.remove(i);
            }
            if (page < 0)
                page = 1;
        } else if (call.equals("expand_date")) {
            out = filter == null || filter.isEmpty() ? new ArrayList<Map<String, Object>>(items) : ofType(filter);
            String day = q.get("datestr") == null ? "" : q.get("datestr");
            for (int i = out.size() - 1; i >= 0; i--) {
                Map<String, Object> item = out.get(i);
                String when = String.valueOf(item.containsKey("start_time") ? item.get("start_time") : item.get("first_indexed"));
                if (day.isEmpty() || !when.startsWith(day))
                    out.remove(i);
            }
        } else if (call.equals("get_most_popular") || call.equals("get_trending") || call.equals("get_social_new")) {
            out = filter == null || filter.isEmpty() || filter.equalsIgnoreCase("all")
                    ? new ArrayList<Map<String, Object>>(items) : ofType(filter);
            if (call.equals("get_most_popular")) {
                sortBy(out, "numlikes", false);
            } else if (call.equals("get_trending")) {
                sortBy(out, "numshares", false);
            } else {
                for (int i = out.size() - 1; i >= 0; i--)
                    if (number(out.get(i).get("numshares")) <= 0)
                        out.remove(i);
                sortBy(out, "first_indexed", false);
            }
        } else if (call.equals("get_recently_viewed")) {
            out = new ArrayList<Map<String, Object>>(items);
            for (int i = out.size() - 1; i >= 0; i--)
                if (out.get(i).get("viewed_at") == null)
                    out.remove(i);
            sortBy(out, "viewed_at", false);
        } else if (call.equals("get_favorites")) {
            out = new ArrayList<Map<String, Object>>(items);
            keep(out, "like_state", "1");
        } else if (call.equals("get_featured_results") || call.equals("get_extended_featured_results")) {
            out = new ArrayList<Map<String, Object>>(items);
            keep(out, "featured", "true");
            if (call.equals("get_extended_featured_results")) {
                List<Map<String, Object>> rest = new ArrayList<Map<String, Object>>(items);
                rest.removeAll(out);
                sortBy(rest, "numlikes", false);
                out.addAll(rest.subList(0, Math.min(10, rest.size())));
            }
            page = -1;
        } else if (call.equals("recommend_similar")) {
            out = similar(q.get("type"), q.get("title"), intOf(q.get("num_results"), 50));
            page = -1;
        } else {
            return error(404, "no such feed call " + call);
        }
        List<Object> answer = new ArrayList<Object>();
        if (page > 0) {
            int from = Math.min(out.size(), (page - 1) * pageLength);
            answer.addAll(out.subList(from, Math.min(out.size(), from + pageLength)));
            answer.add(page);
        } else {
            answer.addAll(out);
        }
        return json(200, answer);
    }

    private List<Map<String, Object>> events(Map<String, String> q, boolean byTopic) {
        List<Map<String, Object>> out = ofType("event");
        double lat = dbl(q.get("latitude"), 0), lon = dbl(q.get("longitude"), 0);
        double radius = dbl(q.get("radius"), EVENT_RADIUS_KM);
        String topic = lower(q.get("topic"));
        String from = q.get("timestr");
        for (int i = out.size() - 1; i >= 0; i--) {
            Map<String, Object> e = out.get(i);
            boolean keep = !(lat == 0 && lon == 0)
                    && km(lat, lon, number(e.get("latitude")), number(e.get("longitude"))) <= radius;
            if (keep && byTopic && !topic.isEmpty())
                keep = lower(String.valueOf(e.get("topic_name"))).equals(topic) || lower(String.valueOf(e.get("title"))).contains(topic);
            if (keep && from != null && !from.isEmpty())
                keep = String.valueOf(e.get("start_time")).compareTo(from) >= 0;
            if (!keep)
                out.remove(i);
        }
        if ("popular".equals(q.get("viewtype")) && !byTopic)
            sortBy(out, "numlikes", false);
        else
            sortBy(out, "start_time", true);
        return out;
    }

    private List<Map<String, Object>> matching(String query) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        String needle = lower(query);
        if (needle.isEmpty())
            return out;
        for (Map<String, Object> item : items) {
            String text = lower(item.get("title") + " " + item.get("name") + " " + item.get("description") + " " + item.get("keywords"));
            if (text.contains(needle))
                out.add(item);
        }
        return out;
    }

    private List<Map<String, Object>> similar(String type, String title, int max) {
        final Map<Map<String, Object>, Integer> shared = new LinkedHashMap<Map<String, Object>, Integer>();
        List<String> words = words(title);
        for (Map<String, Object> item : items) {
            if (type != null && !type.isEmpty() && !type.equals(item.get("type")))
                continue;
            String name = String.valueOf(item.containsKey("title") ? item.get("title") : item.get("name"));
            if (name.equalsIgnoreCase(title))
                continue;
            int n = 0;
            for (String w : words(name))
                if (words.contains(w))
                    n++;
            if (n > 0)
                shared.put(item, n);
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(shared.keySet());
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return shared.get(b) - shared.get(a);
            }
        });
        return out.subList(0, Math.min(max, out.size()));
    }

    private static List<String> words(String s) {
        List<String> out = new ArrayList<String>();
        for (String w : lower(s).split("[^\\p{L}\\p{N}]+"))
            if (w.length() > 3)
                out.add(w);
        return out;
    }

    private List<Map<String, Object>> ofType(String type) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : items)
            if (type.equals(item.get("type")))
                out.add(item);
        return out;
    }

    private static void keep(List<Map<String, Object>> list, String key, String value) {
        for (int i = list.size() - 1; i >= 0; i--)
            if (value == null || !value.equalsIgnoreCase(String.valueOf(list.get(i).get(key))))
                list.remove(i);
    }

    /** Sorts by a field, numbers as numbers and the rest as text; items without it go last. */
    private static void sortBy(List<Map<String, Object>> list, final String key, final boolean ascending) {
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                Object x = a.get(key), y = b.get(key);
                if (x == null || y == null)
                    return x == null ? (y == null ? 0 : 1) : -1;
                int c = x instanceof Number && y instanceof Number
                        ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : x.toString().compareTo(y.toString());
                return ascending ? c : -c;
            }
        });
    }

    // ---- pictures ----

    private Answer picture(String path) {
        if (images == null)
            return error(404, "no pictures");
        File file = new File(images, path.replaceFirst("^/+", ""));
        try {
            if (!file.getCanonicalPath().startsWith(images.getCanonicalPath() + File.separator) || !file.isFile())
                return error(404, "no picture " + path);
            String name = file.getName().toLowerCase(Locale.ROOT);
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
            return new Answer(200, type, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return error(500, e.toString());
        }
    }

    // ---- Yelp ----

    private Map<String, Object> yelpSearch(Map<String, String> q) {
        List<String> terms = new ArrayList<String>();
        for (String t : lower(q.get("term")).split("\\s+"))
            if (!t.isEmpty())
                terms.add(t.endsWith("s") && t.length() > 3 ? t.substring(0, t.length() - 1) : t);
        double[] ll = null;
        if (q.get("ll") != null) {
            String[] parts = q.get("ll").split(",");
            ll = new double[]{dbl(parts[0], 0), dbl(parts.length > 1 ? parts[1] : null, 0)};
        }
        String location = lower(q.get("location"));
        double radius = dbl(q.get("radius_filter"), YELP_RADIUS_M);
        int limit = Math.min(20, intOf(q.get("limit"), 20));

        final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> place : places) {
            String text = lower(String.valueOf(place.get("name")) + " " + place.get("categories"));
            boolean keep = true;
            for (String t : terms)
                keep &= text.contains(t);
            Map<String, Object> loc = asMap(place.get("location"));
            Map<String, Object> result = new LinkedHashMap<String, Object>(place);
            if (keep && ll != null) {
                Map<String, Object> c = asMap(loc.get("coordinate"));
                double metres = 1000 * km(ll[0], ll[1], number(c.get("latitude")), number(c.get("longitude")));
                keep = c.get("latitude") != null && metres <= radius;
                result.put("distance", metres);
            } else if (keep && !location.isEmpty()) {
                keep = lower(loc.get("address") + " " + loc.get("city") + " " + loc.get("postal_code")).contains(location);
            } else if (ll == null && location.isEmpty()) {
                keep = false; // Yelp wants a place to search around
            }
            if (keep)
                found.add(result);
        }
        if (ll != null)
            sortBy(found, "distance", true);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("total", found.size());
        answer.put("businesses", found.subList(0, Math.min(limit, found.size())));
        if (ll != null) {
            Map<String, Object> center = new LinkedHashMap<String, Object>();
            center.put("latitude", ll[0]);
            center.put("longitude", ll[1]);
            answer.put("region", Collections.singletonMap("center", center));
        }
        return answer;
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Collections.<String, Object>emptyMap();
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double number(Object o) {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        return dbl(o == null ? null : o.toString(), 0);
    }

    private static double dbl(String s, double fallback) {
        try {
            return s == null || s.trim().isEmpty() ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int intOf(String s, int fallback) {
        try {
            return s == null || s.trim().isEmpty() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String lower(Object o) {
        return o == null ? "" : o.toString().toLowerCase(Locale.ROOT);
    }

    private Answer json(int status, Object value) {
        try {
            return new Answer(status, "application/json; charset=utf-8", mapper.writeValueAsBytes(value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Answer error(int status, String message) {
        return json(status, Collections.singletonMap("error", message));
    }
}
