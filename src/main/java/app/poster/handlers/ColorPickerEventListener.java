package app.poster.handlers;

import android.util.Log;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * AmbilWarna color picker listener that passes the chosen color to Post_Editor.
 */
public final class ColorPickerEventListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

    public final Post_Editor editor;

    public ColorPickerEventListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * Cancel override: it only logs and leaves the editor unchanged.
     */
    @Override
    public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
        Log.e(Post_Editor.logTag, "onCancel: ");
    }

    /**
     * The chosen color goes to applyColorToViews. Background changes use ColorPickerSelectListener
     * instead.
     */
    @Override
    public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
        this.editor.applyColorToViews(color);
    }
}
