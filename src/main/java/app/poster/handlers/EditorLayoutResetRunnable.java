package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Hides the layer side panel once it has slid out and shows the LAYERS button again. Stateless, so
 * one shared INSTANCE serves every post.
 */
public final class EditorLayoutResetRunnable implements Runnable {

    public static final EditorLayoutResetRunnable INSTANCE = new EditorLayoutResetRunnable();

    @Override
    public final void run() {
        if (Post_Editor.frameContainer != null) {
            Post_Editor.frameContainer.setVisibility(View.GONE);
        }
        if (Post_Editor.layersButton != null) {
            Post_Editor.layersButton.setVisibility(View.VISIBLE);
        }
    }
}
