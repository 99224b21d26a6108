package app.poster.handlers;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import java.util.List;

/**
 * Dexter permission listener: when every permission is granted it opens the camera.
 */
public final class CameraPermissionListener implements MultiplePermissionsListener {

    public final Post_Editor editor;

    public CameraPermissionListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * A permanently denied permission can only be granted in the app settings, so the editor
     * offers to open them. Any other denial does nothing.
     */
    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            this.editor.launchCamera();
        } else if (report.isAnyPermissionPermanentlyDenied()) {
            this.editor.showPermissionDialog();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        token.continuePermissionRequest();
    }
}
