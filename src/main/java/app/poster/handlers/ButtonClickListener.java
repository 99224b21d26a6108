package app.poster.handlers;

import android.widget.TextView;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The two buttons of the unsaved-work dialog, told apart by which: 0 "Leave", 1 "Save".
 */
public final class ButtonClickListener implements SweetAlertDialog.OnSweetClickListener {

    public final int which;
    public final Post_Editor editor;

    public ButtonClickListener(int which, Post_Editor editor) {
        this.which = which;
        this.editor = editor;
    }

    /**
     * Leave closes the editor without saving. Save clicks DONE, so it takes the normal save path.
     */
    @Override
    public final void onClick(SweetAlertDialog dialog) {
        dialog.dismissWithAnimation();
        if (this.which == 0) {
            this.editor.finish();
        } else if (this.which == 1) {
            TextView doneText = this.editor.getDoneText();
            if (doneText != null) {
                doneText.performClick();
            }
        }
    }
}
