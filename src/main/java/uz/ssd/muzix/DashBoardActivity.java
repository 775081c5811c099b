/*
 * Builds the home screen: a banner slider that advances by itself every 4000 ms, plus four
 * horizontal rows of talents, playlists, uz albums and foreign albums loaded through MuzixApi.
 * onResume requests every row that still has no adapter. Results come back through onResponse,
 * either as an already parsed list or as a raw string that an AsyncTask parses off the main
 * thread. Each show method fills its row and, if a related row is still empty, requests that row
 * again, so loading also chains through talents, playlists, uz albums and foreign albums. The
 * slide position is kept in a static field across pauses.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import uz.ssd.muzix.adapter.home.DashAlbumAdapter;
import uz.ssd.muzix.adapter.home.DashPlaylistAdapter;
import uz.ssd.muzix.adapter.home.DashTalentAdapter;
import uz.ssd.muzix.adapter.home.PhotoPagerAdapter;
import uz.ssd.muzix.data.BannerDao;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Talent;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;
import uz.ssd.muzix.util.TutorialOverlay;

/**
 * Also listens to the pager, so the radio indicators follow both swipes and automatic slides.
 */
public class DashBoardActivity extends BaseMusicActivity implements ViewPager.OnPageChangeListener {

    private Button moreForeignAlbumsButton, moreUzAlbumsButton, moreTalentsButton, morePlaylistsButton;
    private RecyclerView foreignAlbumsList, uzAlbumsList, playlistsList, talentsList;
    private ViewPager pager;
    private RadioGroup pageIndicator;
    /**
     * Holds one disabled radio button per banner, with the array index equal to the pager
     * position; showSliders rebuilds it each time it runs.
     */
    private RadioButton[] indicatorButtons;

    private LinearLayout foreignAlbumsLayout, uzAlbumsLayout, playlistsLayout, talentsLayout;
    /**
     * Static, so the position outlives this instance and carries into a new one; onPause saves the
     * pager's page here and showSliders restores it.
     */
    private static int currentSlide = 0;
    private final Handler handler = new Handler();
    /**
     * Advances one page and reposts itself every 4000 ms, wrapping back to the first page: with
     * three banners the pages go 0, 1, 2, 0. The no-argument Handler uses the looper of the thread
     * that creates the activity, and onPause removes this callback so the slider stops while
     * paused.
     */
    private Runnable sliderRunnable = new Runnable() {
        @Override
        public void run() {
            currentSlide++;
            // With an empty banner list the count is zero, so the index is reset to 0 on every
            // tick.
            if (currentSlide >= pager.getAdapter().getCount()) {
                currentSlide = 0;
            }
            pager.setCurrentItem(currentSlide, true);
            handler.postDelayed(this, 4000);
        }
    };

