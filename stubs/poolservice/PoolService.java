/*
 * Stand-in for the pool portal's web service, which commands real pool controllers and can't be
 * had here. It answers the app's six POSTs (Login, Logout, GetUnitList, GetUnitStatus, ButtonPress,
 * SetHeaterTemperature) on this machine with the {"d": {"IsSuccess", "ErrorCode", "Result"}}
 * envelope that the app's *ServiceResponse classes parse, from the accounts and pools in
 * stubs/pool-service.json, and keeps their state while it runs.
 */
package poolservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoolService {

    /** The set point each heaterID names, as the app's SetTemperatureService maps them. */
    private static final String[] HEATER_SET_POINTS = {
            "Heater1SpaSet", "Heater1PoolSet", "Heater2SpaSet", "Heater2PoolSet", "SolarSpaSet", "SolarPoolSet" };

    /** The controller keys whose press the service echoes on display line 2. */
    private static final Map<Integer, String> MENU_KEYS = Map.of(
            258, "Menu", 262, "+", 261, "-", 259, "<", 257, ">", 291, "2x20");

    private final HttpServer server;
    private final JSONObject accounts;
    private final JSONObject units;
    private final Map<String, JSONObject> sessions = new HashMap<>();

    /** Serves the end point that the given URL names, e.g. http://127.0.0.1:18089/Services/MobileSvc.svc. */
    public PoolService(String endPoint) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "pool-service.json")), StandardCharsets.UTF_8));
        accounts = data.getJSONObject("accounts");
        units = data.getJSONObject("units");
        URL url = new URL(endPoint);
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath() + "/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(path.substring(path.lastIndexOf('/') + 1), request);
        } catch (JSONException e) {
            reply = envelope(false, 400, "Malformed request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String method, JSONObject request) throws JSONException {
        if (method.equals("Login")) {
            return login(request.optString("userName"), request.optString("password"));
        }
        String token = request.optString("token");
        JSONObject account = sessions.get(token);
        if (account == null) {
            return envelope(false, 1, "The session is not valid.");
        }
        if (method.equals("Logout")) {
            sessions.remove(token);
            return envelope(true, 0, "");
        }
        if (method.equals("GetUnitList")) {
            return envelope(true, 0, new JSONObject().put("UnitList", unitList(account)).toString());
        }
        String unitID = request.optString("unitID");
        JSONArray ids = account.getJSONArray("Units");
        boolean owned = false;
        for (int i = 0; i < ids.length(); i++) {
            owned |= ids.getString(i).equals(unitID);
        }
        if (!owned) {
            return envelope(false, 20, "Unknown unit: " + unitID);
        }
        JSONObject status = units.getJSONObject(unitID).getJSONObject("Status");
        switch (method) {
            case "GetUnitStatus":
                return envelope(true, 0, status.toString());
            case "ButtonPress":
                return pressButton(status, request.optString("buttonID"));
            case "SetHeaterTemperature":
                return setTemperature(status, request.optInt("heaterID", -1), request.optInt("targetTemperature", -1));
            default:
                return envelope(false, 404, "Unknown method: " + method);
        }
    }

    private JSONObject login(String userName, String password) throws JSONException {
        JSONObject account = accounts.optJSONObject(userName);
        if (account == null || !account.getString("Password").equals(password)) {
            return envelope(false, 3, "The user name or password is incorrect.");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JSONObject userInfo = new JSONObject().put("AccountID", account.getString("AccountID"))
                .put("UserName", userName).put("Token", token);
        return envelope(true, 0, new JSONObject().put("userInfo", userInfo).put("UnitList", unitList(account)).toString());
    }

    private JSONArray unitList(JSONObject account) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray ids = account.getJSONArray("Units");
        for (int i = 0; i < ids.length(); i++) {
            list.put(new JSONObject().put("UnitID", ids.getString(i))
                    .put("UnitDetail", units.getJSONObject(ids.getString(i)).getJSONObject("UnitDetail")));
        }
        return list;
    }

    /**
     * A pool, spa or spillover button steps the mode pool -> spa -> spillover over the ones the
     * unit has; a heater button flips its heater between Auto (0) and Off (1); a menu key shows on
     * display line 2; any other button flips its ButtonStatus between "0" and "1".
     */
    private JSONObject pressButton(JSONObject status, String buttonID) throws JSONException {
        JSONArray buttons = status.getJSONArray("TerminalButtonData");
        JSONObject button = null;
        JSONObject display2 = null;
        JSONArray modes = new JSONArray();
        for (int i = 0; i < buttons.length(); i++) {
            JSONObject b = buttons.getJSONObject(i);
            int commandID = b.optInt("commandID", -1);
            if (String.valueOf(commandID).equals(buttonID)) {
                button = b;
            }
            if ("DISPLAY2".equals(b.getString("PayloadType"))) {
                display2 = b;
            }
            if (isModeButton(status, commandID)) {
                modes.put(b);
            }
        }
        if (button == null) {
            return envelope(false, 20, "Unknown button: " + buttonID);
        }
        String payloadType = button.getString("PayloadType");
        String menuKey = MENU_KEYS.get(button.getInt("commandRuleID"));
        if (isModeButton(status, button.getInt("commandID"))) {
            int on = 0;
            for (int i = 0; i < modes.length(); i++) {
                if ("1".equals(modes.getJSONObject(i).getString("ButtonStatus"))) {
                    on = i;
                }
                modes.getJSONObject(i).put("ButtonStatus", "0");
            }
            modes.getJSONObject((on + 1) % modes.length()).put("ButtonStatus", "1");
        } else if (payloadType.equals("Button05") || payloadType.equals("Button07")) {
            String heater = payloadType.equals("Button05") ? "Heater1" : "Heater2";
            String control = heater + "Config:" + heater + "Control";
            setState(status, control, "0".equals(state(status, control)) ? "1" : "0");
        } else if (menuKey != null) {
            display2.put("ButtonStatus", "Key pressed: " + menuKey);
        } else {
            button.put("ButtonStatus", "1".equals(button.getString("ButtonStatus")) ? "0" : "1");
        }
        return envelope(true, 0, "");
    }

    private static boolean isModeButton(JSONObject status, int commandID) throws JSONException {
        return commandID == status.getInt("PoolButtonCommandID") || commandID == status.getInt("SpaButtonCommandID")
                || commandID == status.getInt("SpilloverButtonCommandID");
    }

    /** Sets the set point that heaterID names; 0 turns the heater off, other targets must lie in range. */
    private JSONObject setTemperature(JSONObject status, int heaterID, int target) throws JSONException {
        if (heaterID < 0 || heaterID >= HEATER_SET_POINTS.length) {
            return envelope(false, 20, "Unknown heater: " + heaterID);
        }
        boolean celsius = "C".equals(state(status, "UnitConfig:UnitsOfMeasure"));
        int min = celsius ? 18 : 65;
        int max = celsius ? 40 : 104;
        if (target != 0 && (target < min || target > max)) {
            return envelope(false, 8002, "The target temperature must be between " + min + " and " + max + ".");
        }
        setState(status, HEATER_SET_POINTS[heaterID], String.valueOf(target));
        return envelope(true, 0, "");
    }

    private static String state(JSONObject status, String payloadType) throws JSONException {
        return stateEntry(status, payloadType).getString("asciiPayload");
    }

    private static void setState(JSONObject status, String payloadType, String value) throws JSONException {
        stateEntry(status, payloadType).put("asciiPayload", value);
    }

    private static JSONObject stateEntry(JSONObject status, String payloadType) throws JSONException {
        JSONArray states = status.getJSONArray("BowStatesData");
        for (int i = 0; i < states.length(); i++) {
            if (payloadType.equals(states.getJSONObject(i).getString("PayloadType"))) {
                return states.getJSONObject(i);
            }
        }
        throw new JSONException("No state " + payloadType);
    }

    private static JSONObject envelope(boolean success, int errorCode, String result) {
        return new JSONObject(Map.of("d", new JSONObject(Map.of("IsSuccess", success, "ErrorCode", errorCode, "Result", result))));
    }
}
