/*
 * Click handler that moves its Post_Guide to the next page by passing it to the static
 * showNextPage.
 */
package app.poster.handlers;

import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Guide;

public final class GuideClickListener implements View.OnClickListener {

    public final Post_Guide guide;

    public GuideClickListener(Post_Guide guide) {
        this.guide = guide;
    }

    @Override
    public final void onClick(View view) {
        Post_Guide.showNextPage(this.guide);
    }
}
