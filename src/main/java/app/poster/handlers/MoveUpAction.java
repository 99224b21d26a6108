package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Action of the text panel's up arrow (repeated by RepeatTouchListener): moves every
 * selected text and sticker up by one step.
 */
public final class MoveUpAction implements View.OnClickListener {

    public final Post_Editor editor;

    public MoveUpAction(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        this.editor.moveSelectedView("decY");
    }
}
