/*
 * Carries the outcome of a backend call: success holds the parsed data with a null error, error
 * holds only the message with null data. getMessage maps NETWORK to the network text and any other
 * Error to the server text.
 */
package torvito.core;

import com.moolocker.R;

import torvito.util.ResourcesUtil;

public class Result {
    private final boolean success;
    private final Object data;
    private final String error;

    private Result(boolean success, Object data, String error) {
        this.success = success;
        this.data = data;
        this.error = error;
    }

    public static Result success(Object data) {
        return new Result(true, data, null);
    }

    public static Result error(String message) {
        return new Result(false, null, message);
    }

    public static String getMessage(Error error) {
        return ResourcesUtil.getString(error == Error.NETWORK ? R.string.error_network : R.string.error_server);
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
