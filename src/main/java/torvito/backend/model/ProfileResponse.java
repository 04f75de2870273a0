/*
 * Gson model of the profile reply: success flag, message, profile.
 */
package torvito.backend.model;

public class ProfileResponse {
    public boolean success;
    public String message;
    public Profile profile;

    public String getMessage() {
        return message;
    }
}
