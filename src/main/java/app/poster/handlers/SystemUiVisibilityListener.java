/*
 * Applies the editor's system UI flags again whenever the full-screen flag drops out of the
 * reported visibility.
 */
package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * When the system bars come back, the editor's full-screen flags are applied again.
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public final Post_Editor editor;

    public SystemUiVisibilityListener(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // A visibility of 0 (bars shown) passes the mask test; the anchor view is null-checked
        // first, so an unset view is skipped.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && this.editor.getAnchorView() != null) {
            this.editor.getAnchorView().setSystemUiVisibility(this.editor.getSystemUiFlags());
        }
    }
}
