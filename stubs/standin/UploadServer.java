/*
 * Stand-in for the upload server that LogUploader posts to (HTTPS, JSON objects in and out, COUNT
 * as a string). check_member.php answers that no netId is a member (COUNT "0"), like a licence
 * server. freeze_member.php and unfreeze_member.php record the NETID's state. The post_*_v8.php
 * endpoints store each row that has its VIN and ID (COUNT "1"), else answer COUNT "0". What is
 * stored stays in memory for a test in the same JVM to read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadServer extends HttpsStandin {
    private static final List<String> ROW_ENDPOINTS = Arrays.asList(
            "post_batt_data_v8.php", "post_batt_snap_v8.php", "post_trip_data_v8.php");
    private final Map<String, List<JSONObject>> rows = new ConcurrentHashMap<>();
    private final Map<String, Boolean> frozen = new ConcurrentHashMap<>();

    public UploadServer(int port) throws IOException, GeneralSecurityException {
        super(port);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring(1);
        String count = "0";
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (command.equals("freeze_member.php") || command.equals("unfreeze_member.php")) {
                if (!body.isNull("NETID")) {
                    frozen.put(body.getString("NETID"), command.startsWith("freeze"));
                    count = "1";
                }
            } else if (ROW_ENDPOINTS.contains(command)) {
                if (!body.isNull("VIN") && !body.isNull("ID")) {
                    rows.computeIfAbsent(command, c -> new CopyOnWriteArrayList<>()).add(body);
                    count = "1";
                }
            } else if (!command.equals("check_member.php")) {
                reply(exchange, 404, "");
                return;
            }
            reply(exchange, 200, new JSONObject().put("COUNT", count).toString());
        } catch (JSONException e) {
            reply(exchange, 400, "");
        }
    }

    /** The rows stored by one endpoint (e.g. "post_trip_data_v8.php"), oldest first. */
    public List<JSONObject> getRows(String endpoint) {
        return new ArrayList<>(rows.getOrDefault(endpoint, Collections.emptyList()));
    }

    /** Each NETID as sent, true if its last request froze it, false if it unfroze it. */
    public Map<String, Boolean> getFrozenStates() {
        return Collections.unmodifiableMap(frozen);
    }
}
