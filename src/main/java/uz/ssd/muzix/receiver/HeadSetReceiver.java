/*
 * Turns headset plug and unplug broadcasts into AudioService commands: pause when the headset is
 * removed, play when one is connected.
 */
package uz.ssd.muzix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uz.ssd.muzix.services.AudioService;

/**
 * Наушники
 */
public class HeadSetReceiver extends BroadcastReceiver {

    @Override
    public  void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

            Intent serviceIntent = new Intent(context, AudioService.class);

            // The state extra is 0 when unplugged and 1 when plugged; a missing extra reads as -1,
            // and it or any other value returns without starting the service.
            switch (intent.getIntExtra("state", -1)) {

                case 0: // unplugged
                    serviceIntent.setAction("uz.muzix.pause_track_action");
                    break;
                case 1: // plugged
                    serviceIntent.setAction("uz.muzix.play_track_action");
                    break;
                default:
                    return;
            }

            context.startService(serviceIntent);
        }
    }
}
