// Stand-in for the Facebook Android SDK (com.facebook.FacebookException): the error a sign-in
// reports to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
