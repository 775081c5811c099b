/*
 * Maps the custom actions sent by the player notification's buttons to AudioService commands and
 * starts the service with the matching command.
 */
package uz.ssd.muzix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uz.ssd.muzix.services.AudioService;

/**
 * Приемник Интентов с заголовка шторки
 */
public class MusicNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent;

        // Each branch builds its own explicit AudioService intent, and the five notification
        // actions map one to one onto play, pause, next, stop service and previous. An action
        // outside these returns early, so the service is never started without a command.
        if (intent.getAction().equals("uz.ssd.muzix.notification.music.player.play")) {
            serviceIntent = new Intent(context, AudioService.class);
            serviceIntent.setAction("uz.muzix.play_track_action");

        } else if (intent.getAction().equals("uz.ssd.muzix.notification.music.player.pause")) {
            serviceIntent = new Intent(context, AudioService.class);
            serviceIntent.setAction("uz.muzix.pause_track_action");

        } else if (intent.getAction().equals("uz.ssd.muzix.notification.music.player.next")) {
            serviceIntent = new Intent(context, AudioService.class);
            serviceIntent.setAction("uz.muzix.next_track_action");

        } else if (intent.getAction().equals("uz.ssd.muzix.notification.music.player.close")) {
            serviceIntent = new Intent(context, AudioService.class);
            serviceIntent.setAction("uz.muzix.stop_service");

        } else if (intent.getAction().equals("uz.ssd.muzix.notification.music.player.previous")) {
            serviceIntent = new Intent(context, AudioService.class);
            serviceIntent.setAction("uz.muzix.prev_track_action");

        } else
            return;

        // startService delivers the command to the service's onStartCommand, creating the service
        // first if it is not running.
        context.startService(serviceIntent);
    }
}
