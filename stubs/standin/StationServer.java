/*
 * Stand-in for the charging-station search that StationFinder queries (HTTPS GET, JSON array).
 * It refuses a wrong key with 403, adds to each station of the station file (stubs/stations.json)
 * its great-circle distance in km from latitude/longitude as AddressInfo.Distance, and answers at
 * most maxresults stations, nearest first.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationServer extends HttpsStandin {
    private static final double EARTH_RADIUS_KM = 6371.0;
    private final String key;
    private final String stations;

    public StationServer(int port, String key, File stationFile) throws IOException, GeneralSecurityException {
        super(port);
        this.key = key;
        this.stations = new String(Files.readAllBytes(stationFile.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        // Only the key, latitude, longitude and maxresults parameters are read here, and any other
        // query parameter is ignored, unlike the real search, which also takes filters such as a
        // distance or a country.
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if (!key.equals(query.get("key"))) {
            reply(exchange, 403, "");
            return;
        }
        try {
            double lat = Double.parseDouble(query.get("latitude"));
            double lon = Double.parseDouble(query.get("longitude"));
            int max = query.containsKey("maxresults") ? Integer.parseInt(query.get("maxresults")) : Integer.MAX_VALUE;
            JSONArray all = new JSONArray(stations);
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject address = all.getJSONObject(i).getJSONObject("AddressInfo");
                address.put("Distance", distanceKm(lat, lon, address.getDouble("Latitude"), address.getDouble("Longitude")));
                found.add(all.getJSONObject(i));
            }
            found.sort((a, b) -> Double.compare(a.optJSONObject("AddressInfo").optDouble("Distance"),
                    b.optJSONObject("AddressInfo").optDouble("Distance")));
            reply(exchange, 200, new JSONArray(found.subList(0, Math.min(max, found.size()))).toString());
        } catch (NullPointerException | NumberFormatException | JSONException e) {
            reply(exchange, 400, "");
        }
    }

    /** Haversine distance on a sphere of the earth's mean radius. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }
}
