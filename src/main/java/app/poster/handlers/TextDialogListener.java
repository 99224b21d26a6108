package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * AmbilWarna color picker listener that passes the chosen color to the selected text's
 * background.
 */
public final class TextDialogListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

    public final Post_Editor editor;

    public TextDialogListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * Cancel does nothing, so the text background stays as it was.
     */
    @Override
    public void onCancel(AmbilWarnaDialog dialog) {
    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        this.editor.setChildBackground(color);
    }
}