    /**
     * Builds one indicator and one page for each entry in AppState.banners. Both come from the same
     * list, so onPageSelected can index indicatorButtons by page position.
     */
    private void showSliders() {

        // Clears the indicators from an earlier call, because onResume runs this method each time
        // the activity comes back.
        pageIndicator.removeAllViews();
        indicatorButtons = new RadioButton[AppState.banners.size()];
        int padding = MuzixUtils.dpToPx(this, 2);
        for (int i = 0; i < AppState.banners.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            // The id equals the loop index, which gives each button a distinct id within the
            // group.
            radioButton.setId(i);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radioButton.setButtonDrawable(R.drawable.pager_selector);
            radioButton.setPadding(padding, padding, padding, padding);
            pageIndicator.addView(radioButton, i, layoutParams);
            // Only the first button starts checked; onPageSelected moves the check as pages
            // change, and the group keeps a single check at a time.
            if (i == 0)
                radioButton.setChecked(true);
            // Disabled so a tap cannot check an indicator that does not match the shown page.
            radioButton.setEnabled(false);
            indicatorButtons[i] = radioButton;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        ArrayList<View> photoViews = new ArrayList<>();
        for (int i = 0; i < AppState.banners.size(); i++) {
            // Inflated without a parent, because the finished views are handed to
            // PhotoPagerAdapter.
            View pagerView = inflater.inflate(R.layout.item_slider, null);
            ImageView sliderImage = pagerView.findViewById(R.id.sliderImage);
            ImageLoader.getInstance().displayImage(AppState.banners.get(i).getUrl(), sliderImage, AppState.displayOptions);
            photoViews.add(pagerView);
        }
        PhotoPagerAdapter photoAdapter = new PhotoPagerAdapter(this, photoViews);
        pager.setAdapter(photoAdapter);
        // Restores the saved slide; ViewPager clamps an index that is past the end of the new
        // adapter to the last page.
        pager.setCurrentItem(currentSlide, true);
        // Starts the timer, so the first automatic advance comes 4000 ms after the slider is
        // built.
        handler.postDelayed(sliderRunnable, 4000);
    }

    /**
     * Fills the talents row, then requests playlists if that row still has no adapter. When it is
     * called from onResponse or TalentsTask, the list holds at least the appended Talent(-1)
     * entry, so on those paths it is never empty.
     */
    private void showTalents(ArrayList<Talent> talents) {
        if (!talents.isEmpty()) {
            talentsList.setAdapter(new DashTalentAdapter(this, talents, true));
            talentsList.setVisibility(View.VISIBLE);
            // The wrapping layout is made visible only when SDK_INT is above M (API 23); on API 23
            // and below, only the RecyclerView itself is switched to visible.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                talentsLayout.setVisibility(View.VISIBLE);
        }
        if (playlistsList.getAdapter() == null)
            new MuzixApi().loadDefaultPlaylists(this, this);
    }

    /**
     * Fills the foreign albums row, which is the last link of the chain, then calls showOnce on
     * the offline tutorial overlay when an offline button exists.
     */
    private void showForeignAlbums(ArrayList<Album> albums) {
        if (!albums.isEmpty()) {
            DashAlbumAdapter dashAlbumAdapter = new DashAlbumAdapter(this, albums, true, false);
            foreignAlbumsList.setAdapter(dashAlbumAdapter);
            foreignAlbumsList.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                foreignAlbumsLayout.setVisibility(View.VISIBLE);
        }
        if (offlineButton != null)
            offlineShowcase.showOnce(Gravity.TOP, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Fills the playlists row and, if the uz albums row has no adapter yet, requests it next.
     */
    private void showPlaylists(ArrayList<Playlist> playlists) {
        if (!playlists.isEmpty()) {
            DashPlaylistAdapter dashPlaylistAdapter = new DashPlaylistAdapter(this, playlists, true, false);
            playlistsList.setAdapter(dashPlaylistAdapter);
            playlistsList.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                playlistsLayout.setVisibility(View.VISIBLE);
        }
        if (uzAlbumsList.getAdapter() == null)
            new MuzixApi().loadDefaultAlbumsUzb(this, this);
    }

    /**
     * Fills the uz albums row and, if the foreign albums row has no adapter yet, requests it next.
     */
    private void showUzAlbums(ArrayList<Album> uzAlbums) {
        if (!uzAlbums.isEmpty()) {
            DashAlbumAdapter dashAlbumAdapter = new DashAlbumAdapter(this, uzAlbums, true, false);
            uzAlbumsList.setAdapter(dashAlbumAdapter);
            uzAlbumsList.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                uzAlbumsLayout.setVisibility(View.VISIBLE);
        }
        if (foreignAlbumsList.getAdapter() == null)
            new MuzixApi().loadDefaultAlbums(this, this);
    }

    @Override
    public void onResponse(Intent intent) {
        super.onResponse(intent);
        int action = intent.getIntExtra("action", -1);
        if (action == 11) {
            if (intent.hasExtra("data")) {
                ArrayList<Album> foreignAlbums = intent.getParcelableArrayListExtra("data");
                // Appends the same Album(-1) entry that ForeignAlbumsTask appends, so both paths
                // give the adapter a list of the same shape.
                foreignAlbums.add(new Album(-1));
                showForeignAlbums(foreignAlbums);
            } else
                new ForeignAlbumsTask().execute(intent.getStringExtra("response_data"));
        } else if (action == 10) {
            if (intent.hasExtra("data")) {
                ArrayList<Playlist> playlists = intent.getParcelableArrayListExtra("data");
                playlists.add(new Playlist(-1));
                showPlaylists(playlists);
            } else
                new PlaylistsTask().execute(intent.getStringExtra("response_data"));
        } else if (action == 36) {
            if (intent.hasExtra("data")) {
                ArrayList<Album> albums = intent.getParcelableArrayListExtra("data");
                // Uz albums append an Album built with -2 where foreign albums use -1, which
                // matches UzAlbumsTask.
                albums.add(new Album(-2));
                showUzAlbums(albums);
            } else
                new UzAlbumsTask().execute(intent.getStringExtra("response_data"));
        } else if (action == 31) {
            if (intent.hasExtra("data")) {
                ArrayList<Talent> talents = intent.getParcelableArrayListExtra("data");
                talents.add(new Talent(-1));
                showTalents(talents);
            } else
                new TalentsTask().execute(intent.getStringExtra("response_data"));
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Indexing by page position works because showSliders builds the indicators and the pages
        // from the same banner list.
        indicatorButtons[position].setChecked(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; ids other than the four "more" buttons return
        // without starting anything here.
        super.onClick(view);
        Intent intent;
        if (view.getId() == R.id.moreTalentsBtn)
            intent = new Intent(this, TalentsActivity.class);
        else if (view.getId() == R.id.morePlayListsBtn)
            intent = new Intent(this, PlayListsAllActivity.class);
        else if (view.getId() == R.id.moreForAlbumsBtn) {
            intent = new Intent(this, AlbumsTracksActivity.class);
            // The two album buttons open the same screen and differ only in the "region" extra.
            intent.putExtra("region", "zar");
        } else if (view.getId() == R.id.moreUZAlbumsBtn) {
            intent = new Intent(this, AlbumsTracksActivity.class);
            intent.putExtra("region", "uzb");
        } else
            return;
        // With FLAG_ACTIVITY_CLEAR_TOP, if an instance of the target is already in the task, the
        // activities above it are closed rather than a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        // setupMainMenu and initAds come from the base class and run before the overlay is built
        // around offlineButton.
        setupMainMenu();
        initAds();

        // offlineShowcase and offlineButton are inherited fields. The overlay is set up here under
        // the "offlineShowcase" key, and showOnce is called later from showForeignAlbums or
        // onResume.
        offlineShowcase = new TutorialOverlay();
        offlineShowcase.start(this, new View[]{
                offlineButton}, new String[]{""}, new String[]{
                "Включи офлайн"}, "offlineShowcase");

        pageIndicator = findViewById(R.id.pageIndicator);
        pager = findViewById(R.id.pagerViewer);
        // Registering this activity is what lets onPageSelected update the indicators.
        pager.addOnPageChangeListener(this);

        talentsList = findViewById(R.id.talentsList);
        talentsLayout = findViewById(R.id.talentsLayout);
        talentsList.setHasFixedSize(true);
        // Each row gets its own horizontal LinearLayoutManager, because one layout manager cannot
        // be attached to more than one RecyclerView.
        LinearLayoutManager tLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        talentsList.setLayoutManager(tLayoutManager);
        moreTalentsButton = findViewById(R.id.moreTalentsBtn);
        moreTalentsButton.setOnClickListener(this);

        playlistsList = findViewById(R.id.playlistList);
        playlistsLayout = findViewById(R.id.playlistLayout);
        playlistsList.setHasFixedSize(true);
        LinearLayoutManager lLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        playlistsList.setLayoutManager(lLayoutManager);
        morePlaylistsButton = findViewById(R.id.morePlayListsBtn);
        morePlaylistsButton.setOnClickListener(this);

        foreignAlbumsList = findViewById(R.id.foreignAlbumsList);
        foreignAlbumsLayout = findViewById(R.id.foreignAlbumsLayout);
        foreignAlbumsList.setHasFixedSize(true);
        LinearLayoutManager fLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        foreignAlbumsList.setLayoutManager(fLayoutManager);
        moreForeignAlbumsButton = findViewById(R.id.moreForAlbumsBtn);
        moreForeignAlbumsButton.setOnClickListener(this);

        uzAlbumsList = findViewById(R.id.uzAlbumsList);
        uzAlbumsLayout = findViewById(R.id.uzAlbumsLayout);
        uzAlbumsList.setHasFixedSize(true);
        LinearLayoutManager uLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        uzAlbumsList.setLayoutManager(uLayoutManager);
        moreUzAlbumsButton = findViewById(R.id.moreUZAlbumsBtn);
        moreUzAlbumsButton.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the visible page into the static field so the next showSliders resumes from it,
        // then cancels the pending tick.
        currentSlide = pager.getCurrentItem();
        handler.removeCallbacks(sliderRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Banners are reloaded from BannerDao on every resume; when the result is null, the slider
        // is not rebuilt and no tick is posted.
        AppState.banners = new BannerDao(this).loadBanners();
        if (AppState.banners != null)
            showSliders();
        // Every row without an adapter is requested here, and the answers arrive later through
        // onResponse.
        if (talentsList.getAdapter() == null)
            new MuzixApi().loadTalents(this, this, 0);
        if (playlistsList.getAdapter() == null)
            new MuzixApi().loadDefaultPlaylists(this, this);
        if (uzAlbumsList.getAdapter() == null)
            new MuzixApi().loadDefaultAlbumsUzb(this, this);
        // If foreign albums are already loaded, no request for them is sent, so showForeignAlbums
        // will not run this time; the overlay is therefore triggered directly in the else branch.
        if (foreignAlbumsList.getAdapter() == null)
            new MuzixApi().loadDefaultAlbums(this, this);
        else if (offlineButton != null)
            offlineShowcase.showOnce(Gravity.TOP, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Parses the raw response and appends the Talent(-1) entry on a background thread;
     * onPostExecute then runs on the main thread, where views may be changed.
     */
    private class TalentsTask extends AsyncTask<String, Void, ArrayList<Talent>> {

        @Override
        protected ArrayList<Talent> doInBackground(String... strings) {
            ArrayList<Talent> talents = MuzixUtils.parseTalents(strings[0]);
            talents.add(new Talent(-1));
            return talents;
        }

        @Override
        protected void onPostExecute(ArrayList<Talent> talents) {
            super.onPostExecute(talents);
            showTalents(talents);
        }
    }

    /**
     * Same pattern as TalentsTask, but for playlists, with a Playlist(-1) entry appended before
     * showPlaylists.
     */
    private class PlaylistsTask extends AsyncTask<String, Void, ArrayList<Playlist>> {

        @Override
        protected ArrayList<Playlist> doInBackground(String... strings) {
            ArrayList<Playlist> playlists = MuzixUtils.parsePlaylists(DashBoardActivity.this, strings[0]);
            playlists.add(new Playlist(-1));
            return playlists;
        }

        @Override
        protected void onPostExecute(ArrayList<Playlist> playlists) {
            super.onPostExecute(playlists);
            showPlaylists(playlists);
        }
    }

    /**
     * Parses albums and appends Album(-1) before handing them to showForeignAlbums.
     */
    private class ForeignAlbumsTask extends AsyncTask<String, Void, ArrayList<Album>> {

        @Override
        protected ArrayList<Album> doInBackground(String... strings) {
            ArrayList<Album> albums = MuzixUtils.parseAlbums(DashBoardActivity.this, strings[0]);
            albums.add(new Album(-1));
            return albums;
        }

        @Override
        protected void onPostExecute(ArrayList<Album> albums) {
            super.onPostExecute(albums);
            showForeignAlbums(albums);
        }
    }

    /**
     * Uses the same album parser as ForeignAlbumsTask but appends Album(-2), and its result goes
     * to showUzAlbums.
     */
    private class UzAlbumsTask extends AsyncTask<String, Void, ArrayList<Album>> {

        @Override
        protected ArrayList<Album> doInBackground(String... strings) {
            ArrayList<Album> albums = MuzixUtils.parseAlbums(DashBoardActivity.this, strings[0]);
            albums.add(new Album(-2));
            return albums;
        }

        @Override
        protected void onPostExecute(ArrayList<Album> albums) {
            super.onPostExecute(albums);
            showUzAlbums(albums);
        }
    }

}
