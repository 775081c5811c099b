/*
 * Prepares an automatic download of an offline source. enqueue starts this service only when
 * DownloadPlaylistService is not running, Wi-Fi is available and the source is already in
 * OfflineSourceStore. onHandleIntent either requests a playlist or album through MuzixApi, whose
 * reply arrives in onResponse, or wraps a single Song directly. Once the tracks are inserted into
 * OfflineTrackStore, startDownloadIfEnabled passes the source id to DownloadPlaylistService. The
 * playlistId field carries that id from onHandleIntent to the asynchronous callbacks.
 */
package uz.ssd.muzix.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.muzix.callback.ServiceListener;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.data.OfflineTrackStore;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

public class PrepareAutoDownloadService extends IntentService implements ServiceListener {
    private int playlistId;

    public PrepareAutoDownloadService() {
        super("PrepareAutoDownloadService");
    }

    /**
     * Passes this service as the listener, so the reply comes back through onResponse,
     * onServerError or onRequestFailed. A type other than "playlist" or "album" sends no request.
     */
    private void fetchCollection(int itemId, String type) {
        if (type.equals("playlist")) {
            new MuzixApi().loadPlaylist(this, this, itemId);
        } else if (type.equals("album")) {
            new MuzixApi().loadAlbum(this, this, itemId);
        }
    }

    public static void enqueue(Context context, int itemId, Parcelable parcelable) {
        if (!MuzixUtils.isServiceRunning(DownloadPlaylistService.class.getName(), context)) {
            if (MuzixUtils.checkWifi(context)) {
                if (new OfflineSourceStore(context).exists(itemId)) {
                    Intent intent = new Intent(context, PrepareAutoDownloadService.class);
                    intent.setAction("uz.ssd.muzix.services.action.PREPARE");
                    // "tID" is the store id the tracks are filed under, while fetchCollection
                    // requests the id carried by the source object itself.
                    intent.putExtra("tID", itemId);
                    intent.putExtra("source", parcelable);
                    context.startService(intent);
                }
            }
        }
    }

    private void startDownloadIfEnabled() {
        // Any non-empty "autoDownload" preference enables downloading, and the result is also kept
        // in AppState.autoDownload.
        AppState.autoDownload = !MuzixUtils.getPref(this, "autoDownload").equals("");
        if (AppState.autoDownload) {
            Intent intent = new Intent(PrepareAutoDownloadService.this, DownloadPlaylistService.class);
            intent.putExtra("id", playlistId);
            // The empty name selects the download service's wording for finishing tracks rather
            // than a named playlist.
            intent.putExtra("name", "");
            startService(intent);
        }
        // Runs whether or not a download was started.
        stopSelf();
    }

    @Override
    public void onResponse(Intent intent) {
        // Codes 16 and 17 are handled identically: both build tracks filed under "playlists" and
        // playlistId.
        if (intent.getIntExtra("action", -1) == 16) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                // buildTracks returns a map whose "tracks" entry is the song list. The list is
                // stored before the download service is started.
                ArrayList<Song> tracks = (ArrayList<Song>) MuzixUtils.buildTracks("playlists", playlistId, jsonObject.getJSONObject("data").getJSONArray("tracks"), PrepareAutoDownloadService.this).get("tracks");
                new OfflineTrackStore(this).insertTracks(tracks);
                startDownloadIfEnabled();
            } catch (JSONException e) {
            }
        } else if (intent.getIntExtra("action", -1) == 17) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                ArrayList<Song> tracks = (ArrayList<Song>) MuzixUtils.buildTracks("playlists", playlistId, jsonObject.getJSONObject("data").getJSONArray("tracks"), PrepareAutoDownloadService.this).get("tracks");
                new OfflineTrackStore(this).insertTracks(tracks);
                startDownloadIfEnabled();
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onServerError(Intent intent) {
        stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("uz.ssd.muzix.services.action.PREPARE".equals(action)) {
                playlistId = intent.getIntExtra("tID", -1);
                final Parcelable parcelable = intent.getParcelableExtra("source");
                // The class must match exactly, so a subclass of Playlist, Album or Song falls
                // through and nothing happens.
                if (parcelable.getClass().equals(Playlist.class)) {
                    fetchCollection(((Playlist) parcelable).getId(), "playlist");
                } else if (parcelable.getClass().equals(Album.class)) {
                    fetchCollection(((Album) parcelable).getId(), "album");
                } else if (parcelable.getClass().equals(Song.class)) {
                    Song song = (Song) parcelable;
                    // A single song gets the same two values that onResponse passes to
                    // buildTracks: the source id and "playlists".
                    song.setParentId(playlistId);
                    song.setParentType("playlists");
                    ArrayList<Song> tracks = new ArrayList<>();
                    tracks.add(song);
                    new OfflineTrackStore(this).insertTracks(tracks);
                    startDownloadIfEnabled();
                }
            }
        }
    }

    @Override
    public void onRequestFailed(Intent intent) {
        stopSelf();
    }
}
