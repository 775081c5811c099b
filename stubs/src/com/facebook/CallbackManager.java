// Stand-in for the Facebook Android SDK (com.facebook.CallbackManager): the stand-in LoginButton
// signs in without starting a Facebook activity, so no activity result is ever its own and
// onActivityResult handles nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
