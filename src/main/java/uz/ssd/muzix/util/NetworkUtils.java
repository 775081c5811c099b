package uz.ssd.muzix.util;

import android.content.Context;

public class NetworkUtils {

    // Same test as MuzixUtils.checkNetwork: any network connected or connecting
    public static boolean isOnline(Context context) {
        return MuzixUtils.checkNetwork(context);
    }
}
