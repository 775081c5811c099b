/*
 * Shared helpers for the playback tests: network, clock, player and pages. start registers the
 * user kept in the static user field and puts the device on Wi-Fi, so it must run before data or
 * tracks. Time moves through the main looper's shadow: advance jumps by a given span, and waitFor
 * moves 10 ms per poll so timed work such as preparation and progress ticks can finish while
 * waiting. The service's MediaPlayer is read by reflection so its data source can be compared with
 * the expected track URL.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import adapter.SimpleFragmentAdapter;
import stubhost.AppHost;
import uz.ssd.muzix.services.AudioService;
import uz.ssd.muzix.util.MuzixUtils;

import static org.robolectric.Shadows.shadowOf;

/** What the playback tests share: the network, the clock, the service's player, the player's pages. */
final class Playback {

    /**
     * Set only by start. Before that, data fails with an AssertionError that wraps the
     * NullPointerException.
     */
    static TestUser user;

    private Playback() {
    }

    /** Puts the device on Wi-Fi (null: no network at all). */
    static void network(Integer type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null type clears the active network, so the app sees no connection. Otherwise it is a
        // connected, available network of that type.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A user on Wi-Fi at the dashboard; the player's tutorial already seen unless asked for. */
    static DashBoardActivity start(boolean tutorialSeen) throws Exception {
        user = TestUser.register();
        network(ConnectivityManager.TYPE_WIFI);
        // Repeat and shuffle are static fields of AudioService, so they are reset here before each
        // test starts playback.
        AudioService.repeatEnabled = false;
        // shuffleEnabled is written by reflection by name. repeatEnabled is set directly.
        ReflectionHelpers.setStaticField(AudioService.class, "shuffleEnabled", false);
        // Setting the "playerShowcase" preference to "1" makes the player's tutorial count as
        // already seen.
        if (tutorialSeen) MuzixUtils.putPref(RuntimeEnvironment.getApplication(), "playerShowcase", "1");
        return user.start();
    }

    /** Lets time pass on the main looper (progress ticks, preparation), then runs what it queued. */
    static void advance(long ms) {
        // idleFor runs the main-looper tasks due within ms. The always-true idleUntil then lets
        // AppHost run whatever those tasks queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppHost.idleUntil(() -> true, 1000);
    }

    /** Waits for the app while time passes (frames, preparation, progress ticks). */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        AppHost.idleUntil(() -> {
            // Each poll moves the main looper's clock by 10 ms before checking, for up to 10000 ms
            // of waiting. A 500 ms preparation therefore completes after about 50 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        }, 10000);
    }

    static AudioService service() {
        return BaseMusicActivity.audioService;
    }

    static ShadowMediaPlayer mediaPlayer() {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(service(), "mediaPlayer"));
    }

    static boolean playing(String url) {
        // The null check comes first because no service exists before the first track is played.
        // The data source must match the given URL exactly.
        return service() != null && service().isPlaying() && mediaPlayer().getDataSource().equals(DataSource.toDataSource(url));
    }

    /** Taps a tile of a dashboard row, follows to the player and waits until the first track plays. */
    static AudioPlayerActivity tapTile(DashBoardActivity dash, int row, int index) throws Exception {
        // The tile's photo view is tapped, and the screen it opens must be an AudioPlayerActivity
        // or the cast fails.
        return waitPlaying((AudioPlayerActivity) tapRow(dash.getWindow().getDecorView(), row, index, R.id.photo));
    }

    static AudioPlayerActivity waitPlaying(AudioPlayerActivity player) {
        // The tracks are checked as well as isPlaying, so the wait passes only once the service
        // has been given a list.
        waitFor(() -> service() != null && service().getTracks() != null && service().isPlaying());
        return player;
    }

    /** Waits until a list shows a row, taps a view of that row and follows to the screen it opens. */
    static Activity tapRow(View screen, int list, int row, int view) throws Exception {
        row(screen.findViewById(list), row).findViewById(view).performClick();
        return AppHost.follow(5000);
    }

    /** A row of a list once it is loaded, scrolled into view as a user would. */
    static View row(RecyclerView rows, int row) {
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row);
        // A holder exists only for laid-out positions, so the list is scrolled first and then
        // given time to lay out before the second wait.
        rows.scrollToPosition(row);
        waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null);
        return rows.findViewHolderForAdapterPosition(row).itemView;
    }

    /** The page of the player's pager at a position (built by the pager when near the current one). */
    static View page(Activity player, int position) {
        ViewPager pager = player.findViewById(R.id.viewPager);
        // Returns null for a page the pager has not built. It only builds pages near the current
        // one.
        return ((SimpleFragmentAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    /** The resource a button's icon was made from. */
    static int icon(Activity activity, int id) {
        // Reports the drawable resource the icon was created from, which the tests compare with
        // R.drawable ids.
        return shadowOf(((android.widget.ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A user's tap on the cover of the page on screen. */
    static void tapCover(Activity player) {
        // Uses the pager's current item, so the tap lands on the page actually on screen.
        page(player, ((ViewPager) player.findViewById(R.id.viewPager)).getCurrentItem()).findViewById(R.id.touchZone).performClick();
    }

    /** The user drags the pager by most of a page: left (next) or right (previous). */
    static void swipe(Activity player, boolean toNext) {
        ViewPager pager = player.findViewById(R.id.viewPager);
        pager.beginFakeDrag();
        // A negative offset drags the pager left, toward the next page; a positive one drags
        // right, toward the previous page. The drag covers 0.7 of a page width.
        pager.fakeDragBy((toNext ? -0.7f : 0.7f) * pager.getWidth());
        pager.endFakeDrag();
        AppHost.idleUntil(() -> true, 1000);
    }

    /** The text of the share chooser the app just opened. */
    static String shared() {
        // Takes the next started intent from the shadow's queue, so each call reads a newer one.
        // It must be a chooser wrapping a text/plain send.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        org.junit.Assert.assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The data the server answers the user with ("playlist/1", or "search" with a body). */
    static JSONObject data(String path, JSONObject body) {
        try {
            return user.post(path, body).getJSONObject("data");
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError, so data can be called inside
            // lambdas and failing asserts.
            throw new AssertionError(e);
        }
    }

    /** The server's tracks of a playlist, album or gift ("playlist/1"), as the app receives them. */
    static JSONArray tracks(String path) throws Exception {
        JSONObject data = data(path, null);
        // A gift reply nests its tracks under "gift". Every other reply has them directly under
        // data.
        return data.optJSONObject("gift") != null ? data.getJSONObject("gift").getJSONArray("tracks") : data.getJSONArray("tracks");
    }
}
