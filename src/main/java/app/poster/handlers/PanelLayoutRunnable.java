package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Posted after a new background resized the poster canvas: centres the work area once the new
 * size is laid out.
 */
public final class PanelLayoutRunnable implements Runnable {

    public final Post_Editor editor;

    public PanelLayoutRunnable(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        this.editor.centerScrollView();
    }
}
