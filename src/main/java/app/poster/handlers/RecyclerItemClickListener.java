/*
 * Hooks into a RecyclerView's touch stream and passes each event to a gesture detector. When the
 * detector completes a single tap over a child, the tapped child and its adapter position go to
 * the OnItemClickListener.
 */
package app.poster.handlers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a single tap on a RecyclerView item into onItemClick(item view, adapter position).
 * Touches are never intercepted, so scrolling works as usual.
 */
public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    /** Told which item was tapped. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public final OnItemClickListener listener;
    public final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent return true only for the
                // up event that ends a tap, so drags and long presses report no click.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && this.listener != null && this.gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition gives -1 (NO_POSITION) for a child no longer bound to the
            // adapter, so listeners must range-check the position.
            this.listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
