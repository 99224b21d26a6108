package app.poster.handlers;

import android.util.Log;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * AmbilWarna color picker listener that passes the chosen color to Post_Editor.
 */
public final class ColorPickerEventListener implements m.a.h_2.a_2 {

    public final Post_Editor editor;

    public ColorPickerEventListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * Cancel overload: it only logs and leaves the editor unchanged.
     */
    @Override
    public void a(m.a.h_2 ambilWarnaDialog) {
        Log.e(Post_Editor.TAG, "onCancel: ");
    }

    /**
     * The chosen color goes to applyColor. Background changes use ColorPickerSelectListener
     * instead.
     */
    @Override
    public void a(m.a.h_2 ambilWarnaDialog, int color) {
        this.editor.applyColor(color);
    }
}
