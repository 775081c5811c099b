/*
 * Browses playlists in three tabs: the user's own, the liked ones, and a search across all
 * playlists. The search text field and genres picked in another screen feed AppState.searchQuery
 * and AppState.genreIds before a tab is refreshed. Tab changes, the search key and a genre result
 * each refresh only the visible tab. Server replies arrive in onResponse and are parsed and handed
 * to the fragment that matches the action. The query and genres are reset on creation, so each
 * visit starts unfiltered.
 */
package uz.ssd.muzix;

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

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;

import adapter.SimpleFragmentAdapter;
import uz.ssd.muzix.fragments.PlaylistListFragment;
import uz.ssd.muzix.model.Folder;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

public class PlayListsAllActivity extends BaseMusicActivity implements TextView.OnEditorActionListener, ViewPager.OnPageChangeListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private EditText searchText;
    /**
     * Index of the visible tab: 0 is my playlists, 1 liked, 2 all. The switches below rely on the
     * fragments being added in that order.
     */
    private int currentTab = 0;
    private PlaylistListFragment myPlaylistsFragment, likedPlaylistsFragment, allPlaylistsFragment;

    @Override
    public void onResponse(Intent intent) {

        int action = intent.getIntExtra("action", -1);
        if (action == 21) {
            // Each action goes to one fragment; search results use showSearchResults rather than
            // showPlaylists. The base handler runs afterwards.
            myPlaylistsFragment.showPlaylists(MuzixUtils.parsePlaylists(PlayListsAllActivity.this, intent.getStringExtra("response_data")));
        } else if (action == 26) {
            likedPlaylistsFragment.showPlaylists(MuzixUtils.parsePlaylists(PlayListsAllActivity.this, intent.getStringExtra("response_data")));
        } else if (action == 7) {
            allPlaylistsFragment.showSearchResults(MuzixUtils.parsePlaylists(PlayListsAllActivity.this, intent.getStringExtra("response_data")));
        }

        super.onResponse(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_lists_all);

        setupMainMenu();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        loadingView = findViewById(R.id.animWaiter);
        loadingView.setVisibility(View.GONE);
        // Reset here so a query or genre filter from an earlier visit does not carry over into
        // this screen.
        AppState.searchQuery = "";
        AppState.genreIds = new JSONArray();

        searchText = findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(this);

        myPlaylistsFragment = new PlaylistListFragment();
        myPlaylistsFragment.setHeaderTitle("Мои плейлисты:");
        likedPlaylistsFragment = new PlaylistListFragment();
        likedPlaylistsFragment.setHeaderTitle("Понравившиеся плейлисты:");
        allPlaylistsFragment = new PlaylistListFragment();
        allPlaylistsFragment.setHeaderTitle("Плейлисты:");

        viewPager = findViewById(R.id.viewPager);
        SimpleFragmentAdapter adapter = new SimpleFragmentAdapter(getSupportFragmentManager());
        // The order of adding fixes the tab positions used by the icons below and by every
        // currentTab switch.
        adapter.addFragment(myPlaylistsFragment);
        adapter.addFragment(likedPlaylistsFragment);
        adapter.addFragment(allPlaylistsFragment);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // getTabAt returns these tabs only after setupWithViewPager has created them from the
        // adapter.
        tabLayout.getTabAt(0).setIcon(R.drawable.selector_tab_my_playlist);
        tabLayout.getTabAt(1).setIcon(R.drawable.selector_tab_like_playlist);
        tabLayout.getTabAt(2).setIcon(R.drawable.selector_tab_playlist);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null list means the all-playlists tab has never been filled. The resume then shows the
        // loader, moves to that tab and runs a search with the query and genre ids in AppState.
        if(allPlaylistsFragment.getPlaylists() == null) {
            loadingView.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(2);
            new MuzixApi().searchPlaylists(PlayListsAllActivity.this, this, AppState.searchQuery, 0, AppState.genreIds);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 111 carries the selected genres, and only their ids go into the JSON
        // filter; genres with ids 3 and 8 give [3,8]. A cancelled result changes nothing.
        if(requestCode == 111) {
            if(resultCode == RESULT_OK) {
                ArrayList<Folder> genres = data.getParcelableArrayListExtra("selectedGenres");
                JSONArray genresArray = new JSONArray();
                for(int i = 0; i < genres.size(); i++) {
                    genresArray.put(genres.get(i).getId());
                }
                // The search text is captured too, so the refreshed tab uses both filters.
                AppState.searchQuery = searchText.getText().toString();
                AppState.genreIds = genresArray;

                switch (currentTab) {
                    case 0: {
                        myPlaylistsFragment.showMyPlaylists();
                        break;
                    }
                    case 1: {
                        likedPlaylistsFragment.showLikedPlaylists();
                        break;
                    }
                    case 2: {
                        allPlaylistsFragment.showSearchPlaylists();
                        break;
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //***** ---------- ViewPager.OnPageChangeListener ---------- *****//
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageScrollStateChanged(int state) {}
    @Override
    public void onPageSelected(int position) {

        // Every page change copies the current text into AppState before refreshing, so a query
        // typed but not submitted still applies to the new tab.
        currentTab = position;
        switch(position) {
            case 0: {
                AppState.searchQuery = searchText.getText().toString();
                myPlaylistsFragment.showMyPlaylists();
                break;
            }
            case 1: {
                AppState.searchQuery = searchText.getText().toString();
                likedPlaylistsFragment.showLikedPlaylists();
                break;
            }
            case 2: {
                AppState.searchQuery = searchText.getText().toString();
                allPlaylistsFragment.showSearchPlaylists();
                break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the search key is handled: the keyboard is hidden, the query is stored and the
        // visible tab is refreshed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            AppState.searchQuery = searchText.getText().toString();
            switch (currentTab) {
                case 0: {
                    myPlaylistsFragment.showMyPlaylists();
                    break;
                }
                case 1: {
                    likedPlaylistsFragment.showLikedPlaylists();
                    break;
                }
                case 2: {
                    allPlaylistsFragment.showSearchPlaylists();
                    break;
                }
            }
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
