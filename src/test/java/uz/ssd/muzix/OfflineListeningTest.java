/*
 * Covers listening without a connection. Downloaded playlists become tabs of the offline screen
 * and play from local files. The offline screen refuses to go online with no network. Connectivity
 * broadcasts drive the profile's no-connection dialog and the later sending of a like taken back
 * offline. Tests fake the network with OfflineSteps.network and announce it with
 * connectivityChanged. They always change the network first and broadcast after, and one test
 * relies on the gap between the two.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubhost.AppHost;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.util.MuzixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineListeningTest {

    @Test
    public void offlineScreenPlaysTheDownloadedFilesWithoutAConnection() throws Exception {
        TestUser user = TestUser.register();
        int id = OfflineSteps.newPlaylist(user, "Вечер", 13, 14, 15), morning = OfflineSteps.newPlaylist(user, "Утро", 1);
        ProfileActivity profile = OfflineSteps.openProfile(user.start());
        RecyclerView mine = profile.findViewById(R.id.myPlaylistList);
        AppHost.idleUntil(() -> OfflineSteps.row(mine, 1) != null, 10000);
        OfflineSteps.readyToDownload();
        OfflineSourceStore store = new OfflineSourceStore(profile);
        // The playlists are downloaded one at a time, waiting until each is complete and the
        // service has stopped, because a tap during a running download is refused.
        for (int row = 0; row < 2; row++) {
            int playlist = row == 0 ? id : morning;
            OfflineSteps.row(mine, row).findViewById(R.id.downloadBtn).performClick();
            AppHost.idleUntil(() -> store.exists(playlist) && store.isComplete(playlist) && !OfflineSteps.downloading(), 20000);
        }

        // The network is removed before offline mode is opened, so everything after runs with no
        // connection at all.
        OfflineSteps.network(null);
        profile.findViewById(R.id.offlineModeBtn).performClick();
        OfflineActivity offline = (OfflineActivity) AppHost.follow(5000);
        TabLayout tabs = offline.findViewById(R.id.tabs);
        // There is one tab per downloaded playlist, with titles in the order the playlists were
        // created.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Вечер", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Утро", String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals(View.GONE, offline.findViewById(R.id.noOfflineContent).getVisibility());
        ViewPager pager = offline.findViewById(R.id.viewPager);
        // The pager builds its pages lazily, so the wait is for the first page to exist and its
        // list to show a second row.
        AppHost.idleUntil(() -> pager.getChildCount() > 0 && OfflineSteps.row(pager.getChildAt(0).findViewById(R.id.list), 1) != null, 5000);
        RecyclerView songs = pager.getChildAt(0).findViewById(R.id.list);
        assertEquals(3, OfflineSteps.count(songs));

        OfflineSteps.row(songs, 1).performClick();
        Activity screen = AppHost.follow(5000);
        AppHost.idleUntil(() -> BaseMusicActivity.audioService.isPlaying(), 10000);
        Song playing = BaseMusicActivity.audioService.getCurrentTrack();
        assertEquals(14, playing.getId());
        // The file is expected at the external files dir, then "playlists/<id>/", then the md5 of
        // the track id as text. For track 14 that is playlists/<id>/md5("14").
        String file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "playlists/" + id + "/" + MuzixUtils.md5("14")).getPath();
        // Reads the service's private mediaPlayer field by reflection. Its data source must match
        // the local file, not a stream URL.
        MediaPlayer player = ReflectionHelpers.getField(BaseMusicActivity.audioService, "mediaPlayer");
        assertEquals(DataSource.toDataSource(file), shadowOf(player).getDataSource());
        // the playlist came with its tracks: a swipe back plays the one before
        Playback.swipe(screen, false);
        AppHost.idleUntil(() -> BaseMusicActivity.audioService.getCurrentTrack().getId() == 13, 10000);
    }

    @Test
    public void withNothingDownloadedShowsNoContentAndOnlineNeedsAConnection() throws Exception {
        DashBoardActivity dash = TestUser.register().start();
        // A new user first sees a hint on the offline button. The first click only closes it, and
        // the second opens the offline screen.
        AppHost.idleUntil(() -> dash.offlineShowcase.isActive(), 10000);
        dash.findViewById(R.id.offlineModeBtn).performClick();   // closes the "Включи офлайн" hint
        dash.findViewById(R.id.offlineModeBtn).performClick();
        OfflineActivity offline = (OfflineActivity) AppHost.follow(5000);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.noOfflineContent).getVisibility());
        assertEquals(0, ((TabLayout) offline.findViewById(R.id.tabs)).getTabCount());

        // With no network, tapping the online button only shows a toast. With mobile data, which
        // is not Wi-Fi, it returns to the dashboard, so going online accepts any connection.
        OfflineSteps.network(null);
        ShadowToast.reset();
        offline.findViewById(R.id.offlineModeBtn).performClick();
        assertEquals("Для перехода в режим Онлайн необходимо интернет соединение.", ShadowToast.getTextOfLatestToast());
        OfflineSteps.network(ConnectivityManager.TYPE_MOBILE);
        offline.findViewById(R.id.offlineModeBtn).performClick();
        assertTrue(AppHost.follow(5000) instanceof DashBoardActivity);
    }

    @Test
    public void losingTheConnectionOffersOfflineModeAndItsReturnReplaysRequests() throws Exception {
        TestUser user = TestUser.register();
        OfflineSteps.newPlaylist(user, "Моя музыка", 1);
        DashBoardActivity dash = user.start();

        OfflineSteps.network(null);
        ShadowToast.reset();
        ProfileActivity profile = OfflineSteps.openProfile(dash);
        // Opening the profile offline shows a toast at once. The dialog appears only after the
        // connectivity broadcast.
        assertEquals("Отсутствует интернет соединение.", ShadowToast.getTextOfLatestToast());
        connectivityChanged();
        OfflineSteps.dialog("Отсутствует соединение с интернетом");

        // Restoring Wi-Fi and broadcasting must close the dialog and load the profile's own list
        // with the one playlist made before start.
        OfflineSteps.network(ConnectivityManager.TYPE_WIFI);
        connectivityChanged();
        RecyclerView mine = profile.findViewById(R.id.myPlaylistList);
        AppHost.idleUntil(() -> OfflineSteps.count(mine) == 1 && !OfflineSteps.dialog().isShowing(), 10000);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.myPlaylistContainer).getVisibility());

        // When the connection drops again, the dialog offers the way to offline mode, and its
        // button opens the offline screen.
        OfflineSteps.network(null);
        connectivityChanged();
        OfflineSteps.tapInDialog("Перейти в офлайн");
        Activity next = AppHost.follow(5000);
        assertTrue(next instanceof OfflineActivity);
    }

    @Test
    public void aLikeTakenBackOfflineReachesTheServerWhenTheConnectionReturns() throws Exception {
        TestUser user = TestUser.register();
        // Bookmarks playlist 2 directly on the server, so the profile's liked list starts with one
        // row.
        user.post("bookmark/playlist/2", null);
        ProfileActivity profile = OfflineSteps.openProfile(user.start());
        RecyclerView liked = profile.findViewById(R.id.likePlaylistList);
        AppHost.idleUntil(() -> OfflineSteps.row(liked, 0) != null, 10000);

        OfflineSteps.network(null);
        // The unlike made offline only shows a toast, yet the test expects the server to get it
        // later.
        OfflineSteps.row(liked, 0).findViewById(R.id.likeBtn).performClick();
        assertEquals("Отсутствует интернет соединение.", ShadowToast.getTextOfLatestToast());
        OfflineSteps.network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is back before the broadcast, and the search screen must load in that gap. Only
        // after connectivityChanged must the server's liked playlists become "[]".
        SearchActivity search = Browse.open(profile.findViewById(R.id.searchBtn));   // requests before the system tells of the connection
        AppHost.idleUntil(() -> Browse.count(Browse.list(search, 1)) > 0, 10000);
        connectivityChanged();
        AppHost.idleUntil(() -> user.likes("playlist").equals("[]"), 10000);
    }

    /** What the system sends when the device's network changes. */
    private static void connectivityChanged() {
        // Broadcast to the whole application, so any receiver the app registered for this action
        // gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
