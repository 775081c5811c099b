/*
 * Rebroadcasts connectivity changes under the app's own action while MuzixApplication reports it
 * is in the foreground, carrying a status flag and, when connected, whether the active network is
 * Wi-Fi.
 */
package uz.ssd.muzix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import uz.ssd.muzix.application.MuzixApplication;

/**
 * Приемник теста интернет соединения.
 */
public class InternetConnectionReceiver extends BroadcastReceiver {

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // While isForeground() is false nothing is sent, so listeners hear only the changes
            // made while it is true.
            if (MuzixApplication.isForeground()) {

                Intent notifyIntent = new Intent("uz.ssd.muzix.internetconnectionreceiver");

                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                // A null active network counts as disconnected, while a network that is still
                // connecting counts as connected. The isWIFI extra is set only on this branch, so
                // a receiver must supply a default when status is false.
                if ((activeNetwork != null) && activeNetwork.isConnectedOrConnecting()) {

                    notifyIntent.putExtra("status", true);
                    notifyIntent.putExtra("isWIFI", ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)));

                } else notifyIntent.putExtra("status", false);

                context.sendBroadcast(notifyIntent);
            }
        }
        catch (Exception e) {

            // Any exception is only printed, and no broadcast is sent for that change.
            e.printStackTrace();
        }
    }
}
