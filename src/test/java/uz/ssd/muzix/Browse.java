/*
 * Static steps that drive the app's screens in Robolectric tests. They wait through AppHost with a
 * bounded poll, lay out the window by hand because no frames are drawn, and then read rows from
 * RecyclerViews and ListViews. A test usually starts signed in (here through startOn), then moves
 * between screens with open or openAnswerFirst. Before it reads rows, it waits with idle, answered
 * or settle and calls layout or row.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adapter.GenreAdapter;
import adapter.SimpleFragmentAdapter;
import stubhost.AppHost;
import stubserver.MuzixServer;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.MuzixUtils;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the browse tests (dashboard, search, albums and tracks, playlists, talents, likes). */
final class Browse {

    /**
     * Only static helpers live here, so there is nothing to instantiate.
     */
    private Browse() {
    }

    /** Waits (bounded) until the app has shown what the condition looks for. */
    static void idle(BooleanSupplier condition) {
        // The 10000 bound is the same one used for following started screens, so every wait in
        // these tests ends after the same budget.
        AppHost.idleUntil(condition, 10000);
    }

    /** Whether the screen's loader is hidden again, i.e. its last request was answered. */
    static boolean answered(Activity activity) {
        // Only GONE counts as answered; a loader that is VISIBLE or INVISIBLE still means a
        // request is pending.
        return activity.findViewById(R.id.animWaiter).getVisibility() == View.GONE;
    }

    /** Lets late answers arrive (about half a second), laying the screen out in between. */
    static void settle(Activity activity) throws InterruptedException {
        // Each of the five rounds lays the screen out, runs whatever is due, then sleeps 100 ms of
        // real time so server replies on other threads can land; 5 × 100 ms gives the half second.
        for (int i = 0; i < 5; i++) {
            layout(activity);
            // The condition is always true, so this only runs pending work once and returns.
            AppHost.idleUntil(() -> true, 1000);
            Thread.sleep(100);
        }
    }

    /** Lays the window out at its size now, as the next frame would. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out reports 0, so 480 × 800 stands in for the first frame;
        // after that the current size is kept.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        // EXACTLY forces the root to the full size so children measure against it rather than
        // wrapping.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** The row at a position, scrolled into view and laid out. */
    static View row(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        // RecyclerView binds holders only during layout, so without this the holder just scrolled
        // to would still be null.
        layout(activity);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // Reaching this means the position is beyond the adapter or could not be bound even
            // after scrolling.
            throw new AssertionError("row " + position + " is not shown");
        }
        return holder.itemView;
    }

    static String text(View row, int id) {
        // Throws if the id is missing in the row or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image button shows. */
    static int icon(View row, int id) {
        // The shadow records the resource id the drawable was created from, so callers compare it
        // with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Swipes a list down as a user does (a few moves per swipe), until it holds at least that many rows. */
    static void scrollUntil(Activity activity, RecyclerView list, int rows) {
        // Each poll lays out and scrolls 5 × 400 = 2000 px, which brings the list's end into view
        // so the app can load its next page before the count is checked again.
        idle(() -> {
            layout(activity);
            for (int move = 0; move < 5; move++) {
                list.scrollBy(0, 400);
            }
            // count gives -1 while the list has no adapter, so a list that is not yet set up never
            // meets a row target of 0 or more.
            return count(list) >= rows;
        });
    }

    /** Taps a view and starts the screen the app opens for it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(View view) throws Exception {
        view.performClick();
        // The unchecked cast fails only at the caller's assignment if the started screen is of
        // another type.
        return (T) AppHost.follow(10000);
    }

    /** Starts the screen a tap opens, with its first answer arriving before its first frame is drawn. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openAnswerFirst(View view) throws Exception {
        view.performClick();
        // Null here, when the tap started nothing, makes the next line fail.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        // The activity is created and resumed but not yet made visible, so no layout of its first
        // frame happens before its first answer.
        T activity = screen.create().start().postCreate(null).resume().get();
        idle(() -> answered(activity));
        // visible() attaches the window only after the loader is hidden, which puts the answer
        // ahead of the first frame.
        return screen.visible().get();
    }

    static int count(RecyclerView list) {
        // -1 separates "no list or adapter yet" from an empty list, which gives 0.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The list of a tab of a screen whose pager holds list fragments. */
    static RecyclerView list(Activity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View page = ((SimpleFragmentAdapter) pager.getAdapter()).getFragment(tab).getView();
        // The page's view is null until the pager has instantiated that fragment, and then count
        // sees -1.
        return page == null ? null : page.findViewById(R.id.list);
    }

    /**
     * Selects a tab; its page scroll then ends as the frames after it would (Robolectric draws
     * none): one frame reaches the page, the next settles the pager.
     */
    static void tab(Activity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Moving the clock a whole second puts the pager's smooth scroll past its end, so the
        // computeScroll calls below find it finished.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.viewPager).computeScroll();
        activity.findViewById(R.id.viewPager).computeScroll();
    }

    /** Types a query into the search box and presses the keyboard's search key. */
    static void search(Activity activity, String query) {
        EditText box = activity.findViewById(R.id.searchText);
        box.setText(query);
        // This calls the box's editor action listener just as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps a genre's row in the genre picker. */
    static void tapGenre(ListView rows, String genre) {
        // The first row whose genre name matches wins; an unknown name ends in an AssertionError
        // carrying that name.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((GenreAdapter) rows.getAdapter()).getItem(i).getName().equals(genre)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(genre);
    }

    /** Hands the caller what a finished screen returned, as the system does. */
    static void returnResult(Activity caller, Activity finished) {
        // The finished screen's own intent stands in for the request intent, with its result code
        // and data taken from its shadow.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Registers a user on another server (own catalogue) and starts the app signed in there. */
    static DashBoardActivity startOn(MuzixServer server) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is a static field, so every later request goes to this server until something
        // assigns it again.
        MuzixApi.baseUrl = server.baseUrl();
        // nanoTime keeps the name, and so the email, unique across registrations in the same run.
        String name = "other" + System.nanoTime();
        JSONObject data = TestUser.post("register", null, new JSONObject().put("token", MuzixUtils.signHmac(name + "@mail.test"))
                .put("email", name + "@mail.test").put("pass", "secret1")).getJSONObject("data");
        // The cookie from registration authorizes the profile update that fills the new account.
        TestUser.post("profile/update", data.getString("cookie"), new JSONObject().put("username", name).put("first_name", "Ali")
                .put("last_name", "Valiev").put("dob", "1990-01-01").put("gender", "male").put("timezone", "+05:00"));
        // Storing the cookie as a preference makes LaunchActivity start with this account already
        // signed in.
        MuzixUtils.putPref(app, "cookie", data.getString("cookie"));
        AppHost.launch(new Intent(app, LaunchActivity.class));
        return (DashBoardActivity) AppHost.follow(10000);
    }
}
