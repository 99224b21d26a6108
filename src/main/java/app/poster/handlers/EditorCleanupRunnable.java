package app.poster.handlers;

import com.bumptech.glide.Glide;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Clears Glide's disk cache when the editor is destroyed. Must run off the main thread, which is
 * why onDestroy starts it on its own thread.
 */
public final class EditorCleanupRunnable implements Runnable {

    public final Post_Editor editor;

    public EditorCleanupRunnable(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        try {
            Glide.get(this.editor).clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
