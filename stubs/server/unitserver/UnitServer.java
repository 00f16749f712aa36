// Stand-in for the unit server that the app posts its JSON commands to: answers them from ../data.json, in memory.
package unitserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Loads the JSON tree once and serves it over HTTP on the host and port taken from the URL. Every
 * request passes through handle, which parses the JSON body, checks its authentication against the
 * stored users and hands path plus command to answer. Each reply is HTTP 200 with a JSON body
 * {"ok": ..., "data": ...}, so a refusal shows only as ok false. Updates change the in-memory
 * tree, so later GetUnit and GetUnitSettingsForUnit calls see them, but nothing is written back to
 * the file.
 */
public class UnitServer {
    /**
     * Shared mutable state: UpdateUnitSettingsForUnit writes into the settingValues of the unit
     * objects held in this tree.
     */
    private final JSONObject data;
    private final HttpServer server;

    /* Serves on the host and port of url, the app's server_url */
    public UnitServer(String url) throws Exception {
        // The path is resolved against the working directory, so the server must be started from
        // the folder above stubs.
        data = (JSONObject) new JSONParser().parse(new FileReader("stubs/server/data.json", StandardCharsets.UTF_8));
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Synchronized so that one request's reads and writes on data do not interleave with
     * another's. Any exception, such as malformed JSON, a missing authentication object or a wrong
     * cast, is caught below and answered with ok false.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = (JSONObject) new JSONParser().parse(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // The dispatch key joins path and command with a space: path "/Unit.ashx" and command
            // "GetUnit" give "/Unit.ashx GetUnit". Failed authentication yields null, which
            // becomes ok false.
            JSONObject result = signedIn((JSONObject) request.get("authentication"))
                    ? answer(exchange.getRequestURI().getPath() + " " + request.get("command"), request) : null;
            answer.put("ok", result != null);
            if (result != null) {
                answer.put("data", result);
            }
        } catch (Exception e) {
            answer.put("ok", false);
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Username and password must both match the same user entry. If authentication is absent, the
     * call throws, and handle turns that into ok false.
     */
    private boolean signedIn(JSONObject authentication) {
        for (Object user : (JSONArray) data.get("users")) {
            if (((JSONObject) user).get("username").equals(authentication.get("username"))
                    && ((JSONObject) user).get("password").equals(authentication.get("password"))) {
                return true;
            }
        }
        return false;
    }

    /* The data of the answer, or null to refuse */
    private JSONObject answer(String command, JSONObject request) throws Exception {
        JSONObject result = new JSONObject();
        // Looked up for every command, whether or not the command uses it; null when no unitId
        // matches.
        JSONObject unit = unit(request);
        switch (command) {
            case "/Unit.ashx GetUnitStatusList":
                result.put("status", data.get("status"));
                return result;
            case "/Customer.ashx GetCustomers":
                result.put("customers", data.get("customers"));
                return result;
            case "/District.ashx GetDistricts":
                result.put("districts", data.get("districts"));
                return result;
            case "/Unit.ashx GetUnitsForDistrict":
                JSONArray units = new JSONArray();
                for (Object each : (JSONArray) data.get("units")) {
                    // The stored id goes through String.valueOf before comparing. A stored
                    // districtId of 7 becomes "7", so it matches a request value of "7" but not a
                    // numeric 7.
                    if (String.valueOf(((JSONObject) each).get("districtId")).equals(request.get("districtId"))) {
                        units.add(each);
                    }
                }
                result.put("units", units);
                return result;
            case "/Unit.ashx GetUnit":
                result.put("unit", unit);
                // The unit is put into result before the null check; when the unit is null, the
                // whole result is dropped and the request is refused.
                return unit == null ? null : result;
            case "/UnitSettings.ashx GetUnitSettingsForUnit":
                if (unit == null) {
                    return null;
                }
                // A copy of the settings tree with this unit's own values
                JSONObject settings = (JSONObject) new JSONParser().parse(((JSONObject) data.get("settings")).toJSONString());
                fillValues((JSONArray) settings.get("settingsGroups"), (JSONObject) unit.get("settingValues"));
                result.put("settings", settings);
                return result;
            case "/UnitSettings.ashx UpdateUnitSettingsForUnit":
                // settingValues arrives as JSON text inside a string field. It is parsed before
                // the unit check, so malformed text refuses the request even for an unknown unit.
                JSONObject values = (JSONObject) new JSONParser().parse((String) request.get("settingValues"));
                if (unit == null || Boolean.TRUE.equals(unit.get("settingsLocked"))) {
                    return null;
                }
                // Every value is validated before any is written, so one bad value leaves the
                // unit's settings unchanged.
                for (Object id : values.keySet()) {
                    if (!valid(find((JSONArray) ((JSONObject) data.get("settings")).get("settingsGroups"), (String) id),
                            String.valueOf(values.get(id)))) {
                        return null;
                    }
                }
                for (Object id : values.keySet()) {
                    ((JSONObject) unit.get("settingValues")).put(id, String.valueOf(values.get(id)));
                }
                // Success returns an empty object, so the reply's data is {}.
                return result;
            default:
                return null;
        }
    }

    private JSONObject unit(JSONObject request) {
        for (Object unit : (JSONArray) data.get("units")) {
            if (String.valueOf(((JSONObject) unit).get("unitId")).equals(request.get("unitId"))) {
                return (JSONObject) unit;
            }
        }
        return null;
    }

    /**
     * The recursion iterates childs on every node, so each node needs a childs array, empty at
     * leaves.
     */
    private static void fillValues(JSONArray nodes, JSONObject values) {
        for (Object o : nodes) {
            JSONObject node = (JSONObject) o;
            if (values.containsKey(String.valueOf(node.get("id")))) {
                node.put("value", values.get(String.valueOf(node.get("id"))));
            }
            fillValues((JSONArray) node.get("childs"), values);
        }
    }

    private static JSONObject find(JSONArray nodes, String id) {
        for (Object o : nodes) {
            JSONObject node = (JSONObject) o;
            // Depth-first search in which a node is tested before its children, and the first
            // match wins.
            JSONObject found = String.valueOf(node.get("id")).equals(id) ? node : find((JSONArray) node.get("childs"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /* Numbers lie within min and max, numeric strings are digits only, a group or read-only setting takes nothing */
    private static boolean valid(JSONObject node, String value) {
        // An id absent from the tree makes find return null, which lands here as invalid.
        if (node == null || Boolean.TRUE.equals(node.get("readOnly"))) {
            return false;
        }
        switch ((String) node.get("type")) {
            case "numericType":
            case "arrayType":
                // Allowing at most nine digits keeps parseLong from overflowing and rejects signs.
                // With min 0 and max 100, "042" parses to 42 and passes, while "-1" fails. The
                // bounds are cast to Long because json-simple parses integers as Long.
                return value.matches("\\d{1,9}") && Long.parseLong(value) >= (Long) node.get("min")
                        && Long.parseLong(value) <= (Long) node.get("max");
            case "numericstringType":
                // Here max limits the length: "" passes, and "12345" fails when max is 4.
                return value.matches("\\d*") && value.length() <= (Long) node.get("max");
            default:
                // Any other type, including groups, accepts no value.
                return false;
        }
    }
}
