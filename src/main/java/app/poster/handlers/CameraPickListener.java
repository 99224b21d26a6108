package app.poster.handlers;

import android.app.Dialog;
import android.view.View;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Camera option of the image source dialog.
 */
public final class CameraPickListener implements View.OnClickListener {

    public final Post_Editor editor;
    public final Dialog dialog;

    public CameraPickListener(Post_Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    /**
     * The dialog closes first; the camera opens once the permissions are granted.
     */
    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        this.editor.requestCameraPermissions();
    }
}
