package com.ralvinor.host;

import com.ralvinor.scale.util.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's server (it can't be had here): a small working replacement on the JDK's
 * HttpServer at Settings.SERVER_URL, answering the calls of the README's server contract from what
 * it stores: accounts (email, MD5 password), the tokens it issued at log in and registration,
 * each account's profile (c_* fields), weights by record_ts and binding status with each
 * professional, and the debug messages it was sent. The professionals come from
 * professionals.json beside this class on the test class path. Refusals answer 102.
 */
public class ScaleServer {
    private static final int OK = 0;
    private static final int EMAIL_EXISTS = 101;
    private static final int REFUSED = 102;
    private static final int NO_SUCH_USER = 105;

    private static class Account {
        String password;
        JSONObject profile = new JSONObject();
        TreeMap<Long, JSONObject> weights = new TreeMap<>();
        Map<String, String> bindings = new LinkedHashMap<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    /** Each token it issued, with its account's email. */
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, JSONObject> professionals = new HashMap<>();
    private final List<JSONObject> debugMessages = new ArrayList<>();
    private final String base;
    private final HttpServer server;

    public ScaleServer() throws IOException, JSONException {
        JSONArray list = new JSONArray(new String(
                ScaleServer.class.getResourceAsStream("professionals.json").readAllBytes(), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            professionals.put(list.getJSONObject(i).getString("pro_email"), list.getJSONObject(i));
        }
        URI url = URI.create(Settings.SERVER_URL);
        base = url.getPath();
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(base, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Registers an account as oauth/user does (the password as the app sends it, MD5 hex) and
     * returns that reply, with its access_token and refresh_token.
     */
    public synchronized JSONObject addAccount(String email, String md5Password) throws JSONException {
        Account account = new Account();
        account.password = md5Password;
        account.profile.put("c_email", email);
        accounts.put(email, account);
        return issueTokens(email, new JSONObject().put("result", OK));
    }

    /** The account's stored profile, to read or change. */
    public synchronized JSONObject profile(String email) {
        return accounts.get(email).profile;
    }

    /** The account's stored weights by record_ts, to read or change. */
    public synchronized Map<Long, JSONObject> weights(String email) {
        return accounts.get(email).weights;
    }

    /** The account's binding status by pro_email, to read or change. */
    public synchronized Map<String, String> bindings(String email) {
        return accounts.get(email).bindings;
    }

    /** The debug messages received so far: their fields but the token. */
    public synchronized List<JSONObject> debugMessages() {
        return new ArrayList<>(debugMessages);
    }

    private JSONObject issueTokens(String email, JSONObject reply) throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, email);
        refreshTokens.put(refresh, email);
        return reply.put("access_token", access).put("refresh_token", refresh);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = null;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = form(exchange.getRequestURI().getRawQuery(),
                    body.startsWith("{") ? new JSONObject(body) : form(body, new JSONObject()));
            String path = exchange.getRequestURI().getPath().substring(base.length());
            reply = answer(exchange.getRequestMethod() + " " + path, request);
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Puts the name=value pairs of a query or form into fields.
     */
    private static JSONObject form(String text, JSONObject fields) throws JSONException {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * The reply to one call ("METHOD path"), or null for a call the contract does not have.
     */
    private synchronized JSONObject answer(String call, JSONObject request) throws JSONException {
        JSONObject reply = new JSONObject().put("result", OK);
        String email = request.optString("c_email");
        switch (call) {
            case "POST oauth/token":
                if (!accounts.containsKey(email)) {
                    return reply.put("result", NO_SUCH_USER);
                } else if (!accounts.get(email).password.equals(request.optString("password"))) {
                    return reply.put("result", REFUSED);
                }
                return issueTokens(email, reply);
            case "GET oauth/user":
                return reply.put("result", accounts.containsKey(email) ? EMAIL_EXISTS : OK);
            case "POST oauth/user":
                return accounts.containsKey(email) ? reply.put("result", EMAIL_EXISTS)
                        : addAccount(email, request.optString("password"));
        }

        String accessToken = request.optString("access_token");
        Account account = accounts.get(accessTokens.get(accessToken));
        if (account == null) {
            return reply.put("result", REFUSED);
        }
        switch (call) {
            case "POST oauth/revoke":
                accessTokens.remove(accessToken);
                refreshTokens.remove(request.optString("refresh_token"));
                return reply;
            case "POST profile":
            case "PUT profile":
                for (Iterator<String> names = request.keys(); names.hasNext(); ) {
                    String name = names.next();
                    if (name.startsWith("c_") && !name.equals("c_email")) {
                        account.profile.put(name, request.get(name));
                    }
                }
                return reply;
            case "GET profile":
                for (Iterator<String> names = account.profile.keys(); names.hasNext(); ) {
                    String name = names.next();
                    reply.put(name, account.profile.get(name));
                }
                return reply;
            case "GET weights/latest":
                return reply.put("data", new JSONArray().put(new JSONObject()
                        .put("max_time", account.weights.isEmpty() ? 0 : account.weights.lastKey())));
            case "GET weights":
                // whole days in the zone tz hours from UTC, both ends included
                ZoneOffset zone = ZoneOffset.ofHours(request.getInt("tz"));
                long from = LocalDate.parse(request.getString("start")).atStartOfDay(zone).toEpochSecond();
                long to = LocalDate.parse(request.getString("end")).plusDays(1).atStartOfDay(zone).toEpochSecond();
                return reply.put("data", new JSONArray(account.weights.subMap(from, to).values()));
            case "POST weights":
                JSONArray data = request.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    account.weights.put(data.getJSONObject(i).getLong("record_ts"), data.getJSONObject(i));
                }
                return reply;
            case "GET professionals":
                JSONArray bound = new JSONArray();
                for (Map.Entry<String, String> binding : account.bindings.entrySet()) {
                    bound.put(new JSONObject(professionals.get(binding.getKey()).toString())
                            .put("binding_status", binding.getValue()));
                }
                return reply.put("data", bound);
            case "POST professionals/reply":
                if (!account.bindings.containsKey(request.optString("pro_email"))) {
                    return reply.put("result", REFUSED);
                }
                account.bindings.put(request.getString("pro_email"), request.getString("binding_status"));
                return reply;
            case "POST debug":
                request.remove("access_token");
                debugMessages.add(request);
                return reply;
            default:
                return null;
        }
    }
}
