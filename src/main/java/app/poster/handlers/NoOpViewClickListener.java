/*
 * Shared click handler that does nothing, for views that need a listener but no action.
 */
package app.poster.handlers;

import android.view.View;

public final class NoOpViewClickListener implements View.OnClickListener {

    public static final NoOpViewClickListener INSTANCE = new NoOpViewClickListener();

    @Override
    public final void onClick(View v) {
    }
}
