/*
 * Pulls the editor's scroll view back to the top edge if it sits above it, then clicks the
 * editor's image button.
 */
package app.poster.handlers;

import android.widget.ScrollView;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Scroll reset for Post_Editor.
 */
public final class ScrollResetRunnable implements Runnable {

    public final Post_Editor editor;

    public ScrollResetRunnable(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        ScrollView scrollView = editor.getScrollView();
        // Only a negative Y is reset; a view moved down stays where it is.
        if (scrollView.getY() < 0) {
            scrollView.setY(0.0f);
        }
        Post_Editor.getImageButton(this.editor).performClick();
    }
}
