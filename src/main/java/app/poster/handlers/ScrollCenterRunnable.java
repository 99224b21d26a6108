package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Posted by centerScrollView() to run after the relayout it asked for.
 */
public final class ScrollCenterRunnable implements Runnable {

    public final Post_Editor editor;
    public final float screenY;
    public final float minY;

    public ScrollCenterRunnable(Post_Editor editor, float screenY, float minY) {
        this.editor = editor;
        this.screenY = screenY;
        this.minY = minY;
    }

    /**
     * After the relayout the centred scroll view needs no extra offset, so a translation left from
     * an earlier drag is cleared. When screenY equals minY nothing moved and nothing is done.
     */
    @Override
    public final void run() {
        if (this.screenY != this.minY) {
            this.editor.getScrollView().setTranslationY(0f);
        }
    }
}
