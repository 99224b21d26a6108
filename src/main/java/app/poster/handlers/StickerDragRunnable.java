/*
 * Runnable that passes the editor's current sticker view to the editor's own dragStickerView when
 * run.
 */
package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

public final class StickerDragRunnable implements Runnable {

    public final Post_Editor editor;

    public StickerDragRunnable(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        this.editor.dragStickerView(this.editor.getStickerView());
    }
}
