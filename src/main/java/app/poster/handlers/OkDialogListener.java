package app.poster.handlers;

import android.content.DialogInterface;

/**
 * Dismisses a dialog when its positive button is clicked.
 */
public final class OkDialogListener implements DialogInterface.OnClickListener {

    public static final OkDialogListener INSTANCE = new OkDialogListener();

    /**
     * Uses dismiss(), not cancel(), so no OnCancelListener on the dialog is triggered.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
