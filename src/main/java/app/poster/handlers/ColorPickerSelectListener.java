package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * AmbilWarna color picker listener that passes the chosen background color to Post_Editor.
 */
public final class ColorPickerSelectListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

    public final Post_Editor editor;

    public ColorPickerSelectListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * Cancel override: it does nothing, so the current background color stays.
     */
    @Override
    public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
    }

    /**
     * The chosen color goes to updateViewColor, not applyColorToViews as in
     * ColorPickerEventListener.
     */
    @Override
    public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
        this.editor.updateViewColor(color);
    }
}
