package app.poster.handlers;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import app.poster.text.TextStickerView;

import com.telrebex.postermaker.socialpostplanner.post_common.IdGenerator;
import com.telrebex.postermaker.socialpostplanner.post_customlistener.TextComponentInfo;
import com.telrebex.postermaker.socialpostplanner.post_views.Post_AutoFitET;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;

/**
 * Add button of the add-text dialog: adds a new text sticker, or changes the text of the one
 * being edited.
 */
public final class AddTextConfirmListener implements View.OnClickListener {

    public final Post_Editor editor;
    public final Post_AutoFitET editText;
    public final TextComponentInfo info;
    public final Dialog dialog;

    public AddTextConfirmListener(Post_Editor editor, Post_AutoFitET editText, TextComponentInfo info, Dialog dialog) {
        this.editor = editor;
        this.editText = editText;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String text = this.editText.getText().toString();
        // Blank input adds nothing, and the dialog stays open for another try.
        if (text.trim().isEmpty()) {
            return;
        }
        if (this.info == null) {
            // A new text takes the editor's current font and text colour, and otherwise the
            // default style: full alpha, black shadow of radius 0, no background.
            TextComponentInfo newInfo = new TextComponentInfo();
            newInfo.setText(text);
            newInfo.setFontName(this.editor.fontName);
            newInfo.setTextColor(this.editor.defaultTextColor);
            newInfo.setTextAlpha(100);
            newInfo.setShadowColor(Color.BLACK);
            newInfo.setShadowProg(0);
            newInfo.setBgDrawable("0");
            newInfo.setBgColor(0);
            newInfo.setBgAlpha(255);
            // Centred on the poster canvas: 80% of its width, a fifth of its height.
            RelativeLayout canvas = this.editor.getMainLayout();
            int width = (int) (canvas.getWidth() * 0.8f);
            int height = Math.max(1, canvas.getHeight() / 5);
            newInfo.setWidth(width);
            newInfo.setHeight(height);
            newInfo.setPosX((canvas.getWidth() - width) / 2f);
            newInfo.setPosY((canvas.getHeight() - height) / 2f);
            this.editor.hideAllControls();
            TextStickerView textView = new TextStickerView(this.editor);
            // Added on top, so a later edit finds it as the last child of canvasLayout.
            Post_Editor.canvasLayout.addView(textView);
            textView.setTVFromAddText(true);
            textView.setTextInfo(newInfo, false);
            textView.setParentSize(canvas.getWidth(), canvas.getHeight());
            textView.setId(IdGenerator.nextId());
            textView.setOnTouchCallbackListener(this.editor);
            textView.setBorderVisibility(true);
        } else {
            // Editing: only the text changes; the top child is the text being edited.
            this.info.setText(text);
            RelativeLayout layers = Post_Editor.canvasLayout;
            View top = layers != null && layers.getChildCount() > 0 ? layers.getChildAt(layers.getChildCount() - 1) : null;
            if (top instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) top;
                textView.setTextInfo(this.info, false);
                this.editor.hideAllControls();
                textView.setBorderVisibility(true);
            }
            this.editor.setEditingText(false);
        }
        this.dialog.dismiss();
    }
}
