/*
 * Helpers that drive the app's screens from Robolectric tests: they find views by their visible
 * text, wait for list rows and dialogs, pick a cover from a wizard's popup menu, and set the
 * device's network type. Lookups by text all go through text(), a depth-first walk, so row,
 * tapInRow and dialog all inherit its match rule. Dialogs and popups are read from Robolectric's
 * "latest" shadow, so a step must run right after the action that shows them. pickCollectionCover
 * builds on pickCover: it launches the intent the wizard started, taps a cover there, and hands
 * that activity's result back to the wizard.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubhost.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes in the add-to-playlist, create-playlist and gift jobs (issue 13 tests). */
final class PlaylistGiftSteps {

    /**
     * Holds only static steps, so it is never instantiated.
     */
    private PlaylistGiftSteps() {
    }

    /** The first view under root showing exactly this text (or null). */
    static TextView text(View root, String text) {
        // A match needs the whole text to be equal and the view to be shown, so hidden copies of
        // the same label are skipped; children are searched in index order, so the first shown
        // match in a depth-first walk wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a list row under root shows this text and returns the row. */
    static View row(View root, String rowText) {
        // The text may appear only after an adapter binds its rows, so this waits up to 10000 ms
        // before searching again; the loop then climbs until the parent's simple class name is
        // RecyclerView, so the returned view is the whole item rather than the label inside it.
        AppHost.idleUntil(() -> text(root, rowText) != null, 10000);
        View row = text(root, rowText);
        while (!row.getParent().getClass().getSimpleName().equals("RecyclerView")) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Waits until a list row shows this text, then taps the row's button with this id. */
    static void tapInRow(Activity activity, String rowText, int buttonId) {
        // The button is looked up inside the matched row only, so the same id in other rows is
        // never the one clicked.
        row(activity.getWindow().getDecorView(), rowText).findViewById(buttonId).performClick();
    }

    /** Waits for a dialog with this title to show. */
    static Dialog dialog(String title) {
        // Only the most recent dialog is checked, so a dialog shown earlier with the same title
        // does not satisfy the wait.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the cover popup of a wizard, picks an item, and returns what the app started for a
     * result (the intent and its request code).
     */
    static ShadowActivity.IntentForResult pickCover(Activity wizard, String item) {
        ((ViewPager) wizard.findViewById(R.id.viewPager)).setCurrentItem(0);
        // The cover button lives on the first pager page, which may not be laid out yet right
        // after switching to it.
        AppHost.idleUntil(() -> wizard.findViewById(R.id.changeCoverBtn) != null, 10000);
        wizard.findViewById(R.id.changeCoverBtn).performClick();
        // Relies on the button click having just shown this popup, since the shadow returns the
        // latest one.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(item)) {
                // Fires the menu's listener directly with the matching item, as a tap on that item
                // would.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        // Takes the same start off the plain started-activity queue, so a later step reading that
        // queue does not find the picker; the call below reads the separate for-result queue that
        // keeps the request code.
        shadowOf(wizard).getNextStartedActivity();
        return shadowOf(wizard).getNextStartedActivityForResult();
    }

    /** Picks the first preset cover in the collection the wizard opened and hands it back. */
    static void pickCollectionCover(Activity wizard) throws Exception {
        // "Коллекция" is the popup item title that starts the collection picker.
        ShadowActivity.IntentForResult started = pickCover(wizard, "Коллекция");
        // Starts the very intent the wizard asked for, so the picker gets the extras the wizard
        // put in it.
        Activity covers = AppHost.launch(started.intent);
        ViewGroup list = covers.findViewById(R.id.list);
        AppHost.idleUntil(() -> list.getChildCount() > 0, 10000);
        list.getChildAt(0).findViewById(R.id.cover).performClick();
        // Feeds the picker's result code and data to the wizard; the started intent lets
        // Robolectric match it to the request code the wizard used.
        shadowOf(wizard).receiveResult(started.intent, shadowOf(covers).getResultCode(), shadowOf(covers).getResultIntent());
    }

    /** The view of the wizard page held by a fragment of this class. */
    static View page(androidx.fragment.app.FragmentActivity wizard, Class<?> fragment) {
        // The first fragment of the given class is used, and its view is null if that fragment has
        // no view yet.
        for (androidx.fragment.app.Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test when no such fragment is attached.
        throw new AssertionError("no page " + fragment.getSimpleName());
    }

    /** The device's active network: Wi-Fi or mobile data. */
    static void network(boolean wifi) {
        // The shadow of the application's ConnectivityManager is what the app reads, so changing
        // it affects later connectivity checks.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Arguments are detailed state, network type, subtype 0, available, and state; only the
        // type differs between Wi-Fi and mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }
}
