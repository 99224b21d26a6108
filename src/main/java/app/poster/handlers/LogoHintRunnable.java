package app.poster.handlers;

import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * One-time hint, posted a second after the editor opens: tells how to save and shakes the DONE
 * button.
 */
public final class LogoHintRunnable implements Runnable {

    public final Post_Editor editor;

    public LogoHintRunnable(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        Toast.makeText(this.editor, "Tap DONE to save your poster", Toast.LENGTH_SHORT).show();
        TextView doneText = this.editor.getDoneText();
        if (doneText != null) {
            YoYo.with(Techniques.Tada).duration(800).playOn(doneText);
        }
    }
}
