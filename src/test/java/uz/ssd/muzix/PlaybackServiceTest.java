/*
 * Checks playback seen and steered from outside the player screen: the mini-player, the service
 * notification, headset unplugging, media keys and phone calls. Each test starts with
 * Playback.start(true) and taps the first tile of the dashboard's playlist row. It then fetches
 * that playlist's tracks from the server, so the expected names and URLs can be compared with what
 * the service plays. The service posts its notification with id 100, and notificationView inflates
 * that notification's content views into real views so their buttons can be checked and clicked.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubhost.AppHost;
import uz.ssd.muzix.model.Playlist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uz.ssd.muzix.Playback.*;

/** Playback seen and steered from outside the player: mini-player, notification, headset, media keys, calls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    private static final Context app = RuntimeEnvironment.getApplication();

    private static String label(JSONArray tracks, int i) throws Exception {
        // Builds "artist - name", the format the mini-player's song text is checked against.
        return tracks.getJSONObject(i).getString("artist_name") + " - " + tracks.getJSONObject(i).getString("name");
    }

    @Test
    public void theMiniPlayerShowsTheTrackTogglesPlaybackAndOpensThePlayer() throws Exception {
        DashBoardActivity dash = start(true);
        // The mini-player stays hidden until something plays.
        assertEquals(View.GONE, dash.findViewById(R.id.musicWidget).getVisibility());
        AudioPlayerActivity player = tapTile(dash, R.id.playlistList, 0);
        JSONArray tracks = tracks("playlist/" + ((Playlist) service().getSource()).getId());
        // Hiding finishes the player screen while the music goes on. The next screen opened must
        // show the mini-player instead.
        player.findViewById(R.id.hideBtn).performClick();
        assertTrue(player.isFinishing());
        dash.findViewById(R.id.playlistsBtn).performClick();
        Activity other = AppHost.follow(5000);
        assertEquals(View.VISIBLE, other.findViewById(R.id.musicWidget).getVisibility());
        assertEquals(label(tracks, 0), text(other, R.id.widgetSongName));
        ToggleButton toggle = other.findViewById(R.id.widgetPlayBtn);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(service().isPlaying());
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(service().isPlaying());
        // Simulates the end of the current track. The service must move on to track 1 by itself
        // and update the mini-player's label.
        mediaPlayer().invokeCompletionListener();
        waitFor(() -> service().isPlaying());
        assertEquals(label(tracks, 1), text(other, R.id.widgetSongName));

        toggle.performClick();
        other.findViewById(R.id.musicWidget).performClick();
        AudioPlayerActivity mirror = (AudioPlayerActivity) AppHost.follow(5000);
        // Paused on track 1, the mini-player opens a player whose pager is already on page 1, with
        // the controls shown.
        assertEquals(1, ((ViewPager) mirror.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(tracks.getJSONObject(1).getString("name"), text(page(mirror, 1), R.id.playingSongText));
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.controlsContainer).getVisibility());
        // The total time shows the current track's length in mm:ss form.
        assertEquals("00:01", text(mirror, R.id.totalTimeText));
    }

    private static View notificationView() {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
        assertNotNull(n);
        // The content views are inflated again on each call, so every read reflects the
        // notification as last updated.
        return n.contentView.apply(app, null);
    }

    private static void press(int button) {
        // Each button must be visible before it is clicked. The click then runs whatever the
        // notification attached to that button.
        View view = notificationView().findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        waitFor(() -> true);
    }

    @Test
    public void theNotificationButtonsSteerTheService() throws Exception {
        DashBoardActivity dash = start(true);
        AudioPlayerActivity player = tapTile(dash, R.id.playlistList, 0);
        JSONArray tracks = tracks("playlist/" + ((Playlist) service().getSource()).getId());
        assertEquals(tracks.getJSONObject(0).getString("name"), text(notificationView(), R.id.songName));
        assertEquals(tracks.getJSONObject(0).getString("artist_name"), text(notificationView(), R.id.artistName));
        press(R.id.nextTrackBtn);
        waitFor(() -> playing(url(tracks, 1)));
        assertEquals(1, ((ViewPager) player.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(tracks.getJSONObject(1).getString("name"), text(notificationView(), R.id.songName));
        press(R.id.pauseTrackBtn);
        assertFalse(service().isPlaying());
        press(R.id.playTrackBtn);
        assertTrue(service().isPlaying());
        press(R.id.prevTrackBtn);
        waitFor(() -> playing(url(tracks, 0)));
        // On the first track, the notification hides its previous button.
        assertEquals(View.GONE, notificationView().findViewById(R.id.prevTrackBtn).getVisibility());
        // The song list is opened and a row tapped for each index in turn, jumping to the last
        // track and back to the first.
        for (int row : new int[]{tracks.length() - 1, 0}) {           // from the player's song list: the last track, the first
            player.findViewById(R.id.songListBtn).performClick();
            row(player.findViewById(R.id.songList), row).findViewById(R.id.containerRL).performClick();
            waitFor(() -> playing(url(tracks, row)));
        }
        press(R.id.nextTrackBtn);
        waitFor(() -> playing(url(tracks, 1)));
        // Closing finishes the player and removes notification 100.
        press(R.id.closeBtn);
        assertTrue(player.isFinishing());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100));

        // After a close, playing again must bring back a notification whose buttons control the
        // new playback.
        tapTile(dash, R.id.playlistList, 0);               // played again: the buttons steer this music
        press(R.id.pauseTrackBtn);
        assertFalse(service().isPlaying());
        press(R.id.nextTrackBtn);
        waitFor(() -> playing(url(tracks, 1)));
    }

    @Test
    public void playPressedWhileTheNextTrackBuffersPlaysItOnceReady() throws Exception {
        tapTile(start(true), R.id.playlistList, 0);
        JSONArray tracks = tracks("playlist/" + ((Playlist) service().getSource()).getId());
        // With EMULATE, calls made in the wrong player state act as they would on a device's
        // player.
        mediaPlayer().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);   // as a device's player does
        // Track 1 gets a 2000 ms duration and a 500 ms preparation delay, so play is pressed while
        // that track is still preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(tracks, 1)), new ShadowMediaPlayer.MediaInfo(2000, 500));   // a slow stream
        press(R.id.pauseTrackBtn);
        press(R.id.nextTrackBtn);
        press(R.id.playTrackBtn);
        waitFor(() -> playing(url(tracks, 1)));
        // Once preparation ends, the service must play track 1, not stay paused or fall back to
        // track 0.
        assertEquals(1, service().getCurrentIndex());
    }

    @Test
    public void stoppingWhileTheCoverOfARepeatedListLoadsEndsPlayback() throws Exception {
        DashBoardActivity dash = start(true);
        AudioPlayerActivity player = tapTile(dash, R.id.playlistList, 0);
        JSONArray tracks = tracks("playlist/" + ((Playlist) service().getSource()).getId());
        // Repeat is turned on, then the last track is chosen from the song list.
        player.findViewById(R.id.repeatBtn).performClick();
        player.findViewById(R.id.songListBtn).performClick();
        row(player.findViewById(R.id.songList), tracks.length() - 1).findViewById(R.id.containerRL).performClick();
        waitFor(() -> playing(url(tracks, tracks.length() - 1)));
        // With repeat on, next from the last track wraps to the first. Stop is sent right after,
        // before anything the wrap started has finished.
        for (int code : new int[]{KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_STOP}) {   // next starts the list again and fetches its cover
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        }
        waitFor(() -> true);
        // After the stop, no notification may remain.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100));
        // Playing again must post the notification, even though work started by the earlier wrap
        // may complete meanwhile.
        tapTile(dash, R.id.playlistList, 0);               // meanwhile the cover arrives
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100));
    }

    private static String url(JSONArray tracks, int i) {
        try {
            return tracks.getJSONObject(i).getString("url");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void key(int action, int code) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        // Each key is followed by a short wait so the service has handled it before the next
        // assertion.
        waitFor(() -> true);
    }

    @Test
    public void headsetMediaKeysAndCallsReachThePlayback() throws Exception {
        AudioPlayerActivity player = tapTile(start(true), R.id.playlistList, 0);
        JSONArray tracks = tracks("playlist/" + ((Playlist) service().getSource()).getId());
        // A headset-plug broadcast with state 0 means unplugged, and playback must pause.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor(() -> true);
        assertFalse(service().isPlaying());

        // Headset hook on key-down toggles playback back on.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(service().isPlaying());
        // Key-up of play/pause must not toggle, so playback keeps going.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service().isPlaying());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> playing(url(tracks, 1)));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service().isPlaying());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service().isPlaying());

        // A ringing call pauses playback, and the return to idle must not resume it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor(() -> true);
        assertFalse(service().isPlaying());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor(() -> true);
        assertFalse(service().isPlaying());

        // a closed screen no longer listens to calls
        TelephonyManager calls = player.getSystemService(TelephonyManager.class);
        player.findViewById(R.id.hideBtn).performClick();
        waitFor(player::isDestroyed);
        // After the player is destroyed, the listener last registered is still the player's own,
        // now with LISTEN_NONE, so calls no longer reach it.
        assertSame(player.phoneStateListener, shadowOf(calls).getListener());
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(calls).getEventFlags());
    }
}
