/*
 * Shows one playlist: its cover over a blurred copy of it, its name and author, its songs, and
 * buttons to download or delete it. onCreate fills the view from the Playlist passed in the intent
 * and shows any songs it already carries. onResume then asks the server for the playlist; the
 * reply replaces the track list and decides which download button fits the saved offline copy.
 * Deletion goes through dialogs whose ids, 3 and 4, link the click in onClick to the handlers that
 * act on the choice. Playback hands the playlist and the tapped song's index to
 * AudioPlayerActivity.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.SongAdapter2;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.player.PlaylistDownloader;
import uz.ssd.muzix.util.BitmapBlur;
import uz.ssd.muzix.util.DialogManager;
import uz.ssd.muzix.util.MuzixUtils;

/**
 * displays current playlists song list
 */
public class PlaylistDetailsActivity extends BaseMusicActivity {

    private Playlist playlist;
    private ImageView blurBackground, coverImage;
    private TextView playlistNameView, authorNameView;
    private RecyclerView tracksList;
    /**
     * Starts as the playlist's own song list, if any, and is replaced by a new list from the
     * server reply. onResume compares by reference to tell the two apart.
     */
    private ArrayList<Song> tracks;
    private ImageButton deleteButton, downloadButton, downloadMoreButton;

    @Override
    public void onResponse(Intent intent) {
        super.onResponse(intent);

        if (intent.getIntExtra("action", -1) == 16) {

            try {
                // buildTracks returns a map whose tracks entry is the song list parsed from
                // data.tracks. If the JSON lacks those keys the list stays empty and the view
                // shows no songs.
                tracks = (ArrayList<Song>) MuzixUtils.buildTracks("empty", -1, (new JSONObject(intent.getStringExtra("response_data"))).getJSONObject("data").getJSONArray("tracks"), PlaylistDetailsActivity.this).get("tracks");
            } catch (JSONException e) {
                tracks = new ArrayList<>();
            }

            OfflineSourceStore sources = new OfflineSourceStore(this);

            // A complete offline copy shows neither download button, a partial copy shows only
            // download more, and no copy shows only download.
            if(sources.exists(playlist.getId())) {
                if(sources.isComplete(playlist.getId())) {
                    downloadMoreButton.setVisibility(View.GONE);
                } else {
                    downloadMoreButton.setVisibility(View.VISIBLE);
                }
                downloadButton.setVisibility(View.GONE);
            } else {
                downloadMoreButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }
            // After this, tracks is no longer the intent's song list, so later resumes do not
            // request the playlist again.
            tracksList.setAdapter(new SongAdapter2(tracks, this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_details);
        setupToolbar("");
        setupMainMenu();

        playlist = getIntent().getParcelableExtra("playlist");

        blurBackground = findViewById(R.id.blurBG);
        coverImage = findViewById(R.id.cover);
        // Once the cover has loaded, its bitmap is blurred off the main thread by BlurCoverTask
        // for the background. A failed load leaves the background as it was.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(playlist.getCoverUrl(), coverImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String uri, View view) {}
            @Override
            public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {}
            @Override
            public void onLoadingComplete(String uri, View view, final Bitmap bitmap) {
                (new BlurCoverTask()).execute(bitmap);
            }
            @Override
            public void onLoadingStarted(String uri, View view) {}
        });

        playlistNameView = findViewById(R.id.playlistName);
        playlistNameView.setText(playlist.getName());
        authorNameView = findViewById(R.id.authorName);
        authorNameView.setText(playlist.getAuthorName());

        tracksList = findViewById(R.id.list);
        tracksList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        tracksList.setLayoutManager(llm);
        // Songs sent with the playlist are shown at once, before the server reply arrives.
        if (playlist.getSongs() != null) {
            tracks = playlist.getSongs();
            tracksList.setAdapter(new SongAdapter2(tracks, this));
        }

        deleteButton = findViewById(R.id.deleteBtn);
        deleteButton.setOnClickListener(this);

        downloadButton = findViewById(R.id.downloadBtn);
        downloadButton.setOnClickListener(this);
        // Both download buttons stay hidden until the reply shows whether an offline copy exists.
        downloadButton.setVisibility(View.GONE);

        downloadMoreButton = findViewById(R.id.downloadMoreBtn);
        downloadMoreButton.setOnClickListener(this);
        downloadMoreButton.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reply also shows the download buttons, so it is asked for as well while the list
        // shows only the songs the playlist came with.
        if (tracksList.getAdapter() == null || tracks == playlist.getSongs()) {
            new MuzixApi().loadPlaylist(this, this, playlist.getId());
        }
    }

