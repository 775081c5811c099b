package uz.ssd.muzix.callback;

import android.content.Intent;

/**
 * Given to MuzixApi fetches. The fragments cast their host context to it.
 * onResponse gets the reply ("response_data") or stored data ("data"), onServerError an
 * "error_code" the server or HTTP status gave, onConnectionError a request that failed.
 */
public interface ServiceListener {
    void onServerError(Intent intent);
    void onResponse(Intent intent);
    void onConnectionError(Intent intent);
}
