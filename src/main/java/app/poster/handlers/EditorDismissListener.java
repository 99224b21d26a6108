package app.poster.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.poster.ads.AdManager;
import app.poster.bitmap.BitmapScaler;
import app.poster.database.HistoryDatabase;
import app.poster.database.PosterRecord;
import app.poster.helpers.ImageHelper;
import app.poster.prefs.LastShownStore;

import com.google.android.gms.ads.InterstitialAd;

import com.telrebex.postermaker.socialpostplanner.R;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor;
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_WorkPreview;

/**
 * OnDismissListener for the Post_Editor activity. Handles saving history,
 * ad display, and launching the Post_WorkPreview screen.
 */
public final class EditorDismissListener implements DialogInterface.OnDismissListener {

    public final Post_Editor editor;

    public EditorDismissListener(Post_Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // When canSave() is false, nothing is saved and only the memory error dialog below is
        // shown. A poster file that was not written shows the save error dialog instead of the
        // history record and the preview.
        if (this.editor.canSave()) {
            if (!this.editor.getSaveResult()) {
                this.editor.showSaveErrorDialog();
                return;
            }
            RelativeLayout mainLayout = Post_Editor.getMainLayout(this.editor);
            mainLayout.setDrawingCacheEnabled(true);
            RelativeLayout mainLayout2 = Post_Editor.getMainLayout(this.editor);
            // The cache is copied before it is disabled, since turning the drawing cache off
            // releases the cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(mainLayout2.getDrawingCache());
            RelativeLayout mainLayout3 = Post_Editor.getMainLayout(this.editor);
            mainLayout3.setDrawingCacheEnabled(false);
            PosterRecord pic = null;
            HistoryDatabase mDb = null;
            try {
                if ("".equals(this.editor.getBackgroundPath())) {
                    Bitmap sourceBitmap = this.editor.getCurrentBitmap();
                    if (sourceBitmap != null) {
                        this.editor.setEncodedImage(ImageHelper.INSTANCE.encodeBitmap(sourceBitmap));
                    }
                }
                Bitmap sourceBitmap2 = this.editor.getCurrentBitmap();
                if (sourceBitmap2 != null) {
                    this.editor.setEncodedImage(ImageHelper.INSTANCE.encodeBitmap(sourceBitmap2));
                }
                if (bitmap != null) {
                    // The thumbnail is one third of the poster size, e.g. a 1080x1350 poster gives
                    // 360x450. The int casts truncate.
                    Bitmap scaled = BitmapScaler.scale(bitmap, (int) this.editor.getCanvasWidth2() / 3, (int) this.editor.getCanvasHeight() / 3);
                    String thumbnailPath = scaled != null ? ImageHelper.INSTANCE.saveThumbnail(this.editor, scaled) : null;
                    // A record is built and inserted only when the thumbnail was written.
                    // Otherwise the history is left untouched.
                    if (thumbnailPath != null) {
                        pic = new PosterRecord();
                        pic.thumbnailPath = thumbnailPath;
                        String ratio = this.editor.getAspectRatio();
                        pic.ratio = ratio;
                        pic.backgroundPath = String.valueOf(this.editor.getBackgroundPath());
                        pic.backgroundColor = String.valueOf(this.editor.getBackgroundColor());
                        String overlayIndex = String.valueOf(this.editor.getFilterIndex());
                        pic.overlayIndex = overlayIndex;
                        pic.type = "USER";
                        String templateName = this.editor.getTemplateName();
                        pic.templateName = templateName;
                        String frameName = this.editor.getFrameName();
                        if (frameName != null) {
                            pic.frameName = frameName;
                        }
                        String layersData = this.editor.getLayersData();
                        pic.layersData = layersData;
                        SeekBar opacityBar = this.editor.getAlphaSeekBar2();
                        // A missing opacity bar stores 0.
                        pic.opacity = opacityBar != null ? opacityBar.getProgress() : 0;
                        SeekBar blurBar = this.editor.getBlurSeekBar();
                        pic.blur = blurBar.getProgress();
                        Context applicationContext = this.editor.getApplicationContext();
                        mDb = HistoryDatabase.getInstance(applicationContext);
                        // The inserted row's result and the open database go to the editor before
                        // the database is closed just below.
                        this.editor.saveTextLayers(mDb.insert(pic), mDb);
                        this.editor.setSaving(true);
                    }
                    // The database is closed on success and in both catch blocks, so every path
                    // that opened it also closes it.
                    if (mDb != null) {
                        mDb.close();
                    }
                }
            } catch (Exception e) {
                Log.i("testing", "Exception " + e.getMessage());
                e.printStackTrace();
                if (mDb != null) {
                    mDb.close();
                }
                this.editor.showSaveErrorDialog();
                return;
            } catch (Throwable e) {
                if (mDb != null) {
                    mDb.close();
                }
                this.editor.showSaveErrorDialog();
                return;
            }
            // A failed history insert has returned above with the save error dialog, so the
            // changed flag is cleared and the preview opened only after a good one.
            if (this.editor.isChanged()) {
                this.editor.setChanged(false);
            }
            // When interstitialAd.isLoaded() is true and "isAdsDisabled" is false,
            // interstitialAd2.show() is called and the method returns without starting the preview
            // here.
            if (this.editor.getAdManager() != null) {
                InterstitialAd interstitialAd = this.editor.getAdManager();
                if (interstitialAd.isLoaded()) {
                    SharedPreferences preferences = this.editor.getPrefs();
                    if (!preferences.getBoolean("isAdsDisabled", false)) {
                        InterstitialAd interstitialAd2 = this.editor.getAdManager();
                        interstitialAd2.show();
                        return;
                    }
                }
            }
            Intent intent;
            if (!this.editor.isPurchased()) {
                long currentTimeMillis = System.currentTimeMillis();
                Post_Editor instance = Post_Editor.getInstance();
                // If not ad-free and more than AdManager.getInterval() has passed since the last
                // shown time, an ad is shown. PreviewOpenCallback then opens the preview on close.
                if (currentTimeMillis - LastShownStore.getLastShownTime(instance) > AdManager.getInterval()) {
                    AdManager adManager = AdManager.getInstance();
                    adManager.show(new PreviewOpenCallback(this));
                    return;
                }
                intent = new Intent(this.editor, Post_WorkPreview.class);
            } else {
                intent = new Intent(this.editor, Post_WorkPreview.class);
            }
            // The extras here must stay the same as in PreviewOpenCallback, so the preview gets
            // the same input on both paths.
            intent.putExtra("uri", this.editor.getSavedPath());
            intent.putExtra("way", "Poster");
            this.editor.startActivity(intent);
            return;
        }
        // Shown only when canSave() is false. The OK button just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.editor, android.R.style.Theme_DeviceDefault_Dialog);
        AlertDialog.Builder message = builder.setMessage(ImageHelper.INSTANCE.getStyledText(this.editor, Typeface.DEFAULT, R.string.memoryerror));
        ImageHelper imageHelper = ImageHelper.INSTANCE;
        Post_Editor dialogContext = this.editor;
        Typeface typeface = Typeface.DEFAULT;
        message.setPositiveButton(imageHelper.getStyledText(dialogContext, typeface, R.string.ok), OkDialogListener.INSTANCE).create().show();
    }
}
