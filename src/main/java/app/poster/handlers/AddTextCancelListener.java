package app.poster.handlers;

import android.app.Dialog;
import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Cancel button of the add-text dialog.
 */
public final class AddTextCancelListener implements View.OnClickListener {

    public final Post_Editor editor;
    public final Dialog dialog;

    public AddTextCancelListener(Post_Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    /**
     * Closes the dialog and clears the "edit the top text" flag, so the next text result adds a
     * new text instead of changing the top one.
     */
    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        this.editor.setEditingText(false);
    }
}
