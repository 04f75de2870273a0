/*
 * Wraps the two server calls for a video gig: getGig fetches one to watch, and reportWatched posts
 * the gig id and ts value back as the form fields gid and ts.
 */
package torvito.backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import torvito.backend.model.YoutubeGigsResponse;
import torvito.core.Http;
import torvito.core.Result;

public class YoutubeBackend {
    public Result getGig() {
        return Http.get("youtube_gig", YoutubeGigsResponse.class);
    }

    public Result reportWatched(String gigId, int ts) {
        Map<String, String> form = new HashMap<>();
        form.put("gid", gigId);
        form.put("ts", String.valueOf(ts));
        return Http.post("youtube_watched", form, JsonObject.class);
    }
}
