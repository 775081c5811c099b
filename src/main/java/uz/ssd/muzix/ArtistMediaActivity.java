package uz.ssd.muzix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.SimpleFragmentAdapter;
import uz.ssd.muzix.fragments.AlbumsFragment;
import uz.ssd.muzix.fragments.SongsListFragment;
import uz.ssd.muzix.model.Genre;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.MuzixUtils;

/**
 * Albums and tracks of one artist, passed as a Genre parcelable under the "artist" extra. Both
 * fragments run in "byArtist" mode and load by that artist's id.
 */
public class ArtistMediaActivity extends BaseMusicActivity implements ViewPager.OnPageChangeListener {

    private Genre artist;
    private ViewPager viewPager;
    private AlbumsFragment albumsFragment;
    private SongsListFragment tracksFragment;
    private TabLayout tabLayout;
    private int selectedTab = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Always forwards to the base class first. Code 34 carries albums and code 35 carries tracks
     * under data.tracks; a malformed tracks payload is ignored.
     */
    @Override
    public void startService2(Intent intent) {
        super.startService2(intent);
        switch (intent.getIntExtra("action", -1)) {
            case 34:
                albumsFragment.showAlbums(MuzixUtils.parseAlbums(this, intent.getStringExtra("response_data")));
                break;
            case 35:
                try {
                    JSONObject json_data = new JSONObject(intent.getStringExtra("response_data"));
                    Map<String, Object> map = MuzixUtils.buildTracks("empty", -1, json_data.getJSONObject("data").getJSONArray("tracks"), this);
                    tracksFragment.showSongs((ArrayList<Song>) map.get("tracks"));
                } catch (JSONException ignored) {
                }
                break;
        }
    }

    /**
     * Every tab switch reloads that tab for the artist, even when it already holds data.
     */
    @Override
    public void onPageSelected(int position) {
        selectedTab = position;
        if (position == 0) {
            albumsFragment.loadByArtist(artist.getId());
        } else if (position == 1) {
            tracksFragment.loadByArtist(artist.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_media);

        // The "artist" extra must be present, because its name and id are read right away.
        artist = getIntent().getParcelableExtra("artist");
        setupToolbar(artist.getName());
        setupMainMenu();
        loadingView = findViewById(R.id.animWaiter);
        loadingView.setVisibility(View.GONE);

        albumsFragment = new AlbumsFragment();
        albumsFragment.setMode("byArtist");
        tracksFragment = new SongsListFragment();
        tracksFragment.setMode("byArtist");

        viewPager = findViewById(R.id.viewPager);
        SimpleFragmentAdapter adapter = new SimpleFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(albumsFragment);
        adapter.addFragment(tracksFragment);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.selector_tab_albums);
        tabLayout.getTabAt(1).setIcon(R.drawable.selector_tab_tracks);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initial fetch runs only while no albums are loaded, so resuming does not refetch.
        if (albumsFragment.getAlbums() == null) {
            loadingView.setVisibility(View.VISIBLE);
            MuzixApi api = new MuzixApi();
            api.loadArtistAlbums(ArtistMediaActivity.this, this, artist.getId(), 0);
        }
    }
}
