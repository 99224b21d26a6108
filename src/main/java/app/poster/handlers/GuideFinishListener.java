package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Guide;

public final class GuideFinishListener implements c.a.a.o.a_2 {

    public final Post_Guide guide;

    public GuideFinishListener(Post_Guide guide) {
        this.guide = guide;
    }

    /**
     * Finishes the guide activity first, then calls dialog.j() on the passed dialog.
     */
    @Override
    public final void a(c.a.a.o dialog) {
        this.guide.finish();
        dialog.j();
    }
}
