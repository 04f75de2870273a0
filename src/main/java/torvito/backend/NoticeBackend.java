/*
 * Fetches the notice from the server and keeps the last successful response in a static field
 * shared by every instance, so other screens read it without a request; a failed fetch keeps the
 * previous copy.
 */
package torvito.backend;

import torvito.backend.model.NoticeResponse;
import torvito.core.Http;
import torvito.core.Result;

public class NoticeBackend {
    private static NoticeResponse cached;

    public Result getNotice() {
        Result result = Http.get("notice", NoticeResponse.class);
        if (result.isSuccess()) {
            cached = (NoticeResponse) result.getData();
        }
        return result;
    }

    public static NoticeResponse getCached() {
        return cached;
    }

    public static String[] getNotices() {
        return cached != null ? cached.notices : null;
    }
}
