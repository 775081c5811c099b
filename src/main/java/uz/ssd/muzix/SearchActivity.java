/*
 * Runs a four-tab search over artists, playlists, albums and tracks, with one shared query and
 * genre filter held in AppState. Three triggers start a search: a page change, the keyboard search
 * key, and a genre pick returned from GenresActivity. Each copies the text field into
 * AppState.searchQuery and then tells the current tab's fragment to reload. The server responses
 * come back to onResponse, which routes them by action code to the matching fragment. Tab indices
 * 0 to 3 must stay in the order the fragments are added in onCreate.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.SimpleFragmentAdapter;
import uz.ssd.muzix.fragments.AlbumsFragment;
import uz.ssd.muzix.fragments.ArtistsFragment;
import uz.ssd.muzix.fragments.PlaylistListFragment;
import uz.ssd.muzix.fragments.SongsListFragment;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Folder;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

public class SearchActivity extends BaseMusicActivity
        implements TextView.OnEditorActionListener, ViewPager.OnPageChangeListener {
    private EditText searchText;
    private AppCompatButton genresButton;
    private TabLayout tabs;
    private ViewPager viewPager;
    private SongsListFragment tracksFragment;
    private PlaylistListFragment playlistsFragment;
    private AlbumsFragment albumsFragment;
    private ArtistsFragment artistsFragment;
    /**
     * Index of the page last selected, starting at 0 for the artists tab. The genre handler and
     * the keyboard handler read it to pick which fragment reloads.
     */
    private int currentTab = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResponse(Intent intent) {
        // The base class sees every response before the tab routing below.
        super.onResponse(intent);
        int action = intent.getIntExtra("action", -1);
        // Action codes 7, 8, 9 and 33 feed the playlists, albums, tracks and artists tabs; any
        // other code changes nothing here.
        if (action == 7) {
            ArrayList<Playlist> list =
                    MuzixUtils.parsePlaylists(this, intent.getStringExtra("response_data"));
            playlistsFragment.showSearchResults(list);
        } else if (action == 8) {
            ArrayList<Album> list =
                    MuzixUtils.parseAlbums(this, intent.getStringExtra("response_data"));
            albumsFragment.showAlbums(list);
        } else if (action == 9) {
            try {
                JSONObject jData =
                        new JSONObject(intent.getStringExtra("response_data")).getJSONObject("data");
                // Tracks sit under data.tracks in the response. The tracks entry of the returned
                // map is passed on as a raw ArrayList, so its element type is not checked here.
                Map<String, Object> map = MuzixUtils.buildTracks("empty", -1,
                        jData.getJSONArray("tracks"), this);
                tracksFragment.showSongs((ArrayList) map.get("tracks"));
            } catch (JSONException je) {
                // On malformed JSON, or a missing data or tracks key, the tracks tab keeps
                // whatever it showed before.
                return;
            }
        } else if (action == 33) {
            artistsFragment.showArtists(MuzixUtils.parseArtists(intent.getStringExtra("response_data")));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 is the request code used in onClick to open GenresActivity; results for any other
        // code go to the base class.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                ArrayList<Folder> folders = data.getParcelableArrayListExtra("selectedGenres");
                JSONArray array = new JSONArray();
                // Folders with id -1 are dropped. A pick with ids 5, -1 and 8 therefore stores [5,
                // 8] as AppState.genreIds.
                for (int i = 0; i < folders.size(); i++) {
                    if (folders.get(i).getId() != -1)
                        array.put(folders.get(i).getId());
                }
                // The text field is read again here, so a query typed but not yet submitted is
                // searched together with the new genres.
                AppState.searchQuery = searchText.getText().toString();
                AppState.genreIds = array;

                switch (currentTab){
                    case 0:
                        artistsFragment.reloadArtists();
                        break;
                    case 1:
                        playlistsFragment.showSearchPlaylists();
                        break;
                    case 2:
                        albumsFragment.reloadAlbums();
                        break;
                    case 3:
                        tracksFragment.loadAllSongs();
                        break;
                }
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        // Selecting a page starts a new search with the current text, so every tab switch reloads
        // that tab instead of reusing earlier results.
        if (position == 0) {
            AppState.searchQuery = searchText.getText().toString();
            artistsFragment.reloadArtists();
        } else if (position == 1) {
            AppState.searchQuery = searchText.getText().toString();
            playlistsFragment.showSearchPlaylists();
        } else if (position == 2) {
            AppState.searchQuery = searchText.getText().toString();
            albumsFragment.reloadAlbums();
        } else if (position == 3) {
            AppState.searchQuery = searchText.getText().toString();
            tracksFragment.loadAllSongs();
        }
    }

    @Override
    public void onClick(View view) {
        // The genre pick comes back through onActivityResult with request code 111.
        if (view.getId() == R.id.genresBtn) {
            startActivityForResult(new Intent(this, GenresActivity.class), 111);
        } else super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupMainMenu();

        loadingView = findViewById(R.id.animWaiter);
        loadingView.setVisibility(View.GONE);

        // Each new search screen starts with filter "all", an empty query and no genres, replacing
        // whatever an earlier visit left in AppState.
        AppState.filter = "all";
        AppState.searchQuery = "";
        AppState.genreIds = new JSONArray();

        // Keeps the soft keyboard closed when the screen opens, even though searchText can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        genresButton = findViewById(R.id.genresBtn);
        genresButton.setOnClickListener(this);
        searchText = findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(this);

        artistsFragment = new ArtistsFragment();
        playlistsFragment = new PlaylistListFragment();
        albumsFragment = new AlbumsFragment();
        tracksFragment = new SongsListFragment();

        viewPager = findViewById(R.id.viewPager);
        SimpleFragmentAdapter adapter = new SimpleFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(artistsFragment);
        adapter.addFragment(playlistsFragment);
        adapter.addFragment(albumsFragment);
        adapter.addFragment(tracksFragment);
        viewPager.setAdapter(adapter);
        // With this listener set, onPageSelected fires on each page change, including changes made
        // by tapping a tab wired through setupWithViewPager.
        viewPager.setOnPageChangeListener(this);

        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Icons are set only after setupWithViewPager, because the tabs are created from the
        // adapter's pages at that point. The indices follow the addFragment order.
        tabs.getTabAt(0).setIcon(R.drawable.selector_tab_artist);
        tabs.getTabAt(1).setIcon(R.drawable.selector_tab_playlist);
        tabs.getTabAt(2).setIcon(R.drawable.selector_tab_albums);
        tabs.getTabAt(3).setIcon(R.drawable.selector_tab_tracks);
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        // Only the keyboard's search action starts a search. It hides the keyboard first, then
        // stores the query and reloads the current tab.
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            AppState.searchQuery = searchText.getText().toString();

            switch (currentTab) {
                case 0:
                    artistsFragment.reloadArtists();
                    break;
                case 1:
                    playlistsFragment.showSearchPlaylists();
                    break;
                case 2:
                    albumsFragment.reloadAlbums();
                    break;
                case 3:
                    tracksFragment.loadAllSongs();
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the playlists fragment holds no list, the screen jumps to that tab, shows the
        // loading view and requests playlists with the current query and genres. Moving from
        // another page also fires onPageSelected(1), which calls showSearchPlaylists.
        if (playlistsFragment.getPlaylists() == null) {
            viewPager.setCurrentItem(1);
            loadingView.setVisibility(View.VISIBLE);
            new MuzixApi().searchPlaylists(this, this,
                    AppState.searchQuery, 0, AppState.genreIds);
        }
    }
}
