/*
 * Sets the editor's separator line to GONE when run. The line is fetched from the editor on each
 * run, and a null line is skipped.
 */
package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.post_views.Post_SaparateLine;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Hides the guide lines after a touch pause.
 */
public final class HideGuidelinesRunnable implements Runnable {

    public final Post_Editor editor;

    public HideGuidelinesRunnable(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        Post_SaparateLine separatorLine = this.editor.getSeparatorLine();
        if (separatorLine != null) {
            separatorLine.setVisibility(View.GONE);
        }
    }
}
