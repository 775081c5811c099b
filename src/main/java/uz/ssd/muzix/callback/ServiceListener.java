/*
 * Receives the outcome of a request as an Intent: a response, a server error or a failed request.
 */
package uz.ssd.muzix.callback;

import android.content.Intent;

public interface ServiceListener {
    void onServerError(Intent intent);
    void onResponse(Intent intent);
    void onRequestFailed(Intent intent);
}
