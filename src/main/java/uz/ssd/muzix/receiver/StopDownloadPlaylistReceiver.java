/*
 * Cancels a playlist download from its notification: it records the id under the stopDownload
 * preference, stops DownloadPlaylistService and removes the notification posted under that id.
 */
package uz.ssd.muzix.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import uz.ssd.muzix.util.MuzixUtils;
import uz.ssd.muzix.services.DownloadPlaylistService;

/**
 * Приемник интента для отмены скачивания плейлиста
 */
public class StopDownloadPlaylistReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The preference is written before the check, so a broadcast without an id extra still
        // stores "-1".
        int id = intent.getIntExtra("id", -1);

        //Сохраняем stopDownload в настройках
        MuzixUtils.putPref(context, "stopDownload", String.valueOf(id));

        // Only a real id stops the service and cancels the notification; -1 leaves both untouched.
        if (id != -1) {

            //Останавливаем сервис скачивания
            Intent stopIntent = new Intent();
            stopIntent.setComponent(new ComponentName(context, DownloadPlaylistService.class));
            context.stopService(stopIntent);

            // Убираем нотификейшен
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        }
    }
}
