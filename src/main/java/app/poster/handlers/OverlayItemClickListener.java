package app.poster.handlers;

import android.view.View;

import app.poster.helpers.ImageHelper;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Overlay list click: shows the chosen overlay over the background and remembers it.
 */
public final class OverlayItemClickListener implements RecyclerItemClickListener.OnItemClickListener {

    public final Post_Editor editor;

    public OverlayItemClickListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * The stored filter index is position + 1, because 0 means no overlay. A position outside the
     * list (e.g. NO_POSITION, -1) is ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
        int[] images = ImageHelper.INSTANCE.overlayImages();
        if (position >= 0 && position < images.length) {
            this.editor.setFilterIndex(position + 1);
            this.editor.showPreviewImage(images[position]);
        }
    }
}
