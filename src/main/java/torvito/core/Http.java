/*
 * Sends requests to Config.apiUrl plus a path and turns each reply into a Result. get and post
 * build the request, and call adds the app headers, runs it synchronously on the calling thread
 * and parses the body with Gson into the given type, which is why callers run it through
 * BackgroundWorker. The client is created lazily under the class lock.
 */
package torvito.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import torvito.common.SyncCookieHandler;
import torvito.util.Utils;

/**
 * The one HTTP client of the app. Its cookie jar is shared with the WebView, so pages and API calls
 * carry the same session.
 */
public class Http {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().cookieJar(new SyncCookieHandler()).build();
        }
        return client;
    }

    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Key", Config.appKey);
        headers.put("X-App-Package", Utils.getPackageName());
        headers.put("Accept-Language", Utils.getLanguage());
        return headers;
    }

    /**
     * Empties the connection pool and drops the client, so the next getClient builds a new one
     * with a new cookie handler.
     */
    public static synchronized void reset() {
        if (client != null) {
            client.connectionPool().evictAll();
            client = null;
        }
    }

    public static Result get(String path, Class<?> type) {
        return call(new Request.Builder().url(Config.apiUrl + path), type);
    }

    public static Result post(String path, Map<String, String> form, Class<?> type) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // Null values are left out of the form, so a login bundle without email sends no email
            // field at all.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return call(new Request.Builder().url(Config.apiUrl + path).post(body.build()), type);
    }

    private static Result call(Request.Builder builder, Class<?> type) {
        for (Map.Entry<String, String> header : getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        try {
            Response response = getClient().newCall(builder.build()).execute();
            String body = response.body().string();
            response.close();
            // On an HTTP error the body's message field is returned when present; a body without
            // one gives the generic server text.
            if (!response.isSuccessful()) {
                JsonObject error = App.getGson().fromJson(body, JsonObject.class);
                return Result.error(error != null && error.has("message")
                        ? error.get("message").getAsString() : Result.getMessage(Error.SERVER));
            }
            return Result.success(App.getGson().fromJson(body, type));
        } catch (IOException e) {
            return Result.error(Result.getMessage(Error.NETWORK));
        } catch (JsonParseException | IllegalStateException e) {
            return Result.error(Result.getMessage(Error.SERVER));
        }
    }
}
