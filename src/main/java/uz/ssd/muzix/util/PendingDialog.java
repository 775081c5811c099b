package uz.ssd.muzix.util;

import android.content.Intent;

import d.a.a.f_2;

/**
 * Pairs a dialog id with its dialog and an optional intent, which is set after construction and
 * may stay null.
 */
class PendingDialog {

    private Integer id;
    private f_2 dialog;
    private Intent intent;

    public PendingDialog(Integer id, f_2 dialog) {
        this.id = id;
        this.dialog = dialog;
    }

    public Intent getIntent() {
        return intent;
    }

    public Integer getId() {
        return id;
    }

    public f_2 getDialog() {
        return dialog;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
