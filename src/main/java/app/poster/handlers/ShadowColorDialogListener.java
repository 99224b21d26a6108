package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * AmbilWarna color picker listener that passes the chosen color to the selected text's shadow.
 */
public final class ShadowColorDialogListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

    public final Post_Editor editor;

    public ShadowColorDialogListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * Cancel does nothing, so the shadow colour stays as it was.
     */
    @Override
    public void onCancel(AmbilWarnaDialog dialog) {
    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        this.editor.applyShadowColor(color);
    }
}
