/*
 * Checks the search screen's four result tabs: the typed query is applied to whichever tab is
 * shown, empty results are announced by a toast per tab, a genre filter chosen on the genres
 * screen narrows and widens the results, later pages load as a list scrolls, and an artist row
 * opens that artist's albums and tracks. openSearch waits until the playlists tab has rows, since
 * that is the tab the screen opens on. The genres screen hands its choice back through
 * returnResult, and AppState.genreIds keeps the chosen genres for later requests. Browse's
 * statically imported steps do the waiting, tab switching and row reading.
 */
package uz.ssd.muzix;

import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uz.ssd.muzix.util.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.ssd.muzix.Browse.*;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Pager positions of the result tabs.
     */
    private static final int ARTISTS = 0, PLAYLISTS = 1, ALBUMS = 2, TRACKS = 3;

    private SearchActivity openSearch(TestUser user) throws Exception {
        SearchActivity search = open(user.start().findViewById(R.id.searchBtn));
        // The playlists tab is the first filled, so it marks the screen as ready.
        idle(() -> count(list(search, PLAYLISTS)) > 0);
        return search;
    }

    @Test
    public void typedQueryIsFoundInEveryTab() throws Exception {
        SearchActivity search = openSearch(TestUser.register());
        search(search, "Lumen");
        // "Lumen" matches no playlists, so the list empties and the playlists toast is shown.
        idle(() -> count(list(search, PLAYLISTS)) == 0);
        assertTrue(ShadowToast.showedToast("Плейлисты не найдены"));
        // switching tabs searches the typed text there
        tab(search, ARTISTS);
        // The same query is sent again when the artists tab is shown, so one row appears without
        // new typing.
        idle(() -> count(list(search, ARTISTS)) == 1);
        assertEquals("Lumen Park", text(row(search, list(search, ARTISTS), 0), R.id.artistText));
        tab(search, ALBUMS);
        idle(() -> count(list(search, ALBUMS)) == 2);
        assertEquals("Night Drive", text(row(search, list(search, ALBUMS), 0), R.id.titleText));
        tab(search, TRACKS);
        idle(() -> count(list(search, TRACKS)) == 6);
        settle(search);
        // The query is changed on the tracks tab, so only that tab's list is searched again at
        // once.
        search(search, "Echoes");
        idle(() -> count(list(search, TRACKS)) == 1);
        assertEquals("Lumen Park", text(row(search, list(search, TRACKS), 0), R.id.songArtist));
        tab(search, ARTISTS);
        idle(() -> count(list(search, ARTISTS)) == 0);
        tab(search, ALBUMS);                               // built again with the two "Lumen" albums: "Echoes" finds none
        // Forces a frame so the rebuilt page holds its previous rows before the answer for
        // "Echoes" replaces them.
        layout(search);
        idle(() -> count(list(search, ALBUMS)) == 0);
    }

    @Test
    public void nothingFoundIsSaidInEachTab() throws Exception {
        SearchActivity search = openSearch(TestUser.register());
        search(search, "ра");                              // every tab first lists what "ра" finds
        for (int tab : new int[]{ARTISTS, TRACKS, ALBUMS}) {
            tab(search, tab);
            idle(() -> count(list(search, tab)) > 0);
        }
        settle(search);
        // A query that matches nothing on any tab.
        search(search, "qqzz");
        idle(() -> count(list(search, ALBUMS)) == 0);
        for (int tab : new int[]{ARTISTS, TRACKS, PLAYLISTS}) {   // each page is built again with the old rows
            tab(search, tab);
            layout(search);                                // a frame before the answer: the old rows are no new page
            idle(() -> count(list(search, tab)) == 0);
        }
        // Each tab must have shown its own "not found" toast at least once during the test.
        for (String message : new String[]{"Артисты не найдены", "Плейлисты не найдены", "Альбомы не найдены", "Композиции не найдены"}) {
            assertTrue(message, ShadowToast.showedToast(message));
        }
    }

    @Test
    public void genreFilterNarrowsTheResultsAndAllGenresLiftsIt() throws Exception {
        SearchActivity search = openSearch(TestUser.register());
        tab(search, ALBUMS);
        // Without a filter the albums tab lists 8 albums.
        idle(() -> count(list(search, ALBUMS)) == 8);
        settle(search);
        GenresActivity genres = open(search.findViewById(R.id.genresBtn));
        ListView rows = genres.findViewById(R.id.genresList);
        layout(genres);
        // "Все жанры" at position 0 is checked when no genre is chosen.
        assertTrue(rows.isItemChecked(0));
        tapGenre(rows, "Хип-хоп");
        // Checking a single genre unchecks "Все жанры".
        assertFalse(rows.isItemChecked(0));
        // The action menu item confirms the choice; returnResult delivers it to the search screen.
        shadowOf(genres).clickMenuItem(R.id.actionMenuBtn);
        returnResult(search, genres);
        // Hip-hop narrows the albums from 8 to 2, in the order asserted below.
        idle(() -> count(list(search, ALBUMS)) == 2);
        assertEquals("Paper Towns", text(row(search, list(search, ALBUMS), 0), R.id.titleText));
        assertEquals("Кўча", text(row(search, list(search, ALBUMS), 1), R.id.titleText));

        // leaving the genres without choosing keeps the filter
        genres = open(search.findViewById(R.id.genresBtn));
        // Going back without confirming sends no new filter, so the 2 albums must stay.
        genres.onBackPressed();
        returnResult(search, genres);
        settle(search);
        assertEquals(2, count(list(search, ALBUMS)));

        // "Все жанры" unchecks the single genres and lifts the filter
        genres = open(search.findViewById(R.id.genresBtn));
        rows = genres.findViewById(R.id.genresList);
        layout(genres);
        tapGenre(rows, "Поп");
        tapGenre(rows, "Все жанры");
        // "Все жанры" clears the genre picked before it, leaving only itself checked.
        assertEquals(1, rows.getCheckedItemCount());
        shadowOf(genres).clickMenuItem(R.id.actionMenuBtn);
        returnResult(search, genres);
        idle(() -> count(list(search, ALBUMS)) == 8);
    }

    @Test
    public void nextPagesLoadOnceAsTheListScrolls() throws Exception {
        TestUser user = TestUser.register();
        String tag = "page" + System.nanoTime();
        // Creates 25 public playlists sharing a unique tag, so searching the tag finds exactly
        // these.
        for (int i = 0; i < 25; i++) {
            user.post("playlist/add", new JSONObject().put("name", tag + " " + i).put("public", 1)
                    .put("cover", new JSONObject().put("default", "cover-1.png")).put("tracks", new JSONArray().put(1)));
        }
        SearchActivity search = openSearch(user);
        layout(search);
        search(search, tag);
        RecyclerView playlists = list(search, PLAYLISTS);
        // The first page holds 20 rows, leaving 5 for the next page.
        idle(() -> count(playlists) == 20 && text(row(search, playlists, 0), R.id.titleText).startsWith(tag));
        // After scrolling the settled count must be 25, not more, so the next page is loaded only
        // once.
        scrollUntil(search, playlists, 25);
        settle(search);
        assertEquals(25, count(playlists));
        assertEquals(tag + " 24", text(row(search, playlists, 24), R.id.titleText));

        // tracks: all 24 are in the four genres; choosing them all starts the list anew
        search.<EditText>findViewById(R.id.searchText).setText("");
        // With the query emptied the tracks tab lists all tracks, 20 per page.
        tab(search, TRACKS);
        RecyclerView tracks = list(search, TRACKS);
        idle(() -> count(tracks) == 20);
        settle(search);
        GenresActivity genres = open(search.findViewById(R.id.genresBtn));
        layout(genres);
        for (String genre : new String[]{"Поп", "Рок", "Эстрада", "Хип-хоп"}) {
            tapGenre(genres.findViewById(R.id.genresList), genre);
        }
        shadowOf(genres).clickMenuItem(R.id.actionMenuBtn);
        returnResult(search, genres);
        // Four ticked genres give four ids in AppState.genreIds.
        assertEquals(4, AppState.genreIds.length());
        // Confirming the genres starts the track list anew, so the new first page is awaited
        // before scrolling.
        idle(() -> answered(search));
        scrollUntil(search, tracks, 24);
        settle(search);
        assertEquals(24, count(tracks));
        // Index 23 is the 24th and last track.
        assertEquals("Тунги шаҳар", text(row(search, tracks, 23), R.id.songName));
    }

    @Test
    public void artistResultOpensTheArtistsAlbumsAndTracks() throws Exception {
        SearchActivity search = openSearch(TestUser.register());
        tab(search, ARTISTS);
        idle(() -> count(list(search, ARTISTS)) == 6);
        search(search, "Дилноза");
        idle(() -> count(list(search, ARTISTS)) == 1);
        // the artist's albums may come before the tabs are first drawn: they show once they are
        ArtistMediaActivity artist = openAnswerFirst(row(search, list(search, ARTISTS), 0).findViewById(R.id.containerRL));
        assertEquals("Дилноза Каримова", artist.getSupportActionBar().getTitle());
        // Tab 0 of the artist screen lists albums and tab 1 tracks.
        idle(() -> count(list(artist, 0)) == 2);
        assertEquals("Бахор", text(row(artist, list(artist, 0), 0), R.id.titleText));
        tab(artist, 1);
        idle(() -> count(list(artist, 1)) == 6);
        assertEquals("Орзу", text(row(artist, list(artist, 1), 5), R.id.songName));
    }
}
