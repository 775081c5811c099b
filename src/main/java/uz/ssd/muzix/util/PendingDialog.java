/*
 * Pairs a shown dialog with the id it was registered under, plus an optional intent set after
 * construction. getId returns a boxed Integer, which DialogManager's == checks against an int
 * unbox.
 */
package uz.ssd.muzix.util;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

class PendingDialog {

    private Integer id;
    private MaterialDialog dialog;
    private Intent intent;

    public PendingDialog(Integer id, MaterialDialog dialog) {
        this.id = id;
        this.dialog = dialog;
    }

    public Intent getIntent() {
        return intent;
    }

    public Integer getId() {
        return id;
    }

    public MaterialDialog getDialog() {
        return dialog;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
