// Stand-in for the Facebook Android SDK (com.facebook.GraphResponse): handed to
// GraphRequest callbacks; the app reads nothing from it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
