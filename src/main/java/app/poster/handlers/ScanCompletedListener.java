package app.poster.handlers;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Media scan callback for a saved poster: only logs the path. Stateless, so one shared INSTANCE
 * serves every scan.
 */
public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    public static final ScanCompletedListener INSTANCE = new ScanCompletedListener();

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.d("ScanCompleted", String.valueOf(path));
    }
}
