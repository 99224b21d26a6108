package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.adapter.FontAdapter;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Font grid click: the chosen font goes to the selected text.
 */
public final class FontSelectListener implements FontAdapter.FontClickListener {

    public final Post_Editor editor;

    public FontSelectListener(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onFontClick(String fontName) {
        this.editor.applyTextFont(fontName);
    }
}
