package uz.ssd.muzix.callback;

import android.content.Intent;

/**
 * Given to MuzixApi fetches. The fragments cast their host context to it.
 */
public interface ServiceListener {
    void bindService2(Intent intent);
    void startService2(Intent intent);
    void stopService2(Intent intent);
}
