/*
 * Passes a tap on the reset button to the editor, which shows a confirmation dialog instead of
 * resetting at once.
 */
package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Reset button: asks first, through the reset dialog.
 */
public final class ResetClickListener implements View.OnClickListener {

    public final Post_Editor editor;

    public ResetClickListener(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        this.editor.showResetDialog();
    }
}
