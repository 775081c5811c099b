/*
 * Translates media button key events, from headset and Bluetooth buttons, into AudioService
 * commands, sending one command for each press.
 */
package uz.ssd.muzix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import uz.ssd.muzix.services.AudioService;

/**
 * Приёмник нажатий на микрофон БТ устройств
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

            // The pressed key arrives as a KeyEvent stored in the EXTRA_KEY_EVENT extra of the
            // media button intent.
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // Each press arrives as a down event and then an up event; keeping only ACTION_DOWN
            // stops a single press from toggling playback twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            Intent serviceIntent = new Intent(context, AudioService.class);

            switch (event.getKeyCode()) {

                // The headset hook and the play/pause key share the toggle action, while the
                // separate play and pause keys further down map to explicit play and pause
                // commands.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    serviceIntent.setAction("uz.muzix.play_pause_service");
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    serviceIntent.setAction("uz.muzix.stop_service");
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    serviceIntent.setAction("uz.muzix.next_track_action");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    serviceIntent.setAction("uz.muzix.prev_track_action");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    serviceIntent.setAction("uz.muzix.play_track_action");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    serviceIntent.setAction("uz.muzix.pause_track_action");
                    break;
                // Any other key code returns without contacting the service.
                default:
                    return;
            }

            context.startService(serviceIntent);
        }
    }
}
