package uz.ssd.muzix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;

import uz.ssd.muzix.R;
import uz.ssd.muzix.callback.ProgressListener;
import uz.ssd.muzix.model.Playlist;

/**
 * Keeps at most one dialog per id; every builder method is a no-op when that id is already
 * registered.
 */
public class DialogManager {

    /**
     * Shared by all callers; entries leave only through dismissDialog or a dialog's own dismiss
     * callback.
     */
    private static ArrayList<PendingDialog> pendingDialogs = new ArrayList<>();

    /**
     * Dismiss a dialog by its ID
     * @param id dialog id
     */
    public static void dismissDialog(int id) {
        // Removing the entry before dismiss means the dismiss callback's own removeDialog finds
        // nothing and returns null.
        MaterialDialog d = removeDialog(id);
        if (d != null) {
            d.getBuilder().dismissListener(null);
            d.dismiss();
        }
    }

    /**
     * Retrieve an intent from a dialog by its ID
     * @param id dialog id
     * @return intent
     */
    public static Intent findIntent(int id) {
        // Returns null both when no dialog has this id and when one exists with no intent
        // attached.
        Intent intent = null;
        for (int i = 0; i < pendingDialogs.size(); i++) {
            PendingDialog c = pendingDialogs.get(i);
            // Integer is unboxed here, so ids compare by value rather than by reference.
            if (c.getId() == id) {
                intent = c.getIntent();
                break;
            }
        }
        return intent;
    }

    /**
     * Check if a dialog with supplied ID is currently shown
     * @param id dialog id
     * @return whether dialog exists
     */
    public static boolean hasDialog(int id) {
        Boolean exists = false;
        for (int i = 0; i < pendingDialogs.size(); i++) {
            PendingDialog c = pendingDialogs.get(i);
            if (c.getId() == id) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Retrieve the dialog by its ID and remove it from available dialogs
     * @param id dialog id
     * @return dialog
     */
    private static MaterialDialog removeDialog(int id) {
        // The null check can never fail, since the list is assigned once at class load and never
        // reset.
        if (pendingDialogs != null && pendingDialogs.size() > 0) {
            for (int i = 0; i < pendingDialogs.size(); i++) {
                PendingDialog c = pendingDialogs.get(i);
                if (c.getId() == id) {
                    MaterialDialog d = c.getDialog();
                    // Returns straight after removing, so the shifted index is never read; only
                    // the first match is removed.
                    pendingDialogs.remove(i);
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Show a non-cancelable dialog with a single button
     * @param context app context
     * @param id dialog id -- used for identification/etc
     * @param title dialog title
     * @param content dialog content/description
     * @param loadingText button text
     * @param listener optional callback listener
     * @param intent optional intent to attach
     */
    public static void showAlert(Context context, final int id, String title, String content, String loadingText, final ProgressListener listener, Intent intent) {

        // A repeat call with an id that is already registered is dropped entirely, including its
        // new title, listener and intent.
        if (!hasDialog(id)) {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(title);
            builder.cancelable(false);
            builder.content(content);
            builder.theme(Theme.LIGHT);
            builder.titleColorRes(R.color.appDialogText);
            builder.contentColorRes(R.color.appDialogText);
            builder.backgroundColorRes(R.color.appDialogBG);
            builder.negativeColorRes(R.color.appDialogNegativeText);
            builder.positiveColorRes(R.color.appDialogPositiveText);
            builder.neutralColorRes(R.color.appDialogPositiveText);
            builder.positiveText(loadingText);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // A null listener is allowed; the button click is then ignored.
                    if (listener != null) {
                        listener.onDialogPositiveClicked(id);
                    }
                }
            });
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the registry entry however the dialog closes, so the same id can be
                    // shown again later.
                    removeDialog(id);
                }
            });

            PendingDialog c = new PendingDialog(
                    id,
                    builder.show()
            );

            // Attached after the dialog is built; findIntent reads it back by id until the dialog
            // is removed.
            c.setIntent(intent);
            pendingDialogs.add(c);
        }

    }

