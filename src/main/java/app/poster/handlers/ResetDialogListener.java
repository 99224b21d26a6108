package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Confirm button of the reset dialog.
 */
public final class ResetDialogListener implements SweetAlertDialog.OnSweetClickListener {

    public final Post_Editor editor;

    public ResetDialogListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * The activity restarts with the intent it was opened with, so the design is back to how the
     * editor opened it.
     */
    @Override
    public final void onClick(SweetAlertDialog dialog) {
        dialog.dismissWithAnimation();
        this.editor.recreate();
    }
}
