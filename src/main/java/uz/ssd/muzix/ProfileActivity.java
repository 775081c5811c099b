/*
 * Builds the user's profile screen from four server-loaded sections: my playlists, gifts, liked
 * playlists and liked albums. It also reacts to playlist download broadcasts and to delete
 * dialogs. onResume requests my playlists. Each onResponse branch fills one list and then requests
 * the next section if that list has no adapter yet, so the four loads run as a chain that starts
 * only once. The pendingRequests counter and the container visibilities together decide whether
 * updateEmptyState shows the empty text. The download handlers do nothing while myPlaylistList has
 * no adapter.
 */
package uz.ssd.muzix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapter.GiftAdapter;
import uz.ssd.muzix.adapter.home.DashAlbumAdapter;
import uz.ssd.muzix.adapter.home.DashPlaylistAdapter;
import uz.ssd.muzix.adapter.home.MyPlaylistAdapter;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Album2;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.player.PlaylistDownloader;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.DialogManager;
import uz.ssd.muzix.util.MuzixUtils;

public class ProfileActivity extends BaseMusicActivity {

    // Profile sections whose data has not arrived yet
    private int pendingRequests = 4;

    /**
     * Each container wraps one section and starts GONE in onCreate. onResponse switches it to
     * VISIBLE only when its parsed list is non-empty, and nothing in this class sets it back to
     * GONE.
     */
    private LinearLayout playlistContainer, giftsContainer, likedPlaylistContainer,
            likedAlbumsContainer;
    /**
     * A null adapter on one of these lists is how onResponse tells that a section has never been
     * loaded.
     */
    private RecyclerView myPlaylistList, giftsList, likedAlbumsList, likedPlaylistList;
    private TextView infoText;


    /**
     * Shows the empty-profile text only after all four section responses have arrived and every
     * section container is still hidden, and hides it otherwise. The counter goes below zero as my
     * playlists reload on later resumes.
     */
    private void updateEmptyState() {
        if (pendingRequests <= 0 && likedPlaylistContainer.getVisibility() == View.GONE &&
                playlistContainer.getVisibility() == View.GONE &&
                giftsContainer.getVisibility() == View.GONE && likedAlbumsContainer.getVisibility() == View.GONE)
            infoText.setVisibility(View.VISIBLE);
        else
            infoText.setVisibility(View.GONE);
    }

    /**
     * Receives the downloader broadcasts for the filter registered in onResume, with the "action"
     * extra selecting the step. A switch on a String throws NullPointerException when that extra
     * is missing. sourceID defaults to -1: START ignores such broadcasts, while END and DONE pass
     * -1 on to the adapter.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getStringExtra("action")) {
                case "START":
                    int sourceId = intent.getIntExtra("sourceID", -1);
                    if (sourceId != -1)
                        updateDownloadProgress(sourceId, intent.getIntExtra("downloadedCount", -1),
                                intent.getIntExtra("totalCount", -1));
                    break;
                case "END":
                    onDownloadEnded(intent.getIntExtra("sourceID", -1));
                    break;
                case "DONE":
                    onDownloadDone(intent.getIntExtra("sourceID", -1));
                    break;
                case "FAILED":
                    onDownloadFailed();
                    break;
            }
        }
    };

    /**
     * Asks MyPlaylistAdapter to refresh the finished playlist, and does nothing before the first
     * playlists response has set an adapter.
     */
    private void onDownloadDone(int sourceId) {
        if (myPlaylistList.getAdapter() != null)
            ((MyPlaylistAdapter) myPlaylistList.getAdapter()).refreshPlaylist(sourceId);
    }

    private void onDownloadFailed() {

    }

