package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Action of the text panel's down arrow (repeated by RepeatTouchListener): moves every
 * selected text and sticker down by one step.
 */
public final class MoveDownAction implements View.OnClickListener {

    public final Post_Editor editor;

    public MoveDownAction(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        this.editor.moveSelectedView("incrY");
    }
}