    /**
     * Show a cancelable dialog with two buttons
     * @param context app context
     * @param id dialog id -- used for identification/etc
     * @param title dialog title
     * @param text dialog text
     * @param buttonText button text
     * @param otherButtonText second button text
     * @param listener optional callback listener
     * @param intent optional intent to attach
     */
    public static void showOnce(Context context, final int id, String title, String text, String buttonText, String otherButtonText, final ProgressListener listener, Intent intent) {

        if (!hasDialog(id)) {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(title);
            builder.cancelable(true);
            builder.content(text);
            builder.theme(Theme.LIGHT);
            builder.titleColorRes(R.color.appDialogText);
            builder.contentColorRes(R.color.appDialogText);
            builder.backgroundColorRes(R.color.appDialogBG);
            builder.neutralColorRes(R.color.appDialogPositiveText);
            builder.negativeColorRes(R.color.appDialogNegativeText);
            builder.negativeText(otherButtonText);
            // The second button reports through onDialogNegativeClicked, the main button through
            // onDialogPositiveClicked, both with the dialog id.
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if (listener != null) {
                        listener.onDialogNegativeClicked(id);
                    }
                }
            });
            builder.positiveColorRes(R.color.appDialogPositiveText);
            builder.positiveText(buttonText);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if (listener != null) {
                        listener.onDialogPositiveClicked(id);
                    }
                }
            });
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    removeDialog(id);
                }
            });

            PendingDialog c = new PendingDialog(
                    id,
                    builder.show()
            );

            c.setIntent(intent);
            pendingDialogs.add(c);
        }
    }

    /**
     * Show a list dialog of playlists
     * @param context app context
     * @param id dialog id -- used for identification/etc
     * @param title dialog title
     * @param playlists a list of playlists
     * @param submit optional dialog button text
     * @param listener optional callback listener
     * @param intent optional intent to attach
     */
    public static void showPlaylistChooser(Context context, final int id, String title, final ArrayList<Playlist> playlists, String submit, final ProgressListener listener, Intent intent) {

        if (!hasDialog(id)) {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.backgroundColorRes(R.color.appDialogBG);
            builder.titleColorRes(R.color.appDialogText);
            builder.title(title);
            // A null submit text leaves the dialog with no main button and no onDialogPositiveClicked
            // callback.
            if (submit != null) {
                builder.positiveColorRes(R.color.appDialogPositiveText);
                builder.positiveText(submit);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onDialogPositiveClicked(id);
                        }
                    }
                });
            }
            builder.cancelable(true);
            builder.theme(Theme.LIGHT);
            builder.itemsColorRes(R.color.appDialogNegativeText);
            builder.items(playlists);
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int position, CharSequence description) {
                    if (listener != null) {
                        // Position indexes the list passed in, so that list must not shrink while
                        // the dialog is open, or get() throws.
                        listener.onDialogItemSelected(id, position, playlists.get(position).getId());
                    }
                }
            });
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    removeDialog(id);
                }
            });

            PendingDialog c = new PendingDialog(
                    id,
                    builder.show()
            );

            c.setIntent(intent);
            pendingDialogs.add(c);
        }
    }

    /**
     * Show a list dialog of plain items
     * @param context app context
     * @param id dialog id -- used for identification/etc
     * @param title optional dialog title
     * @param items dialog items
     * @param listener optional callback listener
     * @param intent optional intent to attach
     */
    public static void showItems(Context context, final int id, String title, String[] items, final ProgressListener listener, Intent intent) {

        if (!hasDialog(id)) {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.backgroundColorRes(R.color.appDialogBG);
            // A null title skips both the title and its colour.
            if (title != null) {
                builder.titleColorRes(R.color.appDialogText);
                builder.title(title);
            }
            builder.cancelable(true);
            builder.theme(Theme.LIGHT);
            builder.itemsColorRes(R.color.appDialogNegativeText);
            builder.items(items);
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int position, CharSequence description) {
                    if (listener != null) {
                        // -1 is passed where showPlaylistChooser passes a playlist id, because plain items
                        // carry none.
                        listener.onDialogItemSelected(id, position, -1);
                    }
                }
            });
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    removeDialog(id);
                }
            });

            PendingDialog c = new PendingDialog(
                    id,
                    builder.show()
            );

            c.setIntent(intent);
            pendingDialogs.add(c);
        }
    }
}
