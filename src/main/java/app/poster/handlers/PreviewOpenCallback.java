/*
 * Ad callback that, when the ad closes, opens Post_WorkPreview for the saved poster through the
 * owning listener's editor.
 */
package app.poster.handlers;

import android.content.Intent;

import app.poster.ads.AdManager;

import com.telrebex.postermaker.socialpostplanner.social_activity.Post_WorkPreview;

/**
 * Ad callback that opens the poster preview activity.
 */
public final class PreviewOpenCallback implements AdManager.AdCallback {

    public final EditorDismissListener owner;

    public PreviewOpenCallback(EditorDismissListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(this.owner.editor, Post_WorkPreview.class);
        // Same extras as the direct launch in EditorDismissListener: the saved path as "uri" and
        // "Poster" as "way".
        intent.putExtra("uri", this.owner.editor.getSavedPath());
        intent.putExtra("way", "Poster");
        this.owner.editor.startActivity(intent);
    }
}
