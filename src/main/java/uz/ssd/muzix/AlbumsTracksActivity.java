/*
 * Runs a two-tab browser: the first page lists albums and the second lists tracks. Both are
 * filtered by the search box text, by a region passed in the launching intent and by genres picked
 * on GenresActivity. A tab switch, a keyboard search or a genre result each copies the box text
 * into AppState before asking the visible fragment to reload. Network replies come back through
 * onResponse, which routes them by action code to the matching fragment. onCreate must run first,
 * since it resets AppState and creates the fragments that onResume and onResponse use.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Context;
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
import uz.ssd.muzix.fragments.SongsListFragment;
import uz.ssd.muzix.model.Folder;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

/**
 * Two-tab screen (albums, tracks) sharing one search box and one genre filter. The query, region
 * filter and genre ids live in AppState, so both fragments load with the same criteria.
 */
public class AlbumsTracksActivity extends BaseMusicActivity implements TextView.OnEditorActionListener, ViewPager.OnPageChangeListener {

    private EditText searchText;
    private ViewPager viewPager;
    private AlbumsFragment albumsFragment;
    private SongsListFragment tracksFragment;
    private TabLayout tabLayout;
    /**
     * Index of the page last reported by onPageSelected: 0 is albums and 1 is tracks, matching the
     * order the fragments are added to the adapter. Genre results and keyboard searches use it to
     * pick which fragment reloads.
     */
    private int selectedTab = 0;
    private AppCompatButton genresButton;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResponse(Intent intent) {
        super.onResponse(intent);
        // Replies tagged 8 carry album JSON and go straight to the albums fragment, and replies
        // tagged 9 carry tracks under data.tracks. Any other tag is handled only by the base class
        // call above.
        if (intent.getIntExtra("action", -1) == 8) {
            albumsFragment.showAlbums(MuzixUtils.parseAlbums(this, intent.getStringExtra("response_data")));
        } else if (intent.getIntExtra("action", -1) == 9) {
            try {
                JSONObject json_data = new JSONObject(intent.getStringExtra("response_data"));
                // Only the "tracks" entry of the map that buildTracks returns is used. If the
                // reply does not parse or lacks data.tracks, the JSONException is swallowed and
                // the tracks list keeps what it showed.
                Map<String, Object> map = MuzixUtils.buildTracks("empty", -1, json_data.getJSONObject("data").getJSONArray("tracks"), this);
                tracksFragment.showSongs((ArrayList<Song>) map.get("tracks"));
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectedTab = position;
        if (position == 0) {
            // The box text is stored even if search was never pressed, so switching tabs carries
            // an unsubmitted query into the newly shown list.
            AppState.searchQuery = searchText.getText().toString();
            albumsFragment.reloadAlbums();
        } else if (position == 1) {
            AppState.searchQuery = searchText.getText().toString();
            tracksFragment.loadAllSongs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 is the request code onClick uses to open GenresActivity, and other results go to the
        // base class. A cancelled pick keeps the current genre ids.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Folder> selectedFilters = data.getParcelableArrayListExtra("selectedGenres");
                JSONArray genreIds = new JSONArray();
                // Entries with id -1 are skipped and never reach the filter. An empty selection
                // yields an empty list, the same no-genre state onCreate sets up, and it replaces
                // any earlier ids.
                for (int i = 0; i < selectedFilters.size(); i++) {
                    if (selectedFilters.get(i).getId() != -1) {
                        genreIds.put(selectedFilters.get(i).getId());
                    }
                }
                // The query is refreshed together with the genres so the reload reflects both.
                // Only the current tab's fragment reloads; the other one picks up the new AppState
                // when its tab is selected.
                AppState.searchQuery = searchText.getText().toString();
                AppState.genreIds = genreIds;
                switch (selectedTab) {
                    case 0:
                        albumsFragment.reloadAlbums();
                        break;
                    case 1:
                        tracksFragment.loadAllSongs();
                        break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.genresBtn) {
            Intent intent = new Intent(AlbumsTracksActivity.this, GenresActivity.class);
            startActivityForResult(intent, 111);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums_tracks);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setupMainMenu();
        loadingView = findViewById(R.id.animWaiter);
        loadingView.setVisibility(View.GONE);

        // AppState is reset on every creation, so an earlier visit's query, genres or region do
        // not carry over. "all" stays unless the launching intent supplies a region.
        AppState.filter = "all";
        AppState.searchQuery = "";
        AppState.genreIds = new JSONArray();

        if (getIntent().getStringExtra("region") != null)
            AppState.filter = getIntent().getStringExtra("region");

        genresButton = findViewById(R.id.genresBtn);
        genresButton.setOnClickListener(this);
        searchText = findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(this);

        albumsFragment = new AlbumsFragment();
        tracksFragment = new SongsListFragment();

        viewPager = findViewById(R.id.viewPager);
        SimpleFragmentAdapter adapter = new SimpleFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(albumsFragment);
        adapter.addFragment(tracksFragment);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs are built from the adapter's two pages, so index 0 gets the albums icon and index 1
        // the tracks icon.
        tabLayout.getTabAt(0).setIcon(R.drawable.selector_tab_albums);
        tabLayout.getTabAt(1).setIcon(R.drawable.selector_tab_tracks);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the keyboard's search action triggers a reload, and the keyboard is hidden first.
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            AppState.searchQuery = searchText.getText().toString();
            switch (selectedTab) {
                case 0:
                    albumsFragment.reloadAlbums();
                    break;
                case 1:
                    tracksFragment.loadAllSongs();
                    break;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Albums are fetched only while the albums fragment has none, so coming back to this
        // screen does not refetch. The request uses the query and genre ids currently in
        // AppState.
        if (albumsFragment.getAlbums() == null) {
            loadingView.setVisibility(View.VISIBLE);
            new MuzixApi().searchAlbums(AlbumsTracksActivity.this, this, AppState.searchQuery, 0, AppState.genreIds);
        }
    }
}
