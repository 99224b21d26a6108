package app.poster.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Touch on the work area: when the finger lifts, every control is hidden. Returns false, so the
 * scroll view still handles the touch.
 */
public final class ScrollTouchListener implements View.OnTouchListener {

    public final Post_Editor editor;

    public ScrollTouchListener(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.editor.hideAllControls();
        }
        return false;
    }
}
