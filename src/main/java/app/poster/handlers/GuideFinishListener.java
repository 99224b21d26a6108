package app.poster.handlers;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Guide;

import cn.pedant.SweetAlert.SweetAlertDialog;

public final class GuideFinishListener implements SweetAlertDialog.OnSweetClickListener {

    public final Post_Guide guide;

    public GuideFinishListener(Post_Guide guide) {
        this.guide = guide;
    }

    /**
     * Finishes the guide activity first, then calls dialog.dismissWithAnimation() on the passed
     * dialog.
     */
    @Override
    public final void onClick(SweetAlertDialog dialog) {
        this.guide.finish();
        dialog.dismissWithAnimation();
    }
}
