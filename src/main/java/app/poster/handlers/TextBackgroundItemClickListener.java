package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.adapter.TextBackgroundAdapter;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Text background list click: the drawable "btxt<position>" goes behind the selected text, and
 * the list marks it.
 */
public final class TextBackgroundItemClickListener implements RecyclerItemClickListener.OnItemClickListener {

    public final Post_Editor editor;

    public TextBackgroundItemClickListener(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onItemClick(View view, int position) {
        this.editor.applyTvBackground("btxt" + position);
        TextBackgroundAdapter adapter = this.editor.getBackgroundAdapter();
        if (adapter != null) {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    }
}
