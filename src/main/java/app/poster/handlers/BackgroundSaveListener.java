package app.poster.handlers;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Image request listener that sets the loaded bitmap as the editor's background.
 */
public final class BackgroundSaveListener implements d.c.a.g.f_2 {

    public final Post_Editor editor;
    public final String name;
    public final String extension;

    public BackgroundSaveListener(Post_Editor editor, String name, String extension) {
        this.editor = editor;
        this.name = name;
        this.extension = extension;
    }

    /**
     * Failure overload. A failing dismiss is only printed, so handleLoadFailure() still runs.
     * Returns false here, unlike ImageSaveListener.
     */
    @Override
    public boolean a(d.c.a.c.b.y e, Object model, d.c.a.g.a.h_2 target, boolean isFirstResource) {
        try {
            ProgressDialog progressDialog = this.editor.getProgressDialog();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.editor.handleLoadFailure();
        return false;
    }

    @Override
    public boolean a(Object resource, Object obj, d.c.a.g.a.h_2 target, d.c.a.c.a_2 dataSource, boolean isFirstResource) {
        Bitmap bitmap = (Bitmap) resource;
        // The background is set on the editor before saving, so it appears even if saving fails.
        // The folder is always "Background".
        this.editor.setBackgroundBitmap(bitmap);
        this.editor.saveImage(this.name, "Background", bitmap, this.extension);
        return false;
    }
}
