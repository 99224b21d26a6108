package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Posted when a bottom panel has been closed: centres the work area again once the relayout is
 * done.
 */
public final class OptionsPanelRunnable implements Runnable {

    public final Post_Editor editor;

    public OptionsPanelRunnable(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        this.editor.centerScrollView();
    }
}
