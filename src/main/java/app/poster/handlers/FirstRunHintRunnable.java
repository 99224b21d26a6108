/*
 * Shows a toast pointing to the LAYERS button and shakes that button for 800 ms. The button is
 * read from Post_Editor's static field when the runnable runs. If that field is null the shake is
 * skipped, but the toast still shows.
 */
package app.poster.handlers;

import android.widget.ImageView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * First-run hint on the layers button, posted two seconds after the editor opens.
 */
public final class FirstRunHintRunnable implements Runnable {

    public final Post_Editor editor;

    public FirstRunHintRunnable(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        Toast.makeText(this.editor, "Tap LAYERS to see every layer", Toast.LENGTH_SHORT).show();
        ImageView layersButton = Post_Editor.layersButton;
        if (layersButton != null) {
            YoYo.with(Techniques.Shake).duration(800).playOn(layersButton);
        }
    }
}
