package uz.ssd.muzix.callback;

/**
 * Receives the choices made in DialogManager dialogs, each with the dialog id.
 */
public interface ProgressListener {
    void onDialogItemSelected(int dialogId, int position, int itemId);
    void onDialogNegativeClicked(int dialogId);
    void onDialogPositiveClicked(int dialogId);


}
