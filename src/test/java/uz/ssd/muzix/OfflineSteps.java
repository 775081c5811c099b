/*
 * Helpers shared by the profile, playlist-details and offline tests. They fake the active network
 * and storage state, create playlists on the server for a TestUser, find rows and texts in the
 * view tree, and tap inside list rows and dialogs. Waiting always goes through AppHost.idleUntil
 * with a condition and a timeout in milliseconds. The finders return null until their views exist,
 * so callers poll with them before using the result.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubhost.AppHost;
import uz.ssd.muzix.services.DownloadPlaylistService;
import uz.ssd.muzix.util.MuzixUtils;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the profile, playlist-details and offline tests. */
final class OfflineSteps {

    private OfflineSteps() {
    }

    /** The device's active network: Wi-Fi, mobile data, or none (null type). */
    static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type clears the active network, so the app sees no connection at all. Otherwise
        // it builds a connected, available network of that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Wi-Fi on and external storage mounted: what a download needs. */
    static void readyToDownload() {
        network(ConnectivityManager.TYPE_WIFI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Whether the system lists the download service as running. */
    static boolean downloading() {
        // Looks the service up by its class name in the application context, so a download started
        // from any screen is found.
        return MuzixUtils.isServiceRunning(DownloadPlaylistService.class.getName(), RuntimeEnvironment.getApplication());
    }

    /** Creates a playlist of the user on the server; returns its id. */
    static int newPlaylist(TestUser user, String name, int... tracks) throws Exception {
        // Track ids are put in the order given. With no ids, an empty playlist is created.
        JSONArray ids = new JSONArray();
        for (int t : tracks) {
            ids.put(t);
        }
        // Each playlist is created as public with a fixed default cover. The id is read from
        // data.id of the reply, and getInt throws if it is missing.
        return user.post("playlist/add", new JSONObject().put("name", name).put("public", 1)
                .put("cover", new JSONObject().put("default", "cover-1.png")).put("tracks", ids))
                .getJSONObject("data").getInt("id");
    }

    /** Taps "Профиль" in the bottom menu and waits for the profile screen. */
    static ProfileActivity openProfile(Activity from) throws Exception {
        from.findViewById(R.id.profileBtn).performClick();
        return (ProfileActivity) AppHost.follow(10000);
    }

    /** The laid-out row view at a position (null until the list shows it). */
    static View row(RecyclerView list, int position) {
        // The RecyclerView has no holder for a position that is not laid out, either not yet bound
        // or scrolled off. That gives null here, which callers wait out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The view showing exactly this text under root, or null. */
    static View text(View root, String text) {
        // Depth-first search, the parent before its children and the children in order. The first
        // exact match of the full text wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a list row shows this text, then taps the row's view with this id. */
    static void tapInRow(Activity activity, String rowText, int viewId) {
        View root = activity.getWindow().getDecorView();
        // The row may still be loading. The lambda's result is not kept, so the search runs again
        // once it passes.
        AppHost.idleUntil(() -> text(root, rowText) != null, 10000);
        View row = text(root, rowText);
        // Climbs from the matching TextView to the direct child of a RecyclerView, the row's item
        // view, so viewId is looked up only inside that row. The text must sit inside a
        // RecyclerView row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(viewId).performClick();
    }

    /** Waits for the dialog showing this text, then returns it. */
    static Dialog dialog(String text) {
        // Only the latest dialog is searched, so text shown in a dialog behind a newer one is
        // never found.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    static Dialog dialog() {
        // Returns immediately without waiting, so the result is null if no dialog has been shown
        // yet.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the button or list row of the latest dialog that shows this text; the app then handles the tap. */
    static void tapInDialog(String text) {
        View view = text(dialog(text).getWindow().getDecorView(), text);
        // Dialog text is usually a plain TextView inside a clickable button or row, so it climbs
        // to the nearest clickable ancestor to tap.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // An always-true condition runs the work already queued and then returns, so the app
        // handles the click before the caller goes on.
        AppHost.idleUntil(() -> true, 1000);
    }

    static int count(RecyclerView list) {
        // Returns -1 while there is no adapter, which differs from an empty list's 0. A wait for
        // == 0 therefore cannot pass before the list is set up.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
