/*
 * Stand-in for the app's API server: a small HTTP server on a loopback port, run in-process by the
 * tests and the start command. Members, ads, affiliates, gig categories, videos and the notice come
 * from app-server.json; sessions, skipped ads, launches and watched videos are kept per member.
 */
package torvito.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppServer implements HttpHandler {
    private final Gson gson = new Gson();
    private final HttpServer server;
    public final JsonObject data;
    public final JsonObject notice;
    /** Members by Facebook id. */
    public final Map<String, JsonObject> members = new HashMap<>();
    /** Facebook ids by session id. */
    private final Map<String, String> sessions = new HashMap<>();
    private int nextUid = 2000;

    public AppServer() throws IOException {
        data = gson.fromJson(new InputStreamReader(AppServer.class.getResourceAsStream("app-server.json"), "UTF-8"), JsonObject.class);
        notice = data.getAsJsonObject("notice");
        for (Map.Entry<String, JsonElement> member : data.getAsJsonObject("members").entrySet()) {
            members.put(member.getKey(), member.getValue().getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject member(String facebookId) {
        return members.get(facebookId);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(read(exchange.getRequestBody())));
        if (path.startsWith("page/")) {
            send(exchange, 200, "text/html", "<html><body><h1>" + path.substring(5) + "</h1><p>"
                    + exchange.getRequestURI().getRawQuery() + "</p></body></html>");
            return;
        }
        if (path.equals("login")) {
            login(exchange, params);
            return;
        }
        String facebookId = sessions.get(cookie(exchange, "sid"));
        JsonObject member = facebookId == null ? null : members.get(facebookId);
        if (member == null) {
            sendJson(exchange, 401, status(false, "Please log in again"));
            return;
        }
        JsonObject answer;
        switch (path) {
            case "logout":
                sessions.remove(cookie(exchange, "sid"));
                answer = status(true, null);
                break;
            case "profile":
                if (params.containsKey("fb_access_token")) {
                    member.addProperty("fb_access_token", params.get("fb_access_token"));
                }
                answer = profile(member);
                break;
            case "notice":
                answer = notice;
                break;
            case "ads":
                answer = ads(member);
                break;
            case "ads_skip":
                list(member, "skipped_ads").add(params.get("id"));
                answer = status(true, null);
                break;
            case "affiliates":
                answer = new JsonObject();
                answer.add("affiliates", data.get("affiliates"));
                break;
            case "gigs_categories":
                sendJson(exchange, 200, data.get("gig_categories"));
                return;
            case "launch":
                JsonObject launch = new JsonObject();
                launch.addProperty("package", params.get("package"));
                launch.addProperty("type", params.get("type"));
                list(member, "launches").add(launch);
                answer = status(true, null);
                break;
            case "referral":
                member.addProperty("referral_tracked", true);
                answer = status(true, null);
                answer.add("uid", member.get("uid"));
                break;
            case "youtube_gig":
                answer = youtubeGig(member);
                break;
            case "youtube_watched":
                JsonObject gig = member.getAsJsonObject("youtube_gig");
                if (gig == null || !gig.get("gid").getAsString().equals(params.get("gid"))) {
                    sendJson(exchange, 400, status(false, "Unknown gig"));
                    return;
                }
                list(member, "watched").add(gig.getAsJsonObject("video_info").get("id"));
                member.remove("youtube_gig");
                answer = status(true, null);
                break;
            default:
                sendJson(exchange, 404, status(false, "Not found"));
                return;
        }
        sendJson(exchange, 200, answer);
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        String facebookId = params.get("id");
        if (facebookId == null || params.get("access_token") == null) {
            sendJson(exchange, 400, status(false, "Missing Facebook login"));
            return;
        }
        JsonObject member = members.get(facebookId);
        if (member == null) {
            member = data.getAsJsonObject("new_member").deepCopy();
            member.addProperty("uid", nextUid++);
            members.put(facebookId, member);
        }
        member.addProperty("u_name", params.get("name"));
        member.addProperty("u_mail", params.get("email"));
        String session = UUID.randomUUID().toString();
        sessions.put(session, facebookId);
        exchange.getResponseHeaders().add("Set-Cookie", "sid=" + session + "; Path=/");
        sendJson(exchange, 200, profile(member));
    }

    private JsonObject profile(JsonObject member) {
        if (member.has("rejected")) {
            return status(false, member.get("rejected").getAsString());
        }
        JsonObject answer = status(true, null);
        JsonObject profile = member.deepCopy();
        for (String internal : new String[]{"skipped_ads", "launches", "watched", "youtube_gig", "fb_access_token", "ads_reason", "no_offer"}) {
            profile.remove(internal);
        }
        answer.add("profile", profile);
        return answer;
    }

    private JsonObject ads(JsonObject member) {
        JsonArray ads = new JsonArray();
        if (!member.has("ads_reason") && !member.has("no_offer")) {
            for (JsonElement ad : data.getAsJsonArray("ads")) {
                if (!list(member, "skipped_ads").contains(ad.getAsJsonObject().get("id"))) {
                    ads.add(ad);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("ads", ads);
        answer.add("ads_reason", member.get("ads_reason"));
        answer.addProperty("no_offer", member.has("no_offer") && member.get("no_offer").getAsBoolean());
        return answer;
    }

    private JsonObject youtubeGig(JsonObject member) {
        for (JsonElement video : data.getAsJsonArray("videos")) {
            if (!list(member, "watched").contains(video.getAsJsonObject().get("id"))) {
                JsonObject gig = status(true, null);
                gig.addProperty("gid", UUID.randomUUID().toString());
                gig.addProperty("ts", (int) (System.currentTimeMillis() / 1000));
                gig.add("video_info", video);
                member.add("youtube_gig", gig);
                return gig;
            }
        }
        return status(false, "No video left");
    }

    private static JsonArray list(JsonObject member, String name) {
        if (!member.has(name)) {
            member.add(name, new JsonArray());
        }
        return member.getAsJsonArray(name);
    }

    private static JsonObject status(boolean success, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("success", success);
        if (message != null) {
            status.addProperty("message", message);
        }
        return status;
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        for (String header : headers == null ? new ArrayList<String>() : headers) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private void sendJson(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json", gson.toJson(body));
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
