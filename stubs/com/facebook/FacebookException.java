// Stand-in for the Facebook SDK: the error a login or request reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