    @Override
    public void onResponse(Intent intent) {
        // Sections are loaded one after another: playlists, gifts, liked playlists, liked albums
        if (intent.getIntExtra("action", -1) == 21) {
            // Each branch decrements once per response. After the four chained responses the
            // counter is 0. Every later playlists reload takes it to -1, -2 and so on, which still
            // passes the <= 0 test in updateEmptyState.
            pendingRequests--;

            ArrayList<Playlist> list =
                    MuzixUtils.parsePlaylists(this, intent.getStringExtra("response_data"));
            // A new adapter is built on every playlists response, so this list is rebuilt on each
            // resume.
            myPlaylistList.setAdapter(new MyPlaylistAdapter(this, list));

            if (list.size() > 0) playlistContainer.setVisibility(View.VISIBLE);
            updateEmptyState();
            // The gifts adapter is null only until the first gifts response, so the chain through
            // gifts, liked playlists and liked albums runs once. Later resumes reload only my
            // playlists.
            if (giftsList.getAdapter() == null)
                new MuzixApi().loadGiftsTo(this, this);
        } else if (intent.getIntExtra("action", -1) == 23) {
            pendingRequests--;
            ArrayList<Album2> list =
                    MuzixUtils.parseGifts(this, intent.getStringExtra("response_data"));
            giftsList.setAdapter(new GiftAdapter(list, this));

            if (list.size() > 0) giftsContainer.setVisibility(View.VISIBLE);
            updateEmptyState();
            // Same guard for liked playlists. The request reads the id of AppState.user, so a user
            // must be set by this point.
            if (likedPlaylistList.getAdapter() == null)
                new MuzixApi().loadPlaylistBookmarks(this, this, AppState.user.getId());
        } else if (intent.getIntExtra("action", -1) == 26) {
            pendingRequests--;
            ArrayList<Playlist> list =
                    MuzixUtils.parsePlaylists(this, intent.getStringExtra("response_data"));
            likedPlaylistList.setAdapter(new DashPlaylistAdapter(this, list, false, true));

            if (list.size() > 0) likedPlaylistContainer.setVisibility(View.VISIBLE);
            updateEmptyState();

            // Last link of the chain: the liked albums branch requests nothing further.
            if (likedAlbumsList.getAdapter() == null)
                new MuzixApi().loadAlbumBookmarks(this, this, AppState.user.getId());

        } else if (intent.getIntExtra("action", -1) == 27) {
            pendingRequests--;
            ArrayList<Album> list =
                    MuzixUtils.parseAlbums(this, intent.getStringExtra("response_data"));
            likedAlbumsList.setAdapter(new DashAlbumAdapter(this, list, false, true));

            if (list.size() > 0) likedAlbumsContainer.setVisibility(View.VISIBLE);
            updateEmptyState();
        }

        // The base class receives every response after the profile branches have run, including
        // actions this class does not handle.
        super.onResponse(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar("Профиль");
        setupMainMenu();

        // Every view starts hidden: infoText until updateEmptyState decides, and each container
        // until its list has items.
        infoText = findViewById(R.id.infoText);
        infoText.setVisibility(View.GONE);

        loadingView = findViewById(R.id.animWaiter);
        loadingView.setVisibility(View.GONE);

        playlistContainer = findViewById(R.id.myPlaylistContainer);
        playlistContainer.setVisibility(View.GONE);

        giftsContainer = findViewById(R.id.myGiftsContainer);
        giftsContainer.setVisibility(View.GONE);

        likedPlaylistContainer = findViewById(R.id.likedPlaylistContainer);
        likedPlaylistContainer.setVisibility(View.GONE);

        likedAlbumsContainer = findViewById(R.id.likedAlbumsContainer);
        likedAlbumsContainer.setVisibility(View.GONE);

        // All four lists scroll horizontally and keep a fixed size, so changes in adapter contents
        // do not resize the RecyclerView itself.
        myPlaylistList = findViewById(R.id.myPlaylistList);
        myPlaylistList.setHasFixedSize(true);
        myPlaylistList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

        giftsList = findViewById(R.id.giftsList);
        giftsList.setHasFixedSize(true);
        giftsList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

        likedAlbumsList = findViewById(R.id.likeAlbumsList);
        likedAlbumsList.setHasFixedSize(true);
        likedAlbumsList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

        likedPlaylistList = findViewById(R.id.likePlaylistList);
        likedPlaylistList.setHasFixedSize(true);
        likedPlaylistList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the settings button that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settingsBtn) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        // The item is always passed on to the base class, even after SettingsActivity has been
        // started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume. The response is handled in onResponse as action 21, which also
        // starts the section chain on the first load.
        new MuzixApi().loadUserPlaylists(this, this);
        // Registered here and unregistered in onStop, so download broadcasts update the screen
        // only between those two calls.
        registerReceiver(downloadReceiver, new IntentFilter("uz.ssd.muzix.downloadaudioreceiver"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onDialogItemSelected(int id, int action, int itemId) {
        super.onDialogItemSelected(id, action, itemId);
        // Dialog 3 is the item list shown for playlists stored in OfflineSourceStore. action is
        // the index into the item array built in onInteraction: 0 for the first entry and 1 for
        // the second.
        if (id == 3) {
            // The playlist comes back from the Intent passed to showItems under
            // "toDeleteItem".
            Intent intent = DialogManager.findIntent(3);
            Playlist playlist = intent.getParcelableExtra("toDeleteItem");
            if (playlist != null) {
                // Action 0 deletes the offline copy, removes the row and deletes the playlist on
                // the server.
                if (action == 0) {
                    new PlaylistDownloader(this, playlist).deleteOfflinePlaylist();

                    ((MyPlaylistAdapter) myPlaylistList.getAdapter()).removePlaylist(playlist);
                    new MuzixApi().deletePlaylist(this, this, playlist.getId());
                } else if (action == 1) {
                    new PlaylistDownloader(this, playlist).deleteOfflinePlaylist();

                    myPlaylistList.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDialogPositiveClicked(int dialogId) {
        super.onDialogPositiveClicked(dialogId);
        // Dialog 4 is the yes/no confirmation for playlists with no offline copy, so only the row
        // and the server copy are removed.
        if (dialogId == 4) {
            Intent intent = DialogManager.findIntent(4);
            Playlist playlist = intent.getParcelableExtra("toDeleteItem");
            if (playlist != null) {
                ((MyPlaylistAdapter) myPlaylistList.getAdapter()).removePlaylist(playlist);
                new MuzixApi().deletePlaylist(this, this, playlist.getId());
            }
        }
    }

    /**
     * Forwards progress to MyPlaylistAdapter, whose method takes the total first, then the
     * downloaded count, then the source id. For example, 3 of 10 tracks of source 42 arrive here
     * as (42, 3, 10) and go out as (10, 3, 42), so keep both orders in step when changing either
     * side.
     */
    protected void updateDownloadProgress(int sourceID, int downloadedCount, int totalCount) {
        if (myPlaylistList.getAdapter() != null)
            ((MyPlaylistAdapter) myPlaylistList.getAdapter())
                    .updateDownloadProgress(totalCount, downloadedCount, sourceID);
    }

    @Override
    public void onInteraction(String tag, String action, Parcelable object) {
        // tag names the kind of item and action names the gesture. The casts in each branch rely
        // on object being a Playlist for "playlist" and an Album for "album".
        if (tag.equals("playlist")) {
            if (action.equals("my_details")) {
                Intent intent = new Intent(this, PlaylistDetailsActivity.class);
                intent.putExtra("playlist", object);
                startActivity(intent);
            } else if (action.equals("delete")) {
                OfflineSourceStore offlineSources = new OfflineSourceStore(this);
                // Playlists in OfflineSourceStore get the choice between full and local deletion;
                // others get only a confirmation. The ids 4 and 3 must match the checks in
                // onDialogPositiveClicked and onDialogItemSelected.
                if (!offlineSources.exists(((Playlist) object).getId())) {
                    DialogManager.showOnce(this, 4,
                            "Удалить плейлист", "Вы действительно хотите " +
                                    "удалить данный плейлист?", "Да", "Нет", this, new Intent().putExtra("toDeleteItem", object));
                } else {
                    DialogManager.showItems(this, 3,
                            "Удалить плейлист", new String[]{"Удалить плейлист полностью",
                                    "Удалить плейлист локально"}, this,
                            new Intent().putExtra("toDeleteItem", object));
                }
            } else if (action.equals("download")) {
                // "download" hands the whole Playlist to the downloader, while "download_more"
                // below starts a download from only its id and name.
                new PlaylistDownloader(this, (Playlist) object).downloadPlaylist();
            } else if (action.equals("download_more")) {
                new PlaylistDownloader(this).startDownload(((Playlist) object).getId(),
                        ((Playlist) object).getName());
            } else if (action.equals("like")) {
                ((DashPlaylistAdapter) likedPlaylistList.getAdapter()).removePlaylist((Playlist) object);
            }
        } else if (tag.equals("gift")) {
            if (action.equals("details")) {
                Intent detailsIntent = new Intent(this, GiftDetailsActivity.class);
                detailsIntent.putExtra("selectedGift", object);
                startActivity(detailsIntent);
            }
        } else if (tag.equals("album")) {
            if (action.equals("like")) {
                ((DashAlbumAdapter) likedAlbumsList.getAdapter()).removeAlbum((Album) object);
            }
        }
        // Every interaction reaches the base class after the local handling. This includes "like"
        // events, whose only local effect is dropping the item from the liked playlist or liked
        // album adapter.
        super.onInteraction(tag, action, object);
    }

    /**
     * Tells the adapter that the playlist with this source id changed when its download ends.
     * sourceID is -1 when the broadcast lacked it.
     */
    protected void onDownloadEnded(int sourceID) {
        if (myPlaylistList.getAdapter() != null)
            ((MyPlaylistAdapter) myPlaylistList.getAdapter()).markPlaylistChanged(sourceID);
    }

}
