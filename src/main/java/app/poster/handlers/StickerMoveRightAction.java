package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Action of the sticker panel's right arrow (repeated by RepeatTouchListener): moves every
 * selected text and sticker right by one step.
 */
public final class StickerMoveRightAction implements View.OnClickListener {

    public final Post_Editor editor;

    public StickerMoveRightAction(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        this.editor.moveSelectedView("incrX");
    }
}
