/*
 * Stateless dialog button handler that cancels its dialog; cancel, unlike dismiss, also fires any
 * cancel listener.
 */
package app.poster.handlers;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
