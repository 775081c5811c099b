/*
 * Tests of the dashboard. They check that its four rows are filled from the server, each with a
 * trailing "Все" tile, and that the banner slider advances by itself with its dots following. They
 * also check that the tiles, header buttons and bottom menu open the right screens and set
 * AppState.filter to the album region. startDashboard signs a new user in and waits for all four
 * rows before each test reads them.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import uz.ssd.muzix.util.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.ssd.muzix.Browse.*;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private DashBoardActivity dash;
    /**
     * These are set by startDashboard and read by the tests and allTile.
     */
    private RecyclerView talents, playlists, uzAlbums, foreignAlbums;

    private void startDashboard() throws Exception {
        dash = TestUser.register().start();
        talents = dash.findViewById(R.id.talentsList);
        playlists = dash.findViewById(R.id.playlistList);
        uzAlbums = dash.findViewById(R.id.uzAlbumsList);
        foreignAlbums = dash.findViewById(R.id.foreignAlbumsList);
        // count is -1 before an adapter is set, so this waits until every row has both an adapter
        // and items.
        idle(() -> count(talents) > 0 && count(playlists) > 0 && count(uzAlbums) > 0 && count(foreignAlbums) > 0);
    }

    @Test
    public void rowsComeFromTheServerAndEachAllTileOpensItsScreen() throws Exception {
        startDashboard();
        // catalogue: 3 talents, 5 Uzbek and 3 foreign albums, 4 playlists first; each row ends in "Все"
        assertEquals(4, count(talents));
        assertEquals(6, count(uzAlbums));
        assertEquals(4, count(foreignAlbums));
        // Playlists are only bounded, not fixed: 4 plus the tile at least, 11 at most.
        assertTrue(count(playlists) >= 5 && count(playlists) <= 11);

        // banner slider: one page and one dot per banner, moving on every 4 s
        ViewPager slider = dash.findViewById(R.id.pagerViewer);
        RadioGroup dots = dash.findViewById(R.id.pageIndicator);
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // The slider wraps, so from the last page of 3 the next one is 0.
        int next = (slider.getCurrentItem() + 1) % 3;
        // 4100 ms goes just past one 4 s period, so exactly one move is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(next, slider.getCurrentItem());
        assertTrue(((RadioButton) dots.getChildAt(next)).isChecked());

        assertTrue(allTile(talents) instanceof TalentsActivity);
        assertTrue(allTile(playlists) instanceof PlayListsAllActivity);
        Activity uz = allTile(uzAlbums);
        assertTrue(uz instanceof AlbumsTracksActivity);
        // Opening the Uzbek albums tile sets the shared filter to uzb, and the foreign one then
        // changes it to zar.
        assertEquals("uzb", AppState.filter);
        allTile(foreignAlbums);
        assertEquals("zar", AppState.filter);
    }

    private Activity allTile(RecyclerView row) throws Exception {
        // The tile is the row's last item, count − 1, and its moreBtn opens the full screen.
        return open(row(dash, row, count(row) - 1).findViewById(R.id.moreBtn));
    }

    @Test
    public void headerButtonsOpenTheirScreens() throws Exception {
        startDashboard();
        assertTrue(open(dash.findViewById(R.id.moreTalentsBtn)) instanceof TalentsActivity);
        assertTrue(open(dash.findViewById(R.id.morePlayListsBtn)) instanceof PlayListsAllActivity);
        Activity foreign = open(dash.findViewById(R.id.moreForAlbumsBtn));
        // The header button passes the region in the intent as well as in AppState.filter.
        assertEquals("zar", foreign.getIntent().getStringExtra("region"));
        assertEquals("zar", AppState.filter);
        Activity uz = open(dash.findViewById(R.id.moreUZAlbumsBtn));
        assertEquals("uzb", uz.getIntent().getStringExtra("region"));
        assertEquals("uzb", AppState.filter);
    }

    @Test
    public void bottomMenuOpensEachScreen() throws Exception {
        startDashboard();
        // the current screen's button does nothing
        assertFalse(dash.findViewById(R.id.mainBtn).hasOnClickListeners());
        assertTrue(open(dash.findViewById(R.id.playlistsBtn)) instanceof PlayListsAllActivity);
        assertTrue(open(dash.findViewById(R.id.profileBtn)) instanceof ProfileActivity);
        SearchActivity search = open(dash.findViewById(R.id.searchBtn));
        assertFalse(search.findViewById(R.id.searchBtn).hasOnClickListeners());
        assertTrue(open(search.findViewById(R.id.mainBtn)) instanceof DashBoardActivity);

        // the first tap on "Офлайн" only closes the one-time hint shown over it; the next one goes offline
        dash.findViewById(R.id.offlineModeBtn).performClick();
        idle(() -> true);
        // Null shows that the first tap started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(open(dash.findViewById(R.id.offlineModeBtn)) instanceof OfflineActivity);
    }
}
