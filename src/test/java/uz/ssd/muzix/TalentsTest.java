/*
 * Covers the talents list and a talent page through the Browse helpers. Paging is tested on a
 * second server built from an enlarged copy of the catalogue. Liking is checked both on the icon
 * the app shows and on the server's is_liked flag.
 */
package uz.ssd.muzix;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubhost.AppHost;
import stubserver.MuzixServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uz.ssd.muzix.Browse.*;

@RunWith(RobolectricTestRunner.class)
public class TalentsTest {

    @Test
    public void talentsLoadPageByPageAsTheListScrolls() throws Exception {
        // the catalogue has fewer talents than a page (10): a server of its own with 14
        AppHost.start();
        JSONObject catalog = new JSONObject(Files.readString(Paths.get(MuzixServer.DEFAULT_CATALOG)));
        JSONArray talents = catalog.getJSONArray("talents");
        // Adds eleven talents, ids 4 to 14, each with likes equal to its id, so the last row's
        // count reads 14.
        for (int id = 4; id <= 14; id++) {
            talents.put(new JSONObject().put("id", id).put("artist_id", 1 + id % 6).put("bio", "Талант " + id).put("likes", id));
        }
        File file = File.createTempFile("catalog", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), catalog.toString());
        // Port 0 and the temporary catalogue give this server its own port and data, leaving the
        // shared server untouched; the finally block stops it.
        MuzixServer server = MuzixServer.start(0, file.getPath(), MuzixServer.DEFAULT_SIGN_KEY);
        try {
            TalentsActivity screen = open(startOn(server).findViewById(R.id.moreTalentsBtn));
            RecyclerView list = screen.findViewById(R.id.recyclerList);
            // The first page holds 10, so the last 4 arrive only once scrolling asks for the next
            // page.
            idle(() -> count(list) == 10);
            scrollUntil(screen, list, 14);
            settle(screen);
            assertEquals(14, count(list));
            assertEquals("14", text(row(screen, list, 13), R.id.likeCountText));
        } finally {
            server.stop();
        }
    }

    @Test
    public void talentPageShowsTheTalentAndLikesIt() throws Exception {
        TestUser user = TestUser.register();
        DashBoardActivity dash = user.start();
        RecyclerView tiles = dash.findViewById(R.id.talentsList);
        idle(() -> count(tiles) == 4);
        TalentPageActivity page = open(row(dash, tiles, 0).findViewById(R.id.photo));
        RecyclerView playlists = page.findViewById(R.id.playlistsList), albums = page.findViewById(R.id.albumsList);
        idle(() -> count(playlists) >= 0 && count(albums) >= 0);
        assertEquals("Жасур Тошев", text(page.getWindow().getDecorView(), R.id.artistName));
        assertEquals("Молодой рэпер из Ташкента, пишет о своём районе.", text(page.getWindow().getDecorView(), R.id.aboutText));
        assertTrue(count(playlists) >= 2);   // "Хиты недели" and "Ночной город" hold his tracks
        assertEquals(1, count(albums));

        page.findViewById(R.id.likeBtn).performClick();
        // The icon flips on the tap itself, before the server answers, so the server's flag is
        // then polled.
        assertEquals(R.drawable.icon_like_talent_selected, icon(page.getWindow().getDecorView(), R.id.likeBtn));
        idle(() -> liked(user));
        // the talents list shows it liked
        TalentsActivity list = open(dash.findViewById(R.id.moreTalentsBtn));
        // The list is opened from the dashboard while the talent page is still open; its first
        // card must already show the like.
        RecyclerView cards = list.findViewById(R.id.recyclerList);
        idle(() -> count(cards) == 3);
        assertEquals(R.drawable.icon_like_talent_selected, icon(row(list, cards, 0), R.id.likeBtn));

        // A second tap undoes the like, on the icon at once and on the server after polling.
        page.findViewById(R.id.likeBtn).performClick();
        assertEquals(R.drawable.icon_like_talent, icon(page.getWindow().getDecorView(), R.id.likeBtn));
        idle(() -> !liked(user));
    }

    /**
     * Reads is_liked of the first talent the server lists for this user and turns any failure into
     * an AssertionError, so the check can serve as idle's condition.
     */
    private static boolean liked(TestUser user) {
        try {
            return user.post("talents", new JSONObject()).getJSONObject("data").getJSONArray("talents")
                    .getJSONObject(0).getBoolean("is_liked");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
