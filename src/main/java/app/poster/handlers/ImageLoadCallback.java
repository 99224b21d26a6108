package app.poster.handlers;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image request listener that adds the loaded picture to the poster as a sticker.
 */
public final class ImageLoadCallback implements RequestListener<Bitmap> {

    public final Post_Editor editor;

    public ImageLoadCallback(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // Glide calls back on a worker thread when the request is submit()ted.
        this.editor.runOnUiThread(this.editor::handleLoadFailure);
        return false;
    }

    /**
     * The picture is written to stickers/img_<time>.png under the app's files, so the saved design
     * can load it again. If the file cannot be written, the sticker still shows the bitmap but
     * keeps no path.
     */
    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        File file = new File(this.editor.getFilesDir(), "stickers/img_" + System.currentTimeMillis() + ".png");
        String path;
        try {
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                resource.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            path = file.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
            path = "";
        }
        String stickerPath = path;
        // Glide calls back on a worker thread when the request is submit()ted.
        this.editor.runOnUiThread(() -> {
            this.editor.setBackgroundMode("colored");
            this.editor.addStickerView("", stickerPath, resource);
        });
        return false;
    }
}
