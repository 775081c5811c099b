package uz.ssd.muzix.callback;

/**
 * Receives the button taps and list picks of DialogManager's dialogs, each with the dialog id.
 */
public interface ProgressListener {
    void onDialogItemSelected(int dialogId, int position, int playlistId);
    void onDialogNegative(int dialogId);
    void onDialogPositive(int dialogId);


}
