package app.poster.handlers;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Image request listener that passes the loaded bitmap to the editor.
 */
public final class ImageSaveListener implements RequestListener<Bitmap> {

    public final Post_Editor editor;
    public final String ratio;
    public final String featureMode;
    public final String backgroundState;

    public ImageSaveListener(Post_Editor editor, String ratio, String featureMode, String backgroundState) {
        this.editor = editor;
        this.ratio = ratio;
        this.featureMode = featureMode;
        this.backgroundState = backgroundState;
    }

    /**
     * Failure override. Any exception from dismissing the dialog is only printed, so
     * handleLoadFailure() always runs. Returns true, unlike BackgroundSaveListener.
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // Glide calls back on a worker thread when the request is submit()ted.
        this.editor.runOnUiThread(() -> {
            try {
                ProgressDialog progressDialog = this.editor.getProgressDialog();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.editor.handleLoadFailure();
        });
        return true;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Glide calls back on a worker thread when the request is submit()ted.
        this.editor.runOnUiThread(() -> {
            // Crops to the ratio given at construction and sets the result as the background.
            this.editor.applyAspectRatio(this.ratio, this.featureMode, resource, this.backgroundState);
        });
        return false;
    }
}
