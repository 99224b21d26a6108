package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Posted once the editor is laid out: loads the saved design at position of the history list.
 */
public final class LoadUserDesignRunnable implements Runnable {

    public final Post_Editor editor;
    public final int position;

    public LoadUserDesignRunnable(Post_Editor editor, int position) {
        this.editor = editor;
        this.position = position;
    }

    @Override
    public final void run() {
        this.editor.new PostLoader().execute(String.valueOf(this.position));
    }
}
