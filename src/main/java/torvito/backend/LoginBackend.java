package torvito.backend;

import android.os.Bundle;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import torvito.backend.model.ProfileResponse;
import torvito.core.Http;
import torvito.core.Result;

public class LoginBackend {
    /**
     * Logs in with the Facebook bundle (from, id, name, email, access_token); a member the server
     * refuses gives an error with its message.
     */
    public Result login(Bundle facebook) {
        Map<String, String> form = new HashMap<>();
        for (String key : new String[]{"from", "id", "name", "email", "access_token"}) {
            form.put(key, facebook.getString(key));
        }
        Result result = Http.post("login", form, ProfileResponse.class);
        if (result.isSuccess() && !((ProfileResponse) result.getData()).success) {
            return Result.error(((ProfileResponse) result.getData()).getMessage());
        }
        if (result.isSuccess()) {
            ProfileBackend.save((ProfileResponse) result.getData());
        }
        return result;
    }

    public Result logout() {
        return Http.post("logout", new HashMap<String, String>(), JsonObject.class);
    }
}
