/*
 * Checks that likes made on one screen show up on the others. A playlist liked in search appears
 * in the liked tab of the playlists screen until it is unliked there. An album, a track and a
 * talent card liked on their own screens later show as liked in the profile, in a new search and
 * in a new talents list. Each test registers a new user and moves between screens through the
 * Browse helpers. Before tapping a row it polls with idle until the list holds it, because rows
 * exist only once the adapters are filled.
 */
package uz.ssd.muzix;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uz.ssd.muzix.Browse.*;

@RunWith(RobolectricTestRunner.class)
public class LikesTest {

    @Test
    public void likedPlaylistIsListedUntilUnliked() throws Exception {
        DashBoardActivity dash = TestUser.register().start();
        SearchActivity search = open(dash.findViewById(R.id.searchBtn));
        // The query is typed only after the first list has loaded and settled. The wait after it
        // checks both the row count and the first title, so it passes only once this query's
        // result is shown.
        idle(() -> count(list(search, 1)) > 0);
        settle(search);
        search(search, "Хиты недели");
        idle(() -> count(list(search, 1)) >= 1 && text(row(search, list(search, 1), 0), R.id.titleText).equals("Хиты недели"));
        row(search, list(search, 1), 0).findViewById(R.id.likeBtn).performClick();
        // The icon is checked straight after the click, with no wait, so the heart has to switch
        // during the tap itself.
        assertEquals(R.drawable.like_selected_btn, icon(row(search, list(search, 1), 0), R.id.likeBtn));

        PlayListsAllActivity playlists = open(search.findViewById(R.id.playlistsBtn));
        idle(() -> count(list(playlists, 2)) > 0);
        tab(playlists, 1);
        // For a new user, tab 1 of the playlists screen is expected to hold exactly the one
        // playlist liked in search.
        idle(() -> count(list(playlists, 1)) == 1);
        assertEquals("Хиты недели", text(row(playlists, list(playlists, 1), 0), R.id.titleText));

        // unliked from the liked list, it is gone the next time the tab is shown
        row(playlists, list(playlists, 1), 0).findViewById(R.id.likeBtn).performClick();
        settle(playlists);
        // Switching to tab 2 and back shows tab 1 again. That is where the test expects the unlike
        // to take effect, with an empty list and the toast for no playlists.
        tab(playlists, 2);
        tab(playlists, 1);
        idle(() -> count(list(playlists, 1)) == 0);
        assertTrue(ShadowToast.showedToast("Плейлисты не найдены"));
    }

    @Test
    public void likedAlbumTrackAndTalentReachTheServer() throws Exception {
        DashBoardActivity dash = TestUser.register().start();
        AlbumsTracksActivity uz = open(dash.findViewById(R.id.moreUZAlbumsBtn));
        // The exact counts (5 albums, then 15 tracks, then 3 talents) make sure positions 0, 1 and
        // 2 are tapped in fully loaded lists.
        idle(() -> count(list(uz, 0)) == 5);
        row(uz, list(uz, 0), 0).findViewById(R.id.likeBtn).performClick();
        tab(uz, 1);
        idle(() -> count(list(uz, 1)) == 15);
        row(uz, list(uz, 1), 1).findViewById(R.id.likeBtn).performClick();
        assertEquals(R.drawable.like_song_btn_selected, icon(row(uz, list(uz, 1), 1), R.id.likeBtn));
        TalentsActivity talents = open(dash.findViewById(R.id.moreTalentsBtn));
        RecyclerView cards = talents.findViewById(R.id.recyclerList);
        idle(() -> count(cards) == 3);
        row(talents, cards, 2).findViewById(R.id.likeBtn).performClick();
        // It is called before leaving the talents screen, just as the first test calls it after
        // its unlike.
        settle(talents);

        // the liked album is in the profile's liked albums
        ProfileActivity profile = open(talents.findViewById(R.id.profileBtn));
        RecyclerView likedAlbums = profile.findViewById(R.id.likeAlbumsList);
        idle(() -> count(likedAlbums) == 1);
        // the liked track is shown liked when searched again
        SearchActivity search = open(profile.findViewById(R.id.searchBtn));
        tab(search, 3);
        search(search, "Ёмғир");
        idle(() -> count(list(search, 3)) == 1);
        assertEquals(R.drawable.like_song_btn_selected, icon(row(search, list(search, 3), 0), R.id.likeBtn));
        // and the liked talent in a new talents list
        TalentsActivity again = open(dash.findViewById(R.id.moreTalentsBtn));
        RecyclerView newCards = again.findViewById(R.id.recyclerList);
        idle(() -> count(newCards) == 3);
        assertEquals(R.drawable.icon_like_talent_selected, icon(row(again, newCards, 2), R.id.likeBtn));
    }
}
