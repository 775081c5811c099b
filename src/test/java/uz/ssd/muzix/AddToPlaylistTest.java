package uz.ssd.muzix;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubhost.AppHost;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.data.OfflineTrackStore;
import uz.ssd.muzix.model.Playlist;

import static org.junit.Assert.assertEquals;
import static uz.ssd.muzix.PlaylistGiftSteps.*;

/** Issue 13: "add" on a playlist, album or track, the chooser of my playlists, the tracks added. */
@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistTest {

    @Test
    public void addsAPlaylistsTracksToOneOfMine() throws Exception {
        TestUser user = TestUser.register();
        int mine = myPlaylist(user, "Моя дорога");
        Activity all = openPlaylists(user);
        tapInRow(all, "Хиты недели", R.id.addBtn);
        choose("Моя дорога");
        AppHost.idleUntil(() -> trackIds(user, mine).equals("[1,4,16,17,22]"), 10000);
    }

    @Test
    public void addsATrackAndAnAlbum() throws Exception {
        TestUser user = TestUser.register();
        int mine = myPlaylist(user, "Сборник");
        user.start().findViewById(R.id.searchBtn).performClick();
        Activity search = AppHost.follow(10000);
        ViewPager tabs = search.findViewById(R.id.viewPager);
        tabs.setCurrentItem(3);
        tapInRow(search, "Севги", R.id.addBtn);
        choose("Сборник");
        AppHost.idleUntil(() -> trackIds(user, mine).equals("[1]"), 10000);
        tabs.setCurrentItem(2);
        tapInRow(search, "Юлдузлар", R.id.addBtn);
        choose("Сборник");
        AppHost.idleUntil(() -> trackIds(user, mine).equals("[1,4,5,6]"), 10000);
    }

    @Test
    public void queuesTheTracksForAPlaylistKeptOfflineOnlyOnWifi() throws Exception {
        TestUser user = TestUser.register();
        int mine = myPlaylist(user, "В дорогу");
        new OfflineSourceStore(RuntimeEnvironment.getApplication())
                .insert(new Playlist(mine, "В дорогу", "", user.username, user.id, 0, new ArrayList<>(), 0));
        OfflineTrackStore tracks = new OfflineTrackStore(RuntimeEnvironment.getApplication());
        network(false);
        Activity all = openPlaylists(user);
        tapInRow(all, "Узбекская эстрада", R.id.addBtn);
        choose("В дорогу");
        AppHost.idleUntil(() -> trackIds(user, mine).equals("[1,2,3,10,11,12]"), 10000);
        assertEquals(0, tracks.getTracks(mine).size());
        network(true);
        tapInRow(all, "Хиты недели", R.id.addBtn);
        choose("В дорогу");
        AppHost.idleUntil(() -> tracks.getTracks(mine).size() == 5, 10000);
        assertEquals(5, new OfflineSourceStore(RuntimeEnvironment.getApplication()).getSource(mine).getSongs().size());
    }

    /** A new empty playlist of the user's, made on the server. */
    static int myPlaylist(TestUser user, String name) throws Exception {
        return user.post("playlist/add", new JSONObject().put("name", name).put("cover", new JSONObject().put("default", "cover-1.png"))
                .put("tracks", new JSONArray())).getJSONObject("data").getInt("id");
    }

    static Activity openPlaylists(TestUser user) throws Exception {
        user.start().findViewById(R.id.playlistsBtn).performClick();
        return AppHost.follow(10000);
    }

    /** Picks one of my playlists in the chooser the app shows. */
    static void choose(String playlist) {
        row(dialog("Выберите плейлист").getWindow().getDecorView(), "Плейлист '" + playlist + "'").performClick();
    }

    /** The ids of the playlist's tracks on the server, as "[1,2]". */
    static String trackIds(TestUser user, int playlist) {
        try {
            return TestUser.ids(user.post("playlist/" + playlist, null).getJSONObject("data").getJSONArray("tracks"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
