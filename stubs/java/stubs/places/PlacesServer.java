/*
 * Stand-in for Google Places nearby search (HTTP): a small server on loopback that answers
 * .../nearbysearch/json?location=lat,lng&radius=m&keyword=k&key=K from a JSON list of outlets
 * (default stubs/outlets.json): OK with each outlet whose name holds the keyword (ignoring case)
 * within the radius (great-circle distance), ZERO_RESULTS when none, REQUEST_DENIED without a
 * key, and 400 Bad Request for a request line that is not "GET target HTTP/1.1", such as one with
 * a space in the target. Point the app at it with the system property drawresult.places = url().
 */
package stubs.places;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PlacesServer implements Closeable {
    private final ServerSocket _socket;
    private final JSONArray _outlets;

    private PlacesServer(String outletsFile) throws Exception {
        _outlets = new JSONArray(new String(Files.readAllBytes(Paths.get(outletsFile)), StandardCharsets.UTF_8));
        _socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "places-server");
        thread.setDaemon(true);
        thread.start();
    }

    public static PlacesServer start(String outletsFile) throws Exception {
        return new PlacesServer(outletsFile);
    }

    /** The value for the system property drawresult.places. */
    public String url() {
        return "http://127.0.0.1:" + _socket.getLocalPort() + "/maps/api/place";
    }

    private void serve() {
        while (!_socket.isClosed()) {
            try (Socket client = _socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                String[] parts = requestLine.split(" ");
                boolean ok = parts.length == 3 && parts[2].startsWith("HTTP/");
                String body = ok ? answer(parts[1]).toString() : "{}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 " + (ok ? "200 OK" : "400 Bad Request") + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            } catch (Exception e) {
                if (!_socket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** The answer to a request target such as /maps/api/place/nearbysearch/json?location=... */
    JSONObject answer(String target) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (target.contains("?")) {
            for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject response = new JSONObject();
        JSONArray results = new JSONArray();
        if (query.getOrDefault("key", "").isEmpty()) {
            response.put("status", "REQUEST_DENIED");
            response.put("error_message", "The provided API key is invalid.");
        } else {
            String[] location = query.get("location").split(",");
            double lat = Double.parseDouble(location[0]), lng = Double.parseDouble(location[1]);
            double radius = Double.parseDouble(query.get("radius"));
            String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
            for (int i = 0; i < _outlets.length(); i++) {
                JSONObject outlet = _outlets.getJSONObject(i);
                double olat = outlet.getDouble("lat"), olng = outlet.getDouble("lng");
                if (outlet.getString("name").toLowerCase(Locale.ROOT).contains(keyword) && distance(lat, lng, olat, olng) <= radius) {
                    results.put(new JSONObject()
                            .put("name", outlet.getString("name"))
                            .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", olat).put("lng", olng))));
                }
            }
            response.put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
        }
        return response.put("results", results);
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    public void close() throws IOException {
        _socket.close();
    }
}
