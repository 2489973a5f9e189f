// Stand-in for the network services the app calls but that can't be had here (first of them
// OpenWeatherMap at api.openweathermap.org, see WeatherService). A small HTTP server on 127.0.0.1
// that answers from the data files it is given, never with canned answers.
//
// The app is not pointed at it by changed URLs: the Java system properties http.proxyHost=127.0.0.1
// and http.proxyPort=<port> send every plain-HTTP request (HttpURLConnection) here as a proxy
// request, with an absolute URI in the request line ("GET http://api.openweathermap.org/... HTTP/1.1").
// The server picks the service by that URI's host, or by the Host header when the request line holds
// only a path. A request for a host no service owns (such as a direct "curl http://127.0.0.1:<port>/...")
// goes to the first service that answers its path.
//
// Start: java -cp <classes> com.fenverex.standin.StandInServer <port> [--cities <file>]
// (port 0 takes a free port; the chosen one is printed). In a test: new StandInServer(port) plus
// addService(...), or StandInServer.start(args).
package com.fenverex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {

    /** One stood-in service: the hosts it owns and the answer to a request on them. */
    public interface Service {
        /** Host names (lower case, without port) this service answers for. */
        List<String> hosts();

        /** Whether this service answers the path; used for requests whose host no service owns. */
        boolean handles(String path);

        /** The answer to a GET; query values are already decoded. */
        Response get(String path, Map<String, String> query);
    }

    /** A status, a content type and a body. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final String body;

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String body) {
            return new Response(status, "application/json; charset=utf-8", body);
        }
    }

    private final HttpServer server;
    private final List<Service> services = new ArrayList<Service>();
    private final Map<String, Service> byHost = new LinkedHashMap<String, Service>();

    /** Binds 127.0.0.1:port (0 for a free port); nothing is answered before start(). */
    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public synchronized StandInServer addService(Service service) {
        services.add(service);
        for (String host : service.hosts())
            byHost.put(host.toLowerCase(Locale.ROOT), service);
        return this;
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Parses "<port> [--cities <file>]", adds the services the files are given for and starts. */
    public static StandInServer start(String[] args) throws IOException {
        if (args.length < 1)
            throw new IllegalArgumentException("usage: StandInServer <port> [--cities <file>]");
        StandInServer s = new StandInServer(Integer.parseInt(args[0]));
        WeatherService weather = new WeatherService();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--cities") && i + 1 < args.length)
                weather.load(new File(args[++i]));
            else
                throw new IllegalArgumentException("unknown argument: " + args[i]);
        }
        s.addService(weather);
        return s.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args);
        System.out.println("StandInServer listening on 127.0.0.1:" + s.getPort());
    }

    private void answer(HttpExchange exchange) throws IOException {
        Response response;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null && host.lastIndexOf(':') > host.lastIndexOf(']'))
                    host = host.substring(0, host.lastIndexOf(':'));
            }
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getPath();
            Service service = find(host == null ? "" : host.toLowerCase(Locale.ROOT), path);
            if (!exchange.getRequestMethod().equalsIgnoreCase("GET"))
                response = Response.json(405, "{\"cod\":\"405\",\"message\":\"only GET\"}");
            else if (service == null)
                response = Response.json(404, "{\"cod\":\"404\",\"message\":" + quote("no stand-in for " + host + path) + "}");
            else
                response = service.get(path, parseQuery(uri.getRawQuery()));
        } catch (RuntimeException e) {
            response = Response.json(500, "{\"cod\":\"500\",\"message\":" + quote(e.toString()) + "}");
        }
        byte[] body = response.body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized Service find(String host, String path) {
        Service service = byHost.get(host);
        if (service != null)
            return service;
        for (Service s : services)
            if (s.handles(path))
                return s;
        return null;
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(decode(key), decode(value));
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** s as a JSON string literal, quotes included. */
    public static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20)
                        b.append(String.format("\\u%04x", (int) c));
                    else
                        b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
