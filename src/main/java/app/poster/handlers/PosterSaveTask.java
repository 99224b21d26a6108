package app.poster.handlers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telrebex.postermaker.socialpostplanner.R;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runnable that saves the poster image to the DCIM folder.
 */
public final class PosterSaveTask implements Runnable {

    public final Post_Editor editor;
    public final boolean saveAsPng;
    public final SweetAlertDialog progressDialog;

    public PosterSaveTask(Post_Editor editor, boolean saveAsPng, SweetAlertDialog progressDialog) {
        this.editor = editor;
        this.saveAsPng = saveAsPng;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        try {
            // Counts as not saved until the poster is compressed into its file.
            this.editor.setSaveResult(false);
            // java.io.File resolves the leading slash as a child name, giving DCIM/Poster Design.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Poster Design");
            // Continues only if the directory exists or was just created. Otherwise it falls
            // through to the error toast.
            if (directory.exists() || directory.mkdirs()) {
                StringBuilder stringBuilder = new StringBuilder();
                // The name is the current time in milliseconds, e.g. 12345 gives "Photo_12345.png"
                // when saveAsPng is true, else "Photo_12345.jpg".
                stringBuilder.append("Photo_");
                stringBuilder.append(System.currentTimeMillis());
                String photoName = stringBuilder.toString();
                String fileName;
                if (this.saveAsPng) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(photoName);
                    stringBuilder.append(".png");
                    fileName = stringBuilder.toString();
                } else {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(photoName);
                    stringBuilder.append(".jpg");
                    fileName = stringBuilder.toString();
                }
                // The full path is stored on the editor first, because the output File and the
                // later preview both read it back from there.
                this.editor.setSavedPath(directory.getPath() + File.separator + fileName);
                File outputFile = new File(this.editor.getSavedPath());
                FileOutputStream fOut = null;
                try {
                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    }
                    fOut = new FileOutputStream(outputFile);
                    Bitmap bitmap = this.editor.getPosterBitmap();
                    // If the poster bitmap is null, width and height are 0. createBitmap then
                    // throws, and the inner catch handles it.
                    int width = bitmap != null ? bitmap.getWidth() : 0;
                    int height = bitmap != null ? bitmap.getHeight() : 0;
                    Bitmap.Config config = bitmap != null ? bitmap.getConfig() : null;
                    Bitmap outputBitmap = Bitmap.createBitmap(width, height, config);
                    Canvas canvas = new Canvas(outputBitmap);
                    // Opaque white (0xFFFFFFFF), so transparent parts of the poster come out
                    // white in the saved file.
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(this.editor.getPosterBitmap(), 0.0f, 0.0f, null);
                    // The compress result is stored as the save result, in the format the file
                    // name gives. setSaving(true) is only reached after the stream is flushed and
                    // closed.
                    this.editor.setSaveResult(outputBitmap.compress(this.saveAsPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fOut));
                    outputBitmap.recycle();
                    fOut.flush();
                    fOut.close();
                    this.editor.setSaving(true);
                    MediaScannerConnection.scanFile(this.editor, new String[]{outputFile.getAbsolutePath()}, null, ScanCompletedListener.INSTANCE);
                    this.editor.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, FileProvider.getUriForFile(this.editor, this.editor.getApplicationContext().getPackageName() + ".provider", outputFile)));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stream is closed, and a poster that was not compressed into it leaves no
                    // partial file.
                    if (fOut != null) {
                        fOut.close();
                    }
                    if (!this.editor.getSaveResult()) {
                        outputFile.delete();
                    }
                }
                // Runs after both success and failure of the write, so the progress dialog is
                // dismissed a second later in either case.
                Thread.sleep(1000);
                this.progressDialog.dismiss();
                return;
            }
            // Reached only when the directory is missing and mkdirs() fails. The toast is shown on
            // the UI thread, and progressDialog is dismissed with nothing saved.
            Log.d("", "Can't create directory to save image.");
            this.editor.runOnUiThread(() -> Toast.makeText(this.editor.getApplicationContext(), this.editor.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show());
            this.progressDialog.dismiss();
        } catch (Exception ignored) {
            this.progressDialog.dismiss();
        }
    }
}
