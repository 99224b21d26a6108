package app.poster.handlers;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import postermaker.planner.app.core.layout.LayoutChangeListener;

/**
 * Watches the visible height of the activity's window (it changes when the keyboard opens or
 * closes) and tells the listener to reset its panels. Registers itself on construction.
 */
public final class LayoutChangeObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    public final Activity activity;
    public final LayoutChangeListener listener;
    private int lastHeight;

    public LayoutChangeObserver(Activity activity, LayoutChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The first layout only records the height; later layouts report a change of it.
     */
    @Override
    public void onGlobalLayout() {
        View decorView = this.activity.getWindow().getDecorView();
        Rect visibleFrame = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        int height = visibleFrame.height();
        if (this.lastHeight > 0 && height != this.lastHeight) {
            this.listener.resetPanels();
        }
        this.lastHeight = height;
    }
}
