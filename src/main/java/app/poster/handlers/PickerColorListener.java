package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import uz.shift.colorpicker.OnColorChangedListener;

/**
 * Listener of the four LineColorPicker rows; which names the row.
 */
public final class PickerColorListener implements OnColorChangedListener {

    public final int which;
    public final Post_Editor editor;

    public PickerColorListener(int which, Post_Editor editor) {
        this.which = which;
        this.editor = editor;
    }

    /**
     * 0 (sticker colour) and 1 (text colour) colour the selected views, 2 is the text shadow
     * colour, 3 the text background colour. Any other value does nothing.
     */
    @Override
    public void onColorChanged(int color) {
        switch (this.which) {
            case 0:
            case 1:
                this.editor.applyColorToViews(color);
                break;
            case 2:
                this.editor.applyShadowColor(color);
                break;
            case 3:
                this.editor.setChildBackground(color);
                break;
            default:
                break;
        }
    }
}
