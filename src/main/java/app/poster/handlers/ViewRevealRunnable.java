package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Posted after a panel slid in: keeps the touched view visible above it. which only names the
 * panel (0 text panel, 1 sticker toolbar); both are handled alike.
 */
public final class ViewRevealRunnable implements Runnable {

    public final int which;
    public final Post_Editor editor;
    public final View view;

    public ViewRevealRunnable(int which, Post_Editor editor, View view) {
        this.which = which;
        this.editor = editor;
        this.view = view;
    }

    @Override
    public final void run() {
        this.editor.dragStickerView(this.view);
    }
}
