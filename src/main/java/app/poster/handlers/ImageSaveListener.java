package app.poster.handlers;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Image request listener that passes the loaded bitmap to the editor.
 */
public final class ImageSaveListener implements d.c.a.g.f_2 {

    public final Post_Editor editor;
    public final String name;
    public final String folder;
    public final String extension;

    public ImageSaveListener(Post_Editor editor, String name, String folder, String extension) {
        this.editor = editor;
        this.name = name;
        this.folder = folder;
        this.extension = extension;
    }

    /**
     * Failure overload. Any exception from dismissing the dialog is only printed, so
     * handleLoadFailure() always runs. Returns true, unlike BackgroundSaveListener.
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
        return true;
    }

    @Override
    public boolean a(Object resource, Object obj, d.c.a.g.a.h_2 target, d.c.a.c.a_2 dataSource, boolean isFirstResource) {
        // Assumes the resource is a Bitmap. Any other type throws ClassCastException here.
        Bitmap bitmap = (Bitmap) resource;
        // Saves into the folder given at construction, under the given name and extension.
        this.editor.saveImage(this.name, this.folder, bitmap, this.extension);
        return false;
    }
}
