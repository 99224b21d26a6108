package app.poster.handlers;

import android.content.DialogInterface;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Positive button of the permission-denied dialog: opens the app's settings page.
 */
public final class GotoSettingsListener implements DialogInterface.OnClickListener {

    public final Post_Editor editor;

    public GotoSettingsListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * Uses cancel(), so any OnCancelListener on the dialog also runs.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.editor.openAppSettings();
    }
}
