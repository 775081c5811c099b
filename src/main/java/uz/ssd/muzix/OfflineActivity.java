/*
 * Shows the saved offline playlists as tabs, one OfflineSongsFragment per playlist, and starts
 * playback from them. The tabs are built once, on the first resume, from OfflineSourceStore in the
 * store's order, so a tab index is also an index into playlists. onPageSelected keeps currentPage
 * in step, and onInteraction uses it to find the playlist of the tapped song. The toolbar button
 * goes back to the dashboard only when a network is available, and the back key is ignored.
 */
package uz.ssd.muzix;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import adapter.TabPagerAdapter;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.data.OfflineTrackStore;
import uz.ssd.muzix.fragments.OfflineSongsFragment;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.util.MuzixUtils;
import uz.ssd.muzix.util.NetworkUtils;

/**
 * displays offline playlists
 */
public class OfflineActivity extends BaseMusicActivity implements ViewPager.OnPageChangeListener {

    /**
     * Filled in onResume and indexed by tab position.
     */
    private ArrayList<Playlist> playlists;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int currentPage = 0;
    private RelativeLayout noOfflineContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline);
        setupToolbar("Моя музыка");
        // offlineButton is inherited. Here it is relabelled "Online" and leads back to online mode
        // through onClick.
        offlineButton = findViewById(R.id.offlineModeBtn);
        offlineButton.setText("Онлайн");
        offlineButton.setOnClickListener(this);
        Drawable onlineIcon = getResources().getDrawable(R.drawable.icon_menu_to_online);
        // setCompoundDrawables draws within the drawable's bounds, so they are set to 36 dp square
        // first; without them the icon would have zero size.
        onlineIcon.setBounds(0, 0, MuzixUtils.dpToPx(OfflineActivity.this, 36), MuzixUtils.dpToPx(OfflineActivity.this, 36));
        offlineButton.setCompoundDrawables(null, onlineIcon, null, null);

        noOfflineContent = findViewById(R.id.noOfflineContent);
        noOfflineContent.setVisibility(View.GONE);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        tabLayout = findViewById(R.id.tabs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is built only once, so returning to the screen keeps the existing tabs and
        // does not pick up playlists saved later.
        if(viewPager.getAdapter() == null) {
            playlists = new OfflineSourceStore(this).getAll();

            if (playlists.size() > 0) {
                noOfflineContent.setVisibility(View.GONE);

                TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

                for(int i = 0; i < playlists.size(); i++) {
                    adapter.addFragment(OfflineSongsFragment.newInstance(playlists.get(i)), playlists.get(i).getName());
                }

                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
            } else {
                // With no saved playlists only the empty-state view shows and no adapter is set,
                // so every later resume checks the store again.
                noOfflineContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onBackPressed() {}

    @Override
    public void onInteraction(String type, String action, Parcelable data)  {
        if(type.equals("song") && action.equals("play")) {
            Playlist source = playlists.get(currentPage);
            // The queue is the playable tracks of the current tab's playlist. The tapped song's id
            // is matched to find the start index, and 0 is used when it is not found. For example,
            // ids 4, 9, 12 with a tap on 9 give index 1.
            ArrayList<Song> songs = new OfflineTrackStore(this).getPlayableTracks(source.getId());
            int startPosition = 0;
            for(int i = 0; i < songs.size(); i++) {
                if(((Song) data).getId() == songs.get(i).getId()) {
                    startPosition = i;
                    break;
                }
            }

            Intent intent = new Intent(this, AudioPlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("music_source", source);
            intent.putExtra("startIndex", startPosition);
            startActivity(intent);
        } else {
            super.onInteraction(type, action, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.offlineModeBtn) {
            // Online mode needs a connection. Without one, a Russian toast says an internet
            // connection is required.
            if (NetworkUtils.isOnline(this)) {
                Intent intent = new Intent(this, DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.to_top, R.anim.to_bottom);
            } else {
                Toast.makeText(this, "Для перехода в режим Онлайн необходимо интернет соединение.", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onClick(view);
        }
    }
}