    @Override
    public void onInteraction(String type, String action, Parcelable data)  {
        if(type.equals("song") && action.equals("play")) {
            // Playback starts only when checkWifi passes; otherwise the tap does nothing here.
            if (MuzixUtils.checkWifi(PlaylistDetailsActivity.this)) {

                int startPosition = 0;
                // The tapped song is found by id in the current list. For example, ids 4, 9, 12
                // with 12 tapped give start index 2, and a song not in the list starts at 0.
                for(int i = 0; i < tracks.size(); i++) {
                    if(((Song) data).getId() == tracks.get(i).getId()) {
                        startPosition = i;
                        break;
                    }
                }
                Intent intent = new Intent(this, AudioPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("music_source", playlist);
                intent.putExtra("startIndex", startPosition);
                startActivity(intent);
            }
        } else {
            super.onInteraction(type, action, data);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.deleteBtn) {
            OfflineSourceStore store = new OfflineSourceStore(this);
            boolean exists = store.exists(playlist.getId());
            // With an offline copy, item dialog 3 lets the user choose full or local-only removal.
            // Without one, the yes/no dialog 4 asks about full removal. The playlist travels in
            // the dialog intent so the handlers can read it back.
            if(exists) {
                DialogManager.showItems(this, 3,"Удалить плейлист",
                        new String[]{
                                "Удалить плейлист полностью",
                                "Удалить плейлист локально"
                        }, this, new Intent().putExtra("toDeleteItem", playlist));
            } else {
                DialogManager.showOnce(this, 4,"Удалить плейлист",
                        "Вы действительно хотите удалить данный плейлист?",
                        "Да", "Нет", this, new Intent().putExtra("toDeleteItem", playlist));
            }
        } else if (view.getId() == R.id.downloadBtn) {
            // A PlaylistDownloader given the whole playlist downloads it. The one below is given
            // only the id and name to start a download for a partial copy.
            PlaylistDownloader downloader = new PlaylistDownloader(this, playlist);
            downloader.downloadPlaylist();
        } else if (view.getId() == R.id.downloadMoreBtn) {
            PlaylistDownloader downloader = new PlaylistDownloader(this);
            downloader.startDownload(playlist.getId(), playlist.getName());
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onDialogPositiveClicked(int dialogId) {
        super.onDialogPositiveClicked(dialogId);
        // When dialog 4 is confirmed, the playlist is deleted on the server and the screen closes
        // without waiting for the reply.
        if(dialogId == 4)  {
            Playlist deletedPlaylist = DialogManager.findIntent(4).getParcelableExtra("toDeleteItem");
            if(deletedPlaylist != null) {
                new MuzixApi().deletePlaylist(this, this, playlist.getId());
                finish();
            }
        }
    }

    @Override
    public void onDialogItemSelected(int id, int which, int value) {
        super.onDialogItemSelected(id, which, value);

        if(id == 3)  {

            Playlist deletedPlaylist = DialogManager.findIntent(3).getParcelableExtra("toDeleteItem");
            if(deletedPlaylist != null) {
                // Item 0 removes the offline copy and the server playlist, then closes. Item 1
                // removes only the offline copy and stays open, swapping to the plain download
                // button because no copy remains.
                if(which == 0) {
                    PlaylistDownloader downloader = new PlaylistDownloader(this, deletedPlaylist);
                    downloader.deleteOfflinePlaylist();
                    new MuzixApi().deletePlaylist(this, this, playlist.getId());
                    finish();
                } else if(which == 1) {
                    PlaylistDownloader downloader = new PlaylistDownloader(this, deletedPlaylist);
                    downloader.deleteOfflinePlaylist();
                    downloadMoreButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the blurred background from the loaded cover off the main thread.
     */
    private class BlurCoverTask extends AsyncTask<Bitmap, Void, ArrayList<Bitmap>> {

        @Override
        protected ArrayList<Bitmap> doInBackground(Bitmap... params) {

            ArrayList<Bitmap> bitmapArray = new ArrayList<>();

            try {
                int radius = 50;
                // The cover is scaled to 150x150 before blurring with radius 50. The blur is given
                // a mutable copy, so sampleB itself is never passed to it.
                Bitmap sampleB = Bitmap.createScaledBitmap(params[0], 150, 150, false);
                Bitmap bitmap = sampleB.copy(sampleB.getConfig(), true);
                bitmapArray.add(BitmapBlur.blur(bitmap, radius, true));
                // Only the blurred image at index 0 is used afterwards.
                bitmapArray.add(sampleB);

                return bitmapArray;

            } catch (Exception exp) {
                // Any failure returns null, which onPostExecute skips, leaving the background
                // unchanged.
                exp.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmapArray) {
            super.onPostExecute(bitmapArray);

            if (bitmapArray != null) {
                blurBackground.setImageBitmap(bitmapArray.get(0));
            }
            System.gc();
        }
    }
}
