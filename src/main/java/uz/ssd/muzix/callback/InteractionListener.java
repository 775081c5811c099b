package uz.ssd.muzix.callback;

import android.os.Parcelable;

/**
 * Implemented by the host context. The data passed to onInteraction may be null.
 */
public interface InteractionListener {
    void showLoading();
    void onInteraction(String category, String action, Parcelable data);
}
