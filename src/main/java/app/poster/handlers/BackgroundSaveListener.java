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
 * Image request listener that sets the loaded bitmap as the editor's background.
 */
public final class BackgroundSaveListener implements RequestListener<Bitmap> {

    public final Post_Editor editor;
    public final String ratio;
    public final String backgroundState;

    public BackgroundSaveListener(Post_Editor editor, String ratio, String backgroundState) {
        this.editor = editor;
        this.ratio = ratio;
        this.backgroundState = backgroundState;
    }

    /**
     * Failure override. A failing dismiss is only printed, so handleLoadFailure() still runs.
     * Returns false here, unlike ImageSaveListener.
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
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Glide calls back on a worker thread when the request is submit()ted.
        this.editor.runOnUiThread(() -> {
            // The background is set on the editor before applyAspectRatio runs. The feature mode
            // is always "Background".
            this.editor.setBackgroundBitmap(resource);
            this.editor.applyAspectRatio(this.ratio, "Background", resource, this.backgroundState);
        });
        return false;
    }
}
