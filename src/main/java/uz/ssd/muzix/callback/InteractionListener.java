package uz.ssd.muzix.callback;

import android.os.Parcelable;

/**
 * Implemented by the host context. The data passed to logEvent may be null.
 */
public interface InteractionListener {
    void refresh();
    void logEvent(String category, String action, Parcelable data);
}
