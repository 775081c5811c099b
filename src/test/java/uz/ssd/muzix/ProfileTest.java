/*
 * Checks the profile screen's four sections (own playlists, received gifts, liked playlists, liked
 * albums) against data posted through the API before the screen opens. Each test registers fresh
 * users, so sections start empty; OfflineSteps opens the profile and reads its RecyclerViews. The
 * screen's own empty-text view shares its id with views inside playlist rows, so emptyText finds
 * it by position instead of by id.
 */
package uz.ssd.muzix;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileShowsMyPlaylistsGiftsAndLikesAndOpensSettings() throws Exception {
        TestUser user = TestUser.register();
        // Creates a playlist of tracks 7 and 8, which must show as the single own-playlist row.
        OfflineSteps.newPlaylist(user, "Моя дорога", 7, 8);
        TestUser friend = TestUser.register();
        // A second user sends the gift, so it appears in the first user's gifts list under its
        // description.
        friend.post("gift/add", new JSONObject().put("from", "Друг").put("to", user.username)
                .put("description", "С праздником").put("tracks", new JSONArray().put(3))
                .put("cover", new JSONObject().put("default", "cover-2.png")));
        user.post("bookmark/playlist/2", null);
        user.post("bookmark/album/5", null);

        ProfileActivity profile = OfflineSteps.openProfile(user.start());
        RecyclerView mine = profile.findViewById(R.id.myPlaylistList), gifts = profile.findViewById(R.id.giftsList),
                likedPlaylists = profile.findViewById(R.id.likePlaylistList),
                likedAlbums = profile.findViewById(R.id.likeAlbumsList);
        // Waits until a gift row and an own-playlist row are bound, so the assertions below don't
        // read half-filled lists.
        AppHost.idleUntil(() -> OfflineSteps.count(likedAlbums) >= 0 && OfflineSteps.row(gifts, 0) != null
                && OfflineSteps.row(mine, 0) != null, 10000);

        // With content in every section, each container must be visible.
        for (int id : new int[]{R.id.myPlaylistContainer, R.id.myGiftsContainer, R.id.likedPlaylistContainer, R.id.likedAlbumsContainer}) {
            assertEquals(View.VISIBLE, profile.findViewById(id).getVisibility());
        }
        // Any content in the sections hides the empty text.
        assertEquals(View.GONE, emptyText(profile).getVisibility());
        assertEquals("Моя дорога", ((TextView) OfflineSteps.row(mine, 0).findViewById(R.id.titleText)).getText().toString());
        assertEquals("Онлайн", ((TextView) OfflineSteps.row(mine, 0).findViewById(R.id.infoText)).getText().toString());
        assertEquals("С праздником", ((TextView) OfflineSteps.row(gifts, 0).findViewById(R.id.titleText)).getText().toString());
        assertEquals(1, OfflineSteps.count(likedPlaylists));
        assertEquals(1, OfflineSteps.count(likedAlbums));

        // The settings entry is a menu item, and follow returns the activity it starts.
        shadowOf(profile).clickMenuItem(R.id.settingsBtn);
        assertTrue(AppHost.follow(5000) instanceof SettingsActivity);
    }

    @Test
    public void takingBackALikeOrDeletingAPlaylistRemovesJustThatRow() throws Exception {
        TestUser user = TestUser.register();
        OfflineSteps.newPlaylist(user, "Первый", 7);
        OfflineSteps.newPlaylist(user, "Второй", 8);
        // Three liked playlists and three liked albums give each liked list three rows to remove
        // from.
        for (String like : new String[]{"playlist/1", "playlist/2", "playlist/3", "album/4", "album/5", "album/6"}) {
            user.post("bookmark/" + like, null);
        }
        ProfileActivity profile = OfflineSteps.openProfile(user.start());
        RecyclerView mine = profile.findViewById(R.id.myPlaylistList), likedPlaylists = profile.findViewById(R.id.likePlaylistList),
                likedAlbums = profile.findViewById(R.id.likeAlbumsList);
        // Rows at index 2 and 1 mean every list is fully bound before anything is tapped.
        AppHost.idleUntil(() -> OfflineSteps.row(likedAlbums, 2) != null && OfflineSteps.row(likedPlaylists, 2) != null
                && OfflineSteps.row(mine, 1) != null, 10000);

        OfflineSteps.tapInRow(profile, "Первый", R.id.deleteBtn);
        // The delete asks for confirmation, and "Да" confirms it.
        OfflineSteps.tapInDialog("Да");
        for (RecyclerView liked : new RecyclerView[]{likedPlaylists, likedAlbums}) {
            OfflineSteps.row(liked, 0).findViewById(R.id.likeBtn).performClick();
            // Idles 50 ms so the removal is drawn before the next tap on the first row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // the next frame
            OfflineSteps.row(liked, 0).findViewById(R.id.likeBtn).performClick();   // the row that moved up
        }
        // The server's like lists have a single entry once they contain no comma, which shows both
        // unlikes per list reached it.
        AppHost.idleUntil(() -> user.likes("playlist").indexOf(',') < 0 && user.likes("album").indexOf(',') < 0, 10000);

        assertEquals(1, OfflineSteps.count(mine));
        assertEquals("Второй", ((TextView) OfflineSteps.row(mine, 0).findViewById(R.id.titleText)).getText().toString());
        assertEquals(1, OfflineSteps.count(likedPlaylists));
        assertEquals(1, OfflineSteps.count(likedAlbums));
        // Ids 1 and 2 were the first rows and were unliked, leaving 3 and 6.
        assertEquals("[3]", user.likes("playlist"));
        assertEquals("[6]", user.likes("album"));
    }

    /** The screen's own infoText (the playlist rows hold views under the same id). */
    private static View emptyText(ProfileActivity profile) {
        // Taken as the last child of the sections' parent, because findViewById(R.id.infoText)
        // could return a row's view first.
        ViewGroup sections = (ViewGroup) profile.findViewById(R.id.myPlaylistContainer).getParent();
        return sections.getChildAt(sections.getChildCount() - 1);
    }

    @Test
    public void emptyProfileShowsOnlyTheEmptyText() throws Exception {
        // A new user has no playlists, gifts or likes, so every section must stay hidden.
        ProfileActivity profile = OfflineSteps.openProfile(TestUser.register().start());
        View info = emptyText(profile);
        // Visibility is set after the data loads, so it is awaited rather than asserted at once.
        AppHost.idleUntil(() -> info.getVisibility() == View.VISIBLE, 10000);
        for (int id : new int[]{R.id.myPlaylistContainer, R.id.myGiftsContainer, R.id.likedPlaylistContainer, R.id.likedAlbumsContainer}) {
            assertEquals(View.GONE, profile.findViewById(id).getVisibility());
        }
    }
}
