/*
 * Runs a repeating action from one touch. ACTION_DOWN runs it, then the repeat runnable keeps
 * re-posting itself on a main-looper handler. touchedView is the flag shared by the runnable and
 * onTouch, so clearing it on UP or CANCEL ends the loop.
 */
package app.poster.handlers;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Auto-repeat for the nudge arrows: a press fires the action at once, again after
 * initialInterval ms, then every normalInterval ms until the finger lifts. The guide view is
 * shown while the button is held.
 */
public final class RepeatTouchListener implements View.OnTouchListener {

    public final int initialInterval;
    public final int normalInterval;
    public final View guideView;
    public final View.OnClickListener action;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // A run that is already queued when the finger lifts sees null here and stops without
            // posting again.
            if (touchedView != null) {
                action.onClick(touchedView);
                handler.postDelayed(this, normalInterval);
            }
        }
    };

    public RepeatTouchListener(int initialInterval, int normalInterval, View guideView, View.OnClickListener action) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.guideView = guideView;
        this.action = action;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Dropping any pending repeat first keeps a second press from running two loops at
                // once.
                this.handler.removeCallbacks(this.repeat);
                this.touchedView = view;
                this.guideView.setVisibility(View.VISIBLE);
                this.action.onClick(view);
                // With initialInterval 400 and normalInterval 100, the action runs at 0, 400, 500,
                // 600 ms and so on while the button is held.
                this.handler.postDelayed(this.repeat, this.initialInterval);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.handler.removeCallbacks(this.repeat);
                this.touchedView = null;
                this.guideView.setVisibility(View.GONE);
                return true;
            // Other events are consumed too, so the view's own click never fires on release; the
            // action already ran on down.
            default:
                return true;
        }
    }
}
