// Stand-in for the Facebook Android SDK (com.facebook.appevents.AppEventsLogger): app-activation
// analytics; the stand-in logs nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
