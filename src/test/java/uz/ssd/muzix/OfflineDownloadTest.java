/*
 * Runs playlist downloads for offline use from start to end. Each test creates playlists on the
 * server for a new user, taps download in the profile's own-playlists list, and checks progress in
 * three places: the notification, the row's widgets and the offline stores. The notification is
 * keyed by the playlist id, so notificationText(id) gives the progress while a download runs and
 * null once it has ended or stopped. OfflineSteps.readyToDownload comes before each real download,
 * because the checks for storage, Wi-Fi-only mode and a running download otherwise answer the tap
 * with a toast.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import stubhost.AppHost;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.data.OfflineTrackStore;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.util.MuzixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns null when no notification with this id is posted, which the waits use to see that a
     * download is over. Otherwise String.valueOf gives the literal "null" if the text extra is
     * missing.
     */
    private static String notificationText(int id) {
        Notification n = shadowOf(notifications()).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void downloadsAPlaylistStopsFromTheNotificationAndDownloadsTheRest() throws Exception {
        TestUser user = TestUser.register();
        int id = OfflineSteps.newPlaylist(user, "В дорогу", 13, 14, 15);
        ProfileActivity profile = OfflineSteps.openProfile(user.start());
        RecyclerView mine = profile.findViewById(R.id.myPlaylistList);
        AppHost.idleUntil(() -> OfflineSteps.row(mine, 0) != null, 10000);
        OfflineSteps.readyToDownload();
        // Inserted after the network and storage are made ready and before the tap that starts the
        // download.
        SlowLink.insert();

        OfflineSteps.row(mine, 0).findViewById(R.id.downloadBtn).performClick();
        // Waits until the notification reports one track of three done and the row's arc progress
        // is visible, so the download is midway.
        AppHost.idleUntil(() -> "Скачано 1 из 3".equals(notificationText(id))
                && OfflineSteps.row(mine, 0).findViewById(R.id.downloadProgress).getVisibility() == View.VISIBLE, 10000);
        Notification running = shadowOf(notifications()).getNotification(id);
        assertTrue(running.extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        assertEquals("Плейлист \"В дорогу\"", String.valueOf(running.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Sends the first action's PendingIntent, as a tap on the notification button would. The
        // test then expects the download to stop after that first track.
        running.actions[0].actionIntent.send();
        // The stop is confirmed three ways: the notification is removed, the service no longer
        // runs, and the row offers download-more.
        AppHost.idleUntil(() -> notificationText(id) == null && !OfflineSteps.downloading()
                && OfflineSteps.row(mine, 0).findViewById(R.id.downloadMoreBtn).getVisibility() == View.VISIBLE, 10000);
        View row = OfflineSteps.row(mine, 0);
        assertEquals("Офлайн", ((TextView) row.findViewById(R.id.infoText)).getText().toString());
        // One finished track of three is shown as a whole number: 1/3 is 33.3, shown as 33.
        assertEquals(33, ((ArcProgress) row.findViewById(R.id.downloadProgress)).getProgress());
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadProgress).getVisibility());
        ArrayList<Song> local = new OfflineTrackStore(profile).getPlayableTracks(id);
        assertEquals(1, local.size());
        // Only track 13, the first in the playlist's order, is playable locally after the stop.
        assertEquals(13, local.get(0).getId());

        // Download-more fetches the remaining two tracks. The timeout is doubled to 20000 ms
        // because it covers two tracks.
        row.findViewById(R.id.downloadMoreBtn).performClick();
        AppHost.idleUntil(() -> !OfflineSteps.downloading() && notificationText(id) == null
                && OfflineSteps.row(mine, 0).findViewById(R.id.downloadMoreBtn).getVisibility() == View.GONE, 20000);
        row = OfflineSteps.row(mine, 0);
        assertEquals(View.GONE, row.findViewById(R.id.downloadProgress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.downloadBtn).getVisibility());
        local = new OfflineTrackStore(profile).getPlayableTracks(id);
        assertEquals(3, local.size());
        for (Song song : local) {
            // Each local file must be larger than 16000 bytes, so an empty or cut-off file would
            // fail the check.
            assertTrue(new File(song.getLocalPath()).length() > 16000);
        }
    }

    @Test
    public void downloadChecksStorageWifiAndARunningDownload() throws Exception {
        TestUser user = TestUser.register();
        // Two one-track playlists. Each refusal is checked by tapping the second one's row, while
        // the first one is actually downloaded.
        int first = OfflineSteps.newPlaylist(user, "Первый", 13), second = OfflineSteps.newPlaylist(user, "Второй", 14);
        ProfileActivity profile = OfflineSteps.openProfile(user.start());
        RecyclerView mine = profile.findViewById(R.id.myPlaylistList);
        AppHost.idleUntil(() -> OfflineSteps.row(mine, 1) != null, 10000);

        // With storage removed, the tap is refused with the storage message before any network
        // check is reached.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("Отсутствует доступ в хранилищу данных", toastAfterTap(mine, 1));
        // With storage back and only mobile data, the tap is refused with the Wi-Fi-only message.
        // The test sets no preference, so that mode is on for a new user.
        OfflineSteps.network(ConnectivityManager.TYPE_MOBILE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("Включен режим \"Только Wi-Fi\". Подключитесь к Wi-Fi или отключите этот режим в настройках.", toastAfterTap(mine, 1));

        OfflineSteps.readyToDownload();
        SlowLink.insert();
        OfflineSteps.row(mine, 0).findViewById(R.id.downloadBtn).performClick();
        AppHost.idleUntil(() -> notificationText(first) != null, 10000);
        // While the first playlist's notification is up, tapping the second row is refused with
        // the busy message.
        assertEquals("В данный момент происходит закачка. Дождитесь окончания закачки", toastAfterTap(mine, 1));
        AppHost.idleUntil(() -> !OfflineSteps.downloading(), 10000);
        OfflineSourceStore store = new OfflineSourceStore(profile);
        assertTrue(store.exists(first) && store.isComplete(first));
        // After the refused taps, the second playlist has no entry in the source store.
        assertFalse(store.exists(second));
    }

    @Test
    public void tracksAddedToAnOfflinePlaylistDownloadOnlyWhenAutoDownloadIsOn() throws Exception {
        TestUser user = TestUser.register();
        int kept = OfflineSteps.newPlaylist(user, "В машину", 13);
        // This playlist shares track 13 with the kept one, so a track later added from it can
        // already be on the phone.
        OfflineSteps.newPlaylist(user, "Другой", 2, 13);
        ProfileActivity profile = OfflineSteps.openProfile(user.start());
        RecyclerView mine = profile.findViewById(R.id.myPlaylistList);
        AppHost.idleUntil(() -> OfflineSteps.row(mine, 1) != null, 10000);
        OfflineSteps.readyToDownload();
        OfflineSteps.row(mine, 0).findViewById(R.id.downloadBtn).performClick();
        OfflineSourceStore store = new OfflineSourceStore(profile);
        OfflineTrackStore tracks = new OfflineTrackStore(profile);
        // The kept playlist must be complete and the service stopped before tracks are added, or
        // the additions would meet a running download.
        AppHost.idleUntil(() -> store.exists(kept) && store.isComplete(kept) && !OfflineSteps.downloading(), 10000);

        OfflineSteps.row(mine, 1).findViewById(R.id.coverImage).performClick();
        Activity details = AppHost.follow(5000);
        OfflineSteps.tapInRow(details, "Ёмғир", R.id.addBtn);
        OfflineSteps.tapInDialog("Плейлист 'В машину'");
        AppHost.idleUntil(() -> tracks.getTracks(kept).size() == 2, 10000);
        // With autoDownload unset, the added track is listed (2 tracks) but not fetched (still 1
        // playable).
        assertEquals(1, tracks.getPlayableTracks(kept).size());
        OfflineSteps.tapInRow(details, "Cold Harbour", R.id.addBtn);   // already on the phone
        OfflineSteps.tapInDialog("Плейлист 'В машину'");
        AppHost.idleUntil(() -> tracks.getTracks(kept).size() == 3, 10000);
        // A track whose file is already on the phone becomes playable at once, and no download is
        // started.
        assertEquals(2, tracks.getPlayableTracks(kept).size());
        assertFalse(OfflineSteps.downloading());

        // Sets the "autoDownload" preference to "1". Only from here on is an added playlist
        // expected to download.
        MuzixUtils.putPref(profile, "autoDownload", "1");
        details.findViewById(R.id.playlistsBtn).performClick();
        Activity all = AppHost.follow(10000);
        OfflineSteps.tapInRow(all, "Хиты недели", R.id.addBtn);
        OfflineSteps.tapInDialog("Плейлист 'В машину'");
        AppHost.idleUntil(() -> tracks.getPlayableTracks(kept).size() == 8 && !OfflineSteps.downloading(), 20000);
        assertTrue(store.isComplete(kept));
        assertEquals(7, user.post("playlist/" + kept, null).getJSONObject("data").getJSONArray("tracks").length());
    }

    /** Taps the download button of a playlist row and returns the message the app shows. */
    private static String toastAfterTap(RecyclerView list, int row) {
        // Cleared first so that a toast from an earlier step cannot satisfy the wait below.
        ShadowToast.reset();
        OfflineSteps.row(list, row).findViewById(R.id.downloadBtn).performClick();
        // Waits up to 5000 ms for any toast, since each refused tap answers with one.
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }
}
