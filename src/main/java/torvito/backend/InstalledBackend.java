package torvito.backend;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import torvito.core.Http;

public class InstalledBackend {
    /**
     * Reports a package event (5 launched from the app) on a thread of its own.
     */
    public static void reportLaunch(Context context, String packageName, int type) {
        final Map<String, String> form = new HashMap<>();
        form.put("package", packageName);
        form.put("type", String.valueOf(type));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Http.post("launch", form, JsonObject.class);
            }
        }).start();
    }
}
