/*
 * Click handler that finishes the Post_Editor it was built with, whichever view it is attached to.
 */
package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

public final class CloseActivityListener implements View.OnClickListener {

    public final Post_Editor editor;

    public CloseActivityListener(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        this.editor.finish();
    }
}
