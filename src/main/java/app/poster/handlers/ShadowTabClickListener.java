/*
 * Toggles the editor's shadow colour panel and shadow settings panel so that exactly one of them
 * is visible after each tap.
 */
package app.poster.handlers;

import android.view.View;
import android.widget.RelativeLayout;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Switches between the two shadow tabs: the visible one is hidden and the other one shown.
 */
public final class ShadowTabClickListener implements View.OnClickListener {

    public final Post_Editor editor;

    public ShadowTabClickListener(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        RelativeLayout first = this.editor.getShadowColorPanel();
        RelativeLayout second = this.editor.getShadowSettingsPanel();
        // If either panel is missing, nothing is toggled and no null is dereferenced.
        if (first == null || second == null) {
            return;
        }
        // A first panel that is INVISIBLE also counts as hidden, so it becomes VISIBLE.
        boolean showFirst = first.getVisibility() != View.VISIBLE;
        first.setVisibility(showFirst ? View.VISIBLE : View.GONE);
        second.setVisibility(showFirst ? View.GONE : View.VISIBLE);
    }
}
