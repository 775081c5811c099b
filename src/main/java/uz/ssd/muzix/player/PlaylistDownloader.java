/*
 * Starts offline downloads of playlists and handles the server replies that come with them.
 * startDownload and startDownloadService hand an id and name to DownloadPlaylistService, and work
 * with either constructor. downloadPlaylist, given a playlist from the two-argument constructor,
 * asks MuzixApi for that playlist with this object as the listener; onResponse then fills the
 * playlist's songs, saves it through OfflineSourceStore and starts the service. Each start path
 * first checks that the service is not already running and that MuzixUtils.checkWifi passes.
 */
package uz.ssd.muzix.player;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.muzix.LaunchActivity;
import uz.ssd.muzix.callback.ServiceListener;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.services.DownloadPlaylistService;
import uz.ssd.muzix.util.MuzixUtils;

public class PlaylistDownloader implements ServiceListener {
    private Context context;
    /**
     * Null with the one-argument constructor; downloadPlaylist then returns early, while
     * deleteOfflinePlaylist and onResponse need it set.
     */
    private Playlist playlist;

    public PlaylistDownloader(Context context) {
        this.context = context;
    }

    public PlaylistDownloader(Context context, Playlist playlist) {
        this.context = context;
        this.playlist = playlist;
    }

    /**
     * One download at a time: while DownloadPlaylistService runs, it only shows a toast saying a
     * download is already in progress, and when checkWifi fails it does nothing and shows no
     * message.
     */
    public void startDownload(int id, String title) {
        if (!MuzixUtils.isServiceRunning(DownloadPlaylistService.class.getName(), context)) {
            if (MuzixUtils.checkWifi(context)) {
                Intent intent = new Intent(context, DownloadPlaylistService.class);
                intent.putExtra("id", id);
                intent.putExtra("name", title);
                context.startService(intent);
            }
        } else {
            Toast.makeText(context, "В данный момент происходит закачка. Дождитесь окончания закачки", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs mounted external storage and a playlist from the two-argument constructor. With a null
     * playlist it returns without any message. The track list arrives later in onResponse.
     */
    public void downloadPlaylist() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(context, "Отсутствует доступ в хранилищу данных", Toast.LENGTH_SHORT).show();
            return;
        }

        if (playlist == null) return;

        if (!MuzixUtils.isServiceRunning(DownloadPlaylistService.class.getName(), context)) {
            if (MuzixUtils.checkWifi(context)) {
                // The service-running and Wi-Fi checks run here and again in startDownloadService
                // once the reply arrives.
                new MuzixApi().loadPlaylist(context, this, playlist.getId());
            }
        } else {
            Toast.makeText(context, "В данный момент происходит закачка. Дождитесь окончания закачки", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the stored offline entry by the playlist's id; needs the playlist from the
     * two-argument constructor.
     */
    public void deleteOfflinePlaylist() {
        new OfflineSourceStore(context).delete(playlist.getId());
    }

    /**
     * Same checks and extras as startDownload; onResponse calls this once the playlist has been
     * stored.
     */
    public void startDownloadService(int id, String name) {
        if (!MuzixUtils.isServiceRunning(DownloadPlaylistService.class.getName(), context)) {
            if (MuzixUtils.checkWifi(context)) {
                Intent i = new Intent(context, DownloadPlaylistService.class);
                i.putExtra("id", id);
                i.putExtra("name", name);
                context.startService(i);
            }
        } else {
            Toast.makeText(context, "В данный момент происходит закачка. Дождитесь окончания закачки", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(Intent data) {
        int action = data.getIntExtra("action", -1);

        // Only action 16 is handled; any other action, including the -1 default when the extra is
        // missing, is ignored.
        if (action == 16) {
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response_data"));
                JSONObject result = response.getJSONObject("data");
                JSONArray tracksJsonArray = result.getJSONArray("tracks");
                // buildTracks returns a map, and its tracks entry, built with parent type
                // playlists and this playlist's id, becomes the playlist's songs.
                playlist.setSongs((ArrayList) MuzixUtils.buildTracks("playlists", playlist.getId(), tracksJsonArray, context).get("tracks"));

                // The playlist, now holding its songs, is saved before the service starts; a
                // JSONException anywhere above skips both steps and shows a long connection-error
                // toast instead.
                new OfflineSourceStore(context).insert(playlist);
                startDownloadService(playlist.getId(), playlist.getName());
            } catch (JSONException ex) {
                Toast.makeText(context, "Ошибка соединения. Попробуйте позже.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestFailed(Intent intent) {
        Toast.makeText(context, "Ошибка соединения. Попробуйте позже.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onServerError(Intent data) {
        int errorCode = data.getIntExtra("error_code", 0);

        // Codes 403, -100 and -105 send the user back to LaunchActivity. NEW_TASK with CLEAR_TASK
        // starts it in a fresh task and drops the old back stack, and NEW_TASK also lets a
        // non-activity context start it.
        if (errorCode == 403 || errorCode == -100 || errorCode == -105) {
            Intent intent = new Intent(context, LaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else if (!data.getStringExtra("error_message").isEmpty()) {
            Toast.makeText(context, "(" + data.getIntExtra("error_code", 0) + ")" + data.getStringExtra("error_message"), Toast.LENGTH_SHORT).show();
        }
    }
}
