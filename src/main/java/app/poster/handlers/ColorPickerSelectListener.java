package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * AmbilWarna color picker listener that passes the chosen background color to Post_Editor.
 */
public final class ColorPickerSelectListener implements m.a.h_2.a_2 {

    public final Post_Editor editor;

    public ColorPickerSelectListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * Cancel overload: it does nothing, so the current background color stays.
     */
    @Override
    public void a(m.a.h_2 ambilWarnaDialog) {
    }

    /**
     * The chosen color goes to applyBackgroundColor, not applyColor as in
     * ColorPickerEventListener.
     */
    @Override
    public void a(m.a.h_2 ambilWarnaDialog, int color) {
        this.editor.applyBackgroundColor(color);
    }
}
