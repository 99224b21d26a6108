/*
 * Shows a short toast when the Dexter camera permission request itself errors. Grants and denials
 * arrive through Dexter's permissions listener instead.
 */
package app.poster.handlers;

import android.widget.Toast;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Dexter error listener for the camera permission request: the error is only shown.
 */
public final class CameraPermissionErrorListener implements PermissionRequestErrorListener {

    public final Post_Editor editor;

    public CameraPermissionErrorListener(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onError(DexterError error) {
        // The editor serves as the toast's Context, and the text is a fixed prefix followed by the
        // error's string form.
        Toast.makeText(this.editor, "Error occurred! " + error, Toast.LENGTH_SHORT).show();
    }
}
