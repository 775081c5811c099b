/*
 * Checks the playlists screen's three tabs against data made through the API: one new private
 * playlist of the user's, one bookmarked playlist, and the shared catalogue. The screen must open
 * on the all-playlists tab, where a typed query narrows the list; the liked and own tabs must then
 * each show exactly one row. Browse's statically imported steps open, wait, switch tabs and read
 * rows.
 */
package uz.ssd.muzix;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static uz.ssd.muzix.Browse.*;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTabsTest {

    /**
     * Pager positions of the tabs; ALL being 2 is why getCurrentItem is compared with it.
     */
    private static final int MINE = 0, LIKED = 1, ALL = 2;

    @Test
    public void mineLikedAndAllPlaylists() throws Exception {
        TestUser user = TestUser.register();
        // The nanosecond suffix keeps the name apart from playlists left by earlier runs.
        String mine = "mine" + System.nanoTime();
        user.post("playlist/add", new JSONObject().put("name", mine).put("public", 0)
                .put("cover", new JSONObject().put("default", "cover-2.png")).put("tracks", new JSONArray().put(7)));
        // Playlist 3 is the one the liked tab must show, titled "Рок в дорогу" below.
        user.post("bookmark/playlist/3", new JSONObject());

        PlayListsAllActivity playlists = open(user.start().findViewById(R.id.playlistsBtn));
        // opens on all playlists
        idle(() -> count(list(playlists, ALL)) >= 4);
        // Asserted after rows arrive, so the start position is checked once the pager exists.
        assertEquals(ALL, ((ViewPager) playlists.findViewById(R.id.viewPager)).getCurrentItem());
        settle(playlists);
        search(playlists, "Ночной");
        idle(() -> count(list(playlists, ALL)) >= 1 && text(row(playlists, list(playlists, ALL), 0), R.id.titleText).equals("Ночной город"));

        tab(playlists, LIKED);
        idle(() -> count(list(playlists, LIKED)) == 1);
        assertEquals("Рок в дорогу", text(row(playlists, list(playlists, LIKED), 0), R.id.titleText));
        tab(playlists, MINE);
        idle(() -> count(list(playlists, MINE)) == 1);
        assertEquals(mine, text(row(playlists, list(playlists, MINE), 0), R.id.titleText));
        // The author column must show the registering user's own name.
        assertEquals(user.username, text(row(playlists, list(playlists, MINE), 0), R.id.authorText));
    }
}
