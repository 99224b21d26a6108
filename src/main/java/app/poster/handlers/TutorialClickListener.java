/*
 * Starts the guide activity from the editor when the tutorial button is tapped; the editor is not
 * finished, so it stays below the guide.
 */
package app.poster.handlers;

import android.content.Intent;
import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Guide;

/**
 * Tutorial button: opens the guide over the editor.
 */
public final class TutorialClickListener implements View.OnClickListener {

    public final Post_Editor editor;

    public TutorialClickListener(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        // An explicit intent with the editor as context, carrying no extras or flags.
        this.editor.startActivity(new Intent(this.editor, Post_Guide.class));
    }
}
