/*
 * Checks where the app goes when launched: to the dashboard with a valid or renewed session, to
 * sign-in without one, and, with no network, to downloaded music or to sign-in depending on the
 * offline store. Sessions are made on the server and written into the app's preferences before
 * launch.
 */
package uz.ssd.muzix;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import stubhost.AppHost;
import uz.ssd.muzix.data.AppDatabase;
import uz.ssd.muzix.data.OfflineSourceStore;
import uz.ssd.muzix.model.Playlist;
import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void savedSessionOpensTheDashboard() throws Exception {
        TestUser user = TestUser.register();
        DashBoardActivity dashboard = user.start();
        assertNotNull(dashboard.findViewById(R.id.mainMenuContainer));
        // cookie-check, then genres, covers and banners, each kept where the screens read it
        assertEquals(user.username, AppState.user.getUserName());
        // These names and URLs come from the data the server holds, so these checks break if that
        // data changes.
        assertEquals("Поп", AppState.genres.get(0).getName());
        assertTrue(AppState.defaultCovers.get(0).getUrl().endsWith("/media/image/cover-1.png"));
        assertEquals("Новый альбом", AppState.banners.get(0).getTitle());
    }

    @Test
    public void noSessionOpensSignIn() throws Exception {
        assertTrue(AuthFlow.signInScreen() instanceof SignInActivity);
    }

    @Test
    public void rejectedSessionSignsInAgainWithTheStoredPassword() throws Exception {
        TestUser user = TestUser.register();
        Context app = RuntimeEnvironment.getApplication();
        // A cookie the server doesn't know, with the right e-mail and password stored, makes the
        // app log in again and save a new cookie.
        MuzixUtils.putPref(app, "cookie", "sid=expired");
        MuzixUtils.putPref(app, "email", user.email);
        MuzixUtils.putPref(app, "pass", user.pass);

        assertTrue(AuthFlow.launchApp() instanceof DashBoardActivity);
        String cookie = MuzixUtils.getPref(app, "cookie");
        assertNotEquals("sid=expired", cookie);
        // The new cookie is checked on the server itself, so it must be a live session of this
        // user.
        assertEquals(user.username, TestUser.post("cookie-check", cookie, null).getJSONObject("data")
                .getJSONObject("profile").getString("username"));
    }

    @Test
    public void offlineOpensDownloadedMusicOrSignIn() throws Exception {
        AppHost.start();
        Context app = RuntimeEnvironment.getApplication();
        new AppDatabase(app).clearTables();   // a fresh install: the app's database outlives a test
        MuzixUtils.putPref(app, "cookie", "sid=saved");
        // With no active network the launch takes the offline path; with nothing downloaded it
        // ends at sign-in, although a cookie is saved.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertTrue(AuthFlow.launchApp() instanceof SignInActivity);

        File track = new File(app.getExternalFilesDir(null), "song.wav");
        Files.write(track.toPath(), new byte[]{1});
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(new Song(5, "Title", "", "http://127.0.0.1/none", track.getPath(), "Artist", 1, "", 0, "playlists", 77));
        // Playlist 77, whose one song has a local path to an existing file, is what turns the next
        // launch into OfflineActivity.
        new OfflineSourceStore(app).insert(new Playlist(77, "Downloaded", "", "me", 1, 0, songs, 0));

        try {
            assertTrue(AuthFlow.launchApp() instanceof OfflineActivity);
        } finally {
            // Removed in finally so that later tests start with no downloaded music.
            new OfflineSourceStore(app).delete(77);
        }
    }
}
