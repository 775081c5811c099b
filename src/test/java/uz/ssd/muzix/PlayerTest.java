/*
 * Opens each kind of playback source the way a user reaches it: dashboard playlist and album
 * tiles, a search result, and a track inside a received gift. Each test checks through assertShows
 * that the pager, the service and the shown page agree on the track list and the start index.
 * Sources are told apart by class: Playlist, Album, Song and Album2. Play reports are read from
 * the MUZIX log tag captured by ShadowLog and then from the server's play counts. The tutorial
 * test alone uses start(false) and expects one extra view under the content root until five taps
 * remove it.
 */
package uz.ssd.muzix;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import stubhost.AppHost;
import uz.ssd.muzix.model.Album;
import uz.ssd.muzix.model.Album2;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.util.MuzixUtils;

import static org.junit.Assert.*;
import static uz.ssd.muzix.Playback.*;

/** Playing each kind of source from where a user finds it; play stats; the player's tutorial. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** The pages and the service follow the source's tracks, starting at startIndex. */
    private static void assertShows(AudioPlayerActivity player, JSONArray tracks, int start) throws Exception {
        ViewPager pager = player.findViewById(R.id.viewPager);
        // The adapter count must equal the server's track count, and both the pager and the
        // service must stand on start.
        assertEquals(tracks.length(), pager.getAdapter().getCount());
        assertEquals(start, pager.getCurrentItem());
        assertEquals(start, service().getCurrentIndex());
        assertTrue(playing(tracks.getJSONObject(start).getString("url")));
        JSONObject t = tracks.getJSONObject(start);
        View page = page(player, start);
        assertEquals(t.getString("name"), text(page, R.id.playingSongText));
        assertEquals(t.getString("artist_name"), text(page, R.id.playingArtistText));
        // The cover image loads asynchronously, so its drawable is polled for up to 10000 rather
        // than asserted once.
        AppHost.idleUntil(() -> ((ImageView) page.findViewById(R.id.photo)).getDrawable() != null, 10000);
    }

    @Test
    public void aPlaylistTileOnTheDashboardPlaysThePlaylist() throws Exception {
        AudioPlayerActivity player = tapTile(start(true), R.id.playlistList, 0);
        JSONArray tracks = tracks("playlist/" + ((Playlist) service().getSource()).getId());
        assertShows(player, tracks, 0);
        // The next page is built ahead and already shows track 1's name.
        assertEquals(tracks.getJSONObject(1).getString("name"), text(page(player, 1), R.id.playingSongText));
        assertEquals(View.GONE, player.findViewById(R.id.controlsContainer).getVisibility());
        // The total reads 00:02. After advance(1000) the label reads 00:01, and the seek bar's
        // progress counts milliseconds, so it is 1000.
        assertEquals("00:02", text(player, R.id.totalTimeText));
        advance(1000);
        assertEquals("00:01", text(player, R.id.currentTimeText));
        assertEquals(1000, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void anAlbumTileIsFetchedAndPlayed() throws Exception {
        // The album tile at position 1 is tapped, and the Album the service then holds gives the
        // server path.
        AudioPlayerActivity player = tapTile(start(true), R.id.uzAlbumsList, 1);
        String album = "album/" + ((Album) service().getSource()).getId();
        assertShows(player, tracks(album), 0);
        player.findViewById(R.id.likeBtn).performClick();
        waitFor(() -> data(album, null).optBoolean("is_liked"));
        player.findViewById(R.id.shareBtn).performClick();
        // The share text must hold the album's path followed by a space, which bounds the id.
        assertTrue(shared().contains("альбом. http://player.example/" + album + " "));
    }

    @Test
    public void aTrackFoundInSearchPlaysAlone() throws Exception {
        start(true).findViewById(R.id.searchBtn).performClick();
        SearchActivity search = (SearchActivity) AppHost.follow(5000);
        ((EditText) search.findViewById(R.id.searchText)).setText("Iron Sky");
        ((TabLayout) search.findViewById(R.id.tabs)).getTabAt(3).select();
        // The query is typed and tab 3 is selected before that tab's fragment view is read from
        // the adapter.
        View tracksTab = ((adapter.SimpleFragmentAdapter) ((ViewPager) search.findViewById(R.id.viewPager)).getAdapter()).getFragment(3).getView();
        AudioPlayerActivity player = waitPlaying((AudioPlayerActivity) tapRow(tracksTab, R.id.list, 0, R.id.playBtn));
        // A track from search becomes a Song source of its own.
        assertEquals(Song.class, service().getSource().getClass());
        JSONObject query = new JSONObject().put("type", "track").put("query", "Iron Sky");
        // The same search is sent to the server to build the expected list that assertShows
        // compares against.
        JSONArray found = data("search", query).getJSONArray("tracks");
        assertShows(player, found, 0);
        int id = found.getJSONObject(0).getInt("id");
        player.findViewById(R.id.likeBtn).performClick();
        waitFor(() -> data("search", query).optJSONArray("tracks").optJSONObject(0).optBoolean("is_liked"));
        player.findViewById(R.id.shareBtn).performClick();
        assertTrue(shared().contains("песню. http://player.example/track/" + id + " "));
    }

    @Test
    public void aReceivedGiftPlaysFromTheTappedTrack() throws Exception {
        DashBoardActivity dash = start(true);
        // A second registered user sends the test user a gift of three track ids through gift/add.
        TestUser friend = TestUser.register();
        friend.post("gift/add", new JSONObject().put("from", "Друг").put("to", user.username).put("description", "Тебе")
                .put("cover", new JSONObject().put("default", "cover-1.png")).put("tracks", new JSONArray().put(5).put(13).put(20)));
        dash.findViewById(R.id.profileBtn).performClick();
        ProfileActivity profile = (ProfileActivity) AppHost.follow(5000);
        GiftDetailsActivity gift = (GiftDetailsActivity) tapRow(profile.getWindow().getDecorView(), R.id.giftsList, 0, R.id.cover);
        // Row 1 of the gift's list is tapped, so playback must start at index 1.
        AudioPlayerActivity player = waitPlaying((AudioPlayerActivity) tapRow(gift.getWindow().getDecorView(), R.id.list, 1, R.id.playBtn));
        assertEquals(Album2.class, service().getSource().getClass());
        // The gift's source is an Album2, whose tracks are read by its key, and start 1 matches
        // the tapped row.
        assertShows(player, tracks("gift/" + ((Album2) service().getSource()).getKey()), 1);
        // For a gift, the source-level like, gift and share buttons are hidden, while the track
        // like stays visible.
        for (int id : new int[]{R.id.likeBtn, R.id.giftBtn, R.id.shareBtn}) assertEquals(View.GONE, player.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.likeSongBtn).getVisibility());
    }

    /** The request log of ServerTask: the track-played requests the app sent. */
    private static List<String> playsSent() {
        // Keeps only messages that name track-played and carry jsonObject; each is parsed as JSON
        // below.
        return ShadowLog.getLogsForTag("MUZIX").stream().map(l -> l.msg).filter(m -> m.contains("track-played") && m.contains("jsonObject"))
                .collect(Collectors.toList());
    }

    @Test
    public void theFirstTrackOfASourceIsReportedWithItsParent() throws Exception {
        AudioPlayerActivity player = tapTile(start(true), R.id.playlistList, 0);
        int playlist = ((Playlist) service().getSource()).getId();
        JSONArray tracks = tracks("playlist/" + playlist);
        // Starting the source sends one report for its first track; the count is polled for up to
        // 5000.
        AppHost.idleUntil(() -> playsSent().size() == 1, 5000);
        JSONObject sent = new JSONObject(playsSent().get(0)).getJSONObject("jsonObject");
        assertEquals(tracks.getJSONObject(0).getInt("id"), sent.getInt("id"));
        assertEquals("playlist", sent.getJSONObject("parent").getString("type"));
        assertEquals(playlist, sent.getJSONObject("parent").getInt("id"));
        // Track 1's play count before it plays, taken from the server list read above.
        int before = tracks.getJSONObject(1).getInt("plays");
        mediaPlayer().invokeCompletionListener();
        advance(20);
        AppHost.idleUntil(() -> playsSent().size() == 2, 5000);
        // Only the first track of a source is sent with a parent; the report for the next track
        // has none.
        assertFalse(new JSONObject(playsSent().get(1)).getJSONObject("jsonObject").has("parent"));
        // The server's count for track 1 must rise by exactly one, for example from 7 to 8.
        waitFor(() -> data("playlist/" + playlist, null).optJSONArray("tracks").optJSONObject(1).optInt("plays") == before + 1);
    }

    @Test
    public void theTutorialWalksTheFiveButtonsOnce() throws Exception {
        DashBoardActivity dash = start(false);
        AudioPlayerActivity player = tapTile(dash, R.id.playlistList, 0);
        android.view.ViewGroup content = player.findViewById(android.R.id.content);
        // The root's child count while the tutorial overlay is up, the overlay being one extra
        // child.
        int withOverlay = content.getChildCount();
        int[] buttons = {R.id.likeSongBtn, R.id.addSongBtn, R.id.giftSongBtn, R.id.shareSongBtn, R.id.songListBtn};
        for (int id : buttons) {
            // The overlay is still present before each of the five taps.
            assertEquals(withOverlay, content.getChildCount());
            player.findViewById(id).performClick();
            // A condition that is always true is used only to give pending work a chance to run
            // between taps.
            AppHost.idleUntil(() -> true, 500);
        }
        // After the fifth tap the overlay is gone, and none of the taps acted: no activity
        // started, no dialog, the track not liked and the list still hidden.
        assertEquals(withOverlay - 1, content.getChildCount());
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertFalse(service().getCurrentTrack().isFavorite());
        assertEquals(View.GONE, player.findViewById(R.id.songsContainer).getVisibility());
        // The finished tutorial is recorded as "1" in the playerShowcase preference.
        assertEquals("1", MuzixUtils.getPref(player, "playerShowcase"));
        player.findViewById(R.id.songListBtn).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.songsContainer).getVisibility());
        // A second player, opened from tile 1, starts with the overlay already absent.
        AudioPlayerActivity again = tapTile(dash, R.id.playlistList, 1);
        assertEquals(withOverlay - 1, ((android.view.ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
    }
}
