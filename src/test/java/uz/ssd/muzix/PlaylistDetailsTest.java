/*
 * Checks the details screen of a user's own playlist: what it shows, playback from a row,
 * downloading, and the two kinds of delete. openDetails opens the profile through OfflineSteps,
 * taps the first own playlist and waits until the list holds the expected number of rows.
 * Downloads are checked through OfflineSourceStore and the app's external files folder. The server
 * side is checked with onServer, which reads the playlist and looks at error_code.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubhost.AppHost;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.util.MuzixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDetailsTest {

    /** Opens the user's first playlist from the profile and waits for its tracks. */
    static PlaylistDetailsActivity openDetails(TestUser user, int tracks) throws Exception {
        ProfileActivity profile = OfflineSteps.openProfile(user.start());
        RecyclerView mine = profile.findViewById(R.id.myPlaylistList);
        // The profile list fills asynchronously, so row 0 is polled before its cover is tapped.
        AppHost.idleUntil(() -> OfflineSteps.row(mine, 0) != null, 10000);
        OfflineSteps.row(mine, 0).findViewById(R.id.coverImage).performClick();
        PlaylistDetailsActivity details = (PlaylistDetailsActivity) AppHost.follow(5000);
        RecyclerView list = details.findViewById(R.id.list);
        // Both the row count and a built row 1 are awaited, since the callers read row 1 straight
        // after.
        AppHost.idleUntil(() -> OfflineSteps.count(list) == tracks && OfflineSteps.row(list, 1) != null, 10000);
        return details;
    }

    @Test
    public void showsThePlaylistAndPlaysFromARow() throws Exception {
        TestUser user = TestUser.register();
        // Track ids 13, 14 and 15 become rows 0, 1 and 2 of the new playlist.
        OfflineSteps.newPlaylist(user, "Вечер", 13, 14, 15);
        PlaylistDetailsActivity details = openDetails(user, 3);
        ImageView cover = details.findViewById(R.id.cover), blur = details.findViewById(R.id.blurBG);
        // The cover and the blurred background load separately, and both are polled.
        AppHost.idleUntil(() -> cover.getDrawable() != null && blur.getDrawable() != null, 10000);
        assertEquals("Вечер", ((TextView) details.findViewById(R.id.playlistName)).getText().toString());
        assertEquals(user.username, ((TextView) details.findViewById(R.id.authorName)).getText().toString());
        RecyclerView list = details.findViewById(R.id.list);
        assertEquals("Iron Sky", ((TextView) OfflineSteps.row(list, 1).findViewById(R.id.songName)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.downloadBtn).getVisibility());

        OfflineSteps.readyToDownload();
        OfflineSteps.row(list, 1).performClick();
        Activity player = AppHost.follow(5000);
        assertTrue(player instanceof AudioPlayerActivity);
        AppHost.idleUntil(() -> BaseMusicActivity.audioService.isPlaying(), 10000);
        // Row 1 was tapped, so the service plays the second id, 14.
        assertEquals(14, BaseMusicActivity.audioService.getCurrentTrack().getId());
        // the tracks were fetched for the player: a swipe back plays the one before
        Playback.swipe(player, false);
        // Track 13 is the row before, which the swipe back must reach.
        AppHost.idleUntil(() -> BaseMusicActivity.audioService.getCurrentTrack().getId() == 13, 10000);
    }

    @Test
    public void aPlaylistThatComesWithItsTracksCanBeDownloaded() throws Exception {
        TestUser user = TestUser.register();
        int id = OfflineSteps.newPlaylist(user, "С треками", 1, 2);
        // The user's playlists are fetched, and the first is given the playlist's tracks array, as
        // if the list response had carried them.
        JSONObject mine = user.post("user/" + user.id + "/playlists", null);
        mine.getJSONObject("data").getJSONArray("playlists").getJSONObject(0)
                .put("tracks", user.post("playlist/" + id, null).getJSONObject("data").getJSONArray("tracks"));
        DashBoardActivity dash = user.start();
        // The edited response is parsed into a Playlist that already holds its tracks, and that
        // object goes into the intent as the playlist extra.
        Playlist carried = MuzixUtils.parsePlaylists(dash, mine.toString()).get(0);
        PlaylistDetailsActivity details = AppHost.launch(new Intent(dash, PlaylistDetailsActivity.class).putExtra("playlist", carried));
        // The download button must become visible for such a playlist too.
        AppHost.idleUntil(() -> details.findViewById(R.id.downloadBtn).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void deleteAsksFirstThenDeletesOnTheServer() throws Exception {
        TestUser user = TestUser.register();
        int id = OfflineSteps.newPlaylist(user, "Лишний", 1, 2);
        PlaylistDetailsActivity details = openDetails(user, 2);

        details.findViewById(R.id.deleteBtn).performClick();
        // Delete first asks for confirmation; answering Нет keeps the screen open and the playlist
        // on the server.
        OfflineSteps.dialog("Вы действительно хотите удалить данный плейлист?");
        OfflineSteps.tapInDialog("Нет");
        assertFalse(details.isFinishing());
        assertTrue(onServer(user, id));
        details.findViewById(R.id.deleteBtn).performClick();
        OfflineSteps.tapInDialog("Да");
        // Answering Да finishes the screen at once, while the server delete is only polled.
        assertTrue(details.isFinishing());
        AppHost.idleUntil(() -> !onServer(user, id), 10000);
    }

    @Test
    public void offlinePlaylistIsDeletedLocallyOrFully() throws Exception {
        TestUser user = TestUser.register();
        int id = OfflineSteps.newPlaylist(user, "С собой", 1, 2);
        PlaylistDetailsActivity details = openDetails(user, 2);
        OfflineSourceStore store = new OfflineSourceStore(details);
        OfflineSteps.readyToDownload();
        details.findViewById(R.id.downloadBtn).performClick();
        // The download counts as done when the store has the playlist, marks it complete and no
        // download is running.
        AppHost.idleUntil(() -> store.exists(id) && store.isComplete(id) && !OfflineSteps.downloading(), 10000);
        File folder = new File(details.getExternalFilesDir(null), "playlists/" + id);
        // The files sit under playlists/<id> in the external files folder; two tracks leave two
        // entries.
        assertEquals(2, folder.list().length);

        details.findViewById(R.id.deleteBtn).performClick();
        OfflineSteps.tapInDialog("Удалить плейлист локально");
        // The local delete removes the store entry and the folder, offers the download again, and
        // leaves the screen and the server copy in place.
        assertFalse(store.exists(id) || folder.exists());
        assertEquals(View.VISIBLE, details.findViewById(R.id.downloadBtn).getVisibility());
        assertFalse(details.isFinishing());
        assertTrue(onServer(user, id));

        details.findViewById(R.id.downloadBtn).performClick();
        // The playlist is downloaded again, so the full delete starts from the same state.
        AppHost.idleUntil(() -> store.exists(id) && store.isComplete(id) && !OfflineSteps.downloading(), 10000);
        details.findViewById(R.id.deleteBtn).performClick();
        OfflineSteps.tapInDialog("Удалить плейлист полностью");
        assertFalse(store.exists(id) || folder.exists());
        // The full delete clears local data, finishes the screen and then removes the playlist
        // from the server.
        assertTrue(details.isFinishing());
        AppHost.idleUntil(() -> !onServer(user, id), 10000);
    }

    /** Whether the user's playlist is still on the server. */
    private static boolean onServer(TestUser user, int id) {
        try {
            // error_code 0 means the playlist was found. The checked exception from post is
            // wrapped in AssertionError, so this method needs no throws clause and can be called
            // from the polling lambdas.
            return user.post("playlist/" + id, null).getInt("error_code") == 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
