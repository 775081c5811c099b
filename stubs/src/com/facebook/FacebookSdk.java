// Stand-in for the Facebook Android SDK (com.facebook:FacebookSdk): the stand-in sign-in needs no
// app id, servers or set-up, so initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
