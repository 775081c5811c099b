/*
 * Exercises the player's touch controls and the audio service's movement through a playlist, using
 * ShadowMediaPlayer and Playback's advance(...) to move simulated time. Each test first calls
 * playFirstPlaylist, which stores the opened player and the playlist's server tracks in fields.
 * The url, visibility and pickFromList helpers read those fields, so they must run after it.
 * Tracks are compared by URL through playing(...). The pager's current item is checked against the
 * service's index, so the screen and the service are seen to agree.
 */
package uz.ssd.muzix;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import uz.ssd.muzix.model.Playlist;

import static org.junit.Assert.*;
import static uz.ssd.muzix.Playback.*;

/** What a user does on the player screen, and how the service moves through the list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    /**
     * Set by playFirstPlaylist in each test; null until it runs.
     */
    private AudioPlayerActivity player;
    private JSONArray tracks;

    private void playFirstPlaylist() throws Exception {
        player = tapTile(start(true), R.id.playlistList, 0);
        // The tracks come from the server rather than from the service, so the indexes used below
        // follow the server's order.
        tracks = tracks("playlist/" + ((Playlist) service().getSource()).getId());
    }

    private String url(int i) throws Exception {
        // An index past the end throws JSONException, so a test fails here instead of comparing a
        // null URL.
        return tracks.getJSONObject(i).getString("url");
    }

    private int visibility(int id) {
        return player.findViewById(id).getVisibility();
    }

    /** Opens the song list and taps a row. */
    private void pickFromList(int row) throws Exception {
        player.findViewById(R.id.songListBtn).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.songsContainer));
        View shown = row(player.findViewById(R.id.songList), row);
        // The row's name is checked before the tap, so a list in another order fails here rather
        // than at playing(...).
        assertEquals(tracks.getJSONObject(row).getString("name"), text(shown, R.id.songName));
        shown.findViewById(R.id.containerRL).performClick();
        // The 20 advanced gives the service time to prepare the picked track before callers check
        // playing(...).
        advance(20);
    }

    @Test
    public void tappingTheCoverPausesAndResumesAndTheSeekBarSeeks() throws Exception {
        playFirstPlaylist();
        tapCover(player);
        assertFalse(service().isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, mediaPlayer().getState());
        assertEquals(View.VISIBLE, visibility(R.id.controlsContainer));

        SeekBar bar = player.findViewById(R.id.seekBar);
        // The bar has width 0 until layout runs, and the touch x is computed from that width, so
        // the test waits for layout.
        waitFor(() -> bar.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // x lies at 75 percent of the track between the paddings. For example, a width of 200 with
        // 10 padding on each side gives 10 + 0.75 * 180 = 145.
        float x = bar.getPaddingLeft() + 0.75f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        advance(1000);
        // For a 2000 ms track, the 75 percent touch lands on 1500, checked within 20 ms. Playback
        // is paused, so advance(1000) does not move the position. The player is read from the
        // service's mediaPlayer field by reflection.
        assertEquals(1500, ((MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(service(), "mediaPlayer")).getCurrentPosition(), 20);
        // The label shows whole seconds, so 1500 ms reads as 00:01.
        assertEquals("00:01", text(player, R.id.currentTimeText));

        tapCover(player);
        assertTrue(service().isPlaying());
        // Resuming hides the controls again.
        assertEquals(View.GONE, visibility(R.id.controlsContainer));
    }

    @Test
    public void swipesAndTheSongListChangeTheTrack() throws Exception {
        playFirstPlaylist();
        swipe(player, true);
        assertEquals(1, service().getCurrentIndex());
        tapCover(player);                                  // not prepared yet: the tap is ignored
        assertEquals(View.GONE, visibility(R.id.controlsContainer));
        // Only after this advance is track 1 prepared and playing.
        advance(20);
        assertTrue(playing(url(1)));
        swipe(player, false);
        advance(20);
        assertTrue(playing(url(0)));

        // Picking row 3 moves both the service and the pager there and closes the list.
        pickFromList(3);
        assertTrue(playing(url(3)));
        assertEquals(3, ((ViewPager) player.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.GONE, visibility(R.id.songsContainer));
        // The list closes either through its close button or through a tap on its container.
        player.findViewById(R.id.songListBtn).performClick();
        player.findViewById(R.id.closeSongsListBtn).performClick();
        assertEquals(View.GONE, visibility(R.id.songsContainer));
        player.findViewById(R.id.songListBtn).performClick();
        player.findViewById(R.id.songsContainer).performClick();
        assertEquals(View.GONE, visibility(R.id.songsContainer));
        advance(1000);                                     // the page scroll ends, and a frame shows it (Robolectric draws none)
        ((ViewPager) player.findViewById(R.id.viewPager)).computeScroll();
        pickFromList(3);                                   // the track that plays: the page stays, the next swipe plays on
        swipe(player, true);
        advance(20);
        assertTrue(playing(url(4)));
    }

    @Test
    public void theEndOfTheListStopsOrWithRepeatStartsAgain() throws Exception {
        playFirstPlaylist();
        // last is the final index, for example 9 for a ten-track playlist.
        int last = tracks.length() - 1;
        pickFromList(last);
        // The shadow player reports the track's end as if it had played through.
        mediaPlayer().invokeCompletionListener();
        advance(20);
        // Without repeat, the service stops on the last track and keeps it as current instead of
        // wrapping.
        assertFalse(service().isPlaying());
        assertEquals(last, service().getCurrentIndex());

        tapCover(player);
        player.findViewById(R.id.repeatBtn).performClick();
        assertEquals(R.drawable.icon_repeat_media, icon(player, R.id.repeatBtn));
        pickFromList(last);
        mediaPlayer().invokeCompletionListener();
        advance(20);
        // With repeat on, finishing the last track wraps to index 0, and the pager follows.
        assertTrue(playing(url(0)));
        assertEquals(0, ((ViewPager) player.findViewById(R.id.viewPager)).getCurrentItem());
        // A second press turns repeat off, and the icon and the service flag both show it.
        player.findViewById(R.id.repeatBtn).performClick();
        assertEquals(R.drawable.icon_repeat_media_disabled, icon(player, R.id.repeatBtn));
        assertFalse(service().isRepeatEnabled());
    }

    @Test
    public void shuffleJumpsAndAFailingTrackIsSkipped() throws Exception {
        playFirstPlaylist();
        player.findViewById(R.id.shuffleBtn).performClick();
        assertEquals(R.drawable.icon_shuffle_media, icon(player, R.id.shuffleBtn));
        mediaPlayer().invokeCompletionListener();
        advance(20);
        int jumped = service().getCurrentIndex();
        // The jump is checked only for leaving index 0; any other index passes.
        assertNotEquals(0, jumped);
        assertTrue(playing(url(jumped)));
        assertEquals(jumped, ((ViewPager) player.findViewById(R.id.viewPager)).getCurrentItem());
        player.findViewById(R.id.shuffleBtn).performClick();
        assertEquals(R.drawable.icon_shuffle_media_disabled, icon(player, R.id.shuffleBtn));
        assertFalse(service().isShuffleEnabled());

        // The broken media lasts 2000 ms with a 10 ms preparation delay, and an I/O error is
        // scheduled 5 ms into playback.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(2000, 10);
        broken.scheduleErrorAtOffset(5, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // The info is registered only for track 2's URL, so the other tracks keep playing
        // normally.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(2)), broken);
        // Row 1 is picked and then completed, so the service moves on to the broken track 2.
        pickFromList(1);
        mediaPlayer().invokeCompletionListener();
        advance(20);
        // Two separate advances give track 2 time to prepare and raise its error, and give the
        // service time to start the next track.
        advance(20);
        // The failing track is skipped to index 3 instead of stopping playback.
        assertEquals(3, service().getCurrentIndex());
        assertTrue(playing(url(3)));
    }
}
