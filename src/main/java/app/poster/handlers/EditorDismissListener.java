/*
 * Runs when its dialog is dismissed and completes Post_Editor's save flow from the state the
 * editor already holds. If the poster file was written, it snapshots the main layout, scales it to
 * a thumbnail and inserts a history PosterRecord built from the editor's settings. It then passes
 * the insert result to saveTextLayers. Afterwards it opens Post_WorkPreview with the saved path,
 * unless an ad is shown first; for an AdManager ad, PreviewOpenCallback opens the preview once the
 * ad closes. A failure in the history step shows the editor's save error dialog instead.
 */
package app.poster.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

    /**
     * Its save state, views and database work drive every branch, and PreviewOpenCallback reads it
     * too.
     */
    public final Post_Editor editor;

    public EditorDismissListener(Post_Editor editor) {
        this.editor = editor;
    }

    /**
     * Dismissal alone starts this flow, so canSave() and the save result must already be set on
     * the editor when the dialog closes.
     */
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
            // Enables the drawing cache only long enough to copy it into a separate bitmap, so the
            // snapshot survives disabling the cache.
            RelativeLayout mainLayout = Post_Editor.getMainLayout(this.editor);
            mainLayout.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
            mainLayout.setDrawingCacheEnabled(false);
            PosterRecord record = null;
            HistoryDatabase mDb = null;
            try {
                if ("".equals(this.editor.getBackgroundPath())) {
                    Bitmap currentBitmap = this.editor.getCurrentBitmap();
                    if (currentBitmap != null) {
                        this.editor.setEncodedImage(ImageHelper.INSTANCE.encodeBitmap(currentBitmap));
                    }
                }
                Bitmap currentBitmap = this.editor.getCurrentBitmap();
                if (currentBitmap != null) {
                    this.editor.setEncodedImage(ImageHelper.INSTANCE.encodeBitmap(currentBitmap));
                }
                if (bitmap != null) {
                    // The cast happens before the integer division, so each side is a truncated
                    // third: a 1000 by 1500 canvas gives 333 by 500.
                    Bitmap scaled = BitmapScaler.scale(bitmap, (int) this.editor.getCanvasWidth() / 3, (int) this.editor.getCanvasHeight() / 3);
                    String thumbnailPath = scaled != null ? ImageHelper.INSTANCE.saveThumbnail(this.editor, scaled) : null;
                    // When scaling or thumbnail saving yields null, no record is written, no error
                    // is shown and the flow continues to the preview.
                    if (thumbnailPath != null) {
                        record = new PosterRecord();
                        record.thumbnailPath = thumbnailPath;
                        record.ratio = this.editor.getAspectRatio();
                        record.backgroundPath = String.valueOf(this.editor.getBackgroundPath());
                        record.backgroundColor = String.valueOf(this.editor.getBackgroundColor());
                        record.overlayIndex = String.valueOf(this.editor.getFilterIndex());
                        // Every record written here is tagged "USER".
                        record.type = "USER";
                        record.templateName = this.editor.getTemplateName();
                        String frameName = this.editor.getFrameName();
                        // A null frame name leaves the record's default frameName in place.
                        if (frameName != null) {
                            record.frameName = frameName;
                        }
                        record.layersData = this.editor.getLayersData();
                        SeekBar opacityBar = this.editor.getTextAlphaSeekBar();
                        // A missing text alpha bar is stored as opacity 0.
                        record.opacity = opacityBar != null ? opacityBar.getProgress() : 0;
                        record.blur = this.editor.getBlurSeekBar().getProgress();
                        mDb = HistoryDatabase.getInstance(this.editor.getApplicationContext());
                        // The same open database goes to saveTextLayers, so text layers are
                        // written against the new row before the close below.
                        this.editor.saveTextLayers(mDb.insert(record), mDb);
                        this.editor.setSaving(true);
                    }
                    // Closed here on success and in both catch blocks on failure.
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
            // interstitialAd.show() is called and the method returns without starting the preview
            // here.
            if (this.editor.getInterstitialAd() != null) {
                InterstitialAd interstitialAd = this.editor.getInterstitialAd();
                if (interstitialAd.isLoaded()) {
                    if (!this.editor.getPrefs().getBoolean("isAdsDisabled", false)) {
                        interstitialAd.show();
                        return;
                    }
                }
            }
            Intent intent;
            if (!this.editor.isPurchased()) {
                // Times are in milliseconds: with an interval of 60000 and a last shown time 90000
                // ms ago, the ad shows and the method returns here.
                if (System.currentTimeMillis() - LastShownStore.getLastShownTime(Post_Editor.getInstance()) > AdManager.getInterval()) {
                    AdManager.getInstance().show(new PreviewOpenCallback(this));
                    return;
                }
                intent = new Intent(this.editor, Post_WorkPreview.class);
            } else {
                intent = new Intent(this.editor, Post_WorkPreview.class);
            }
            // The preview gets the path PosterSaveTask recorded as "uri" and the literal "Poster"
            // as "way".
            intent.putExtra("uri", this.editor.getSavedPath());
            intent.putExtra("way", "Poster");
            this.editor.startActivity(intent);
            return;
        }
        // Device default dialog theme; the OK button uses the shared OkDialogListener, which only
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.editor, android.R.style.Theme_DeviceDefault_Dialog);
        builder.setMessage(ImageHelper.INSTANCE.getStyledText(this.editor, Typeface.DEFAULT, R.string.memoryerror));
        builder.setPositiveButton(ImageHelper.INSTANCE.getStyledText(this.editor, Typeface.DEFAULT, R.string.ok), OkDialogListener.INSTANCE).create().show();
    }
}
