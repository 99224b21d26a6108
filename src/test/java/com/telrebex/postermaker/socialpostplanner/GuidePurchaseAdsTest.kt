/*
 * Drives the poster editor under Robolectric through its tutorial guide, its first-launch sound
 * and hints, and the interstitial ad shown on save to unpaid users. Each test opens the editor on
 * a 1200×800 user picture at 1:1 through EditorRule. The ad tests put a counting fake into
 * AdManager's interstitial by reflection, then count how often it is shown across saves. The save
 * helper waits for the preview activity and checks that it carries the editor's saved path. The
 * purchase tests feed Purchase lists to checkPurchases and read isPurchased, and the last test
 * switches "isAdsDisabled" to watch the image-source dialog's ad area.
 */
package com.telrebex.postermaker.socialpostplanner

import android.view.View
import android.widget.TextView
import app.poster.ads.AdManager
import app.poster.prefs.LastShownStore
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.InterstitialAd
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Guide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GuidePurchaseAdsTest {
    /**
     * EditorRule supplies the launch, picture, intent and pump helpers that every test here uses.
     */
    @get:Rule val rule = EditorRule()

    /** A loaded interstitial (test only) that counts how often it is shown. */
    private class LoadedAd : InterstitialAd(null) {
        // Each show() call adds one to this count, which the tests compare with the number of ads
        // they expect.
        var shown = 0
        // Reporting itself as loaded lets the editor's ad path reach show() without any loading.
        override fun isLoaded() = true
        override fun show() { shown++ }
    }

    private fun open() = rule.launch(rule.userFrameIntent("1:1", rule.picture(1200, 800).path))

    /**
     * Writes the fake into the private interstitialAd field of the AdManager singleton, so the
     * editor's next save sees it. The fake is returned so the test can read its counter.
     */
    private fun installAd() = LoadedAd().also {
        AdManager::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }
            .set(AdManager.getInstance(), it)
    }

    /** Taps DONE and waits for the preview of the saved file. */
    private fun save(editor: Post_Editor) {
        editor.findViewById<View>(R.id.btn_done).performClick()
        // Pumps for up to 8000 ms until an activity start is queued. peek leaves the start in
        // place so the next line can take it.
        rule.pump(8000) { shadowOf(editor).peekNextStartedActivity() != null }
        val preview = shadowOf(editor).nextStartedActivity
        // Only the simple class name is compared, so the check holds whatever package the preview
        // activity lives in.
        assertEquals("Post_WorkPreview", preview.component!!.shortClassName.substringAfterLast('.'))
        assertEquals(editor.savedPath!!, preview.getStringExtra("uri"))
    }

    @Test
    fun tutorialButtonOpensTheGuideWhichPagesOnAndFinishes() {
        val editor = open()
        editor.findViewById<View>(R.id.edit_video_tutorial).performClick()
        // Builds the guide from the intent the tutorial button started, so it gets whatever extras
        // the editor put there.
        val guide = Robolectric.buildActivity(Post_Guide::class.java, shadowOf(editor).nextStartedActivity)
            .setup().get()
        val caption = guide.findViewById<TextView>(R.id.guide_caption)
        val next = guide.findViewById<View>(R.id.guide_next)
        val seen = mutableSetOf(caption.text.toString())
        // Paging PAGE_COUNT-1 times from the first page must show a new caption each time. Any
        // repeated caption would leave the set smaller than PAGE_COUNT.
        repeat(Post_Guide.PAGE_COUNT - 1) { next.performClick(); seen += caption.text.toString() }
        assertEquals(Post_Guide.PAGE_COUNT, seen.size)
        // No dialog may appear while pages remain.
        assertNull(ShadowDialog.getLatestDialog())
        // A further Next on the last page keeps the page index at PAGE_COUNT-1 and brings up the
        // completion dialog instead.
        next.performClick()
        assertEquals(Post_Guide.PAGE_COUNT - 1, guide.page)
        val done = ShadowDialog.getLatestDialog() as SweetAlertDialog
        // The guide stays open until the dialog's confirm button is pressed.
        assertFalse(guide.isFinishing)
        done.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        assertTrue(guide.isFinishing)
    }

    @Test
    fun soundAndHintsComeOnTheFirstLaunchOnly() {
        // Gives every media source a 60 s duration so the shadow player can start and report
        // playing.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val first = open()
        assertTrue(first.mediaPlayer!!.isPlaying)
        // The two hints arrive as toasts, possibly after a delay, so the looper is advanced for up
        // to 4000 ms.
        rule.pump(4000) { ShadowToast.shownToastCount() >= 2 }
        assertTrue(ShadowToast.showedToast("Tap LAYERS to see every layer"))
        assertTrue(ShadowToast.showedToast("Tap DONE to save your poster"))
        // Takes the first editor fully down so that the second launch counts as a later one.
        rule.controller!!.pause().stop().destroy()
        val second = open()
        rule.pump(3000)
        // On the second launch no player is created, and the toast count stays at the two from the
        // first launch.
        assertNull(second.mediaPlayer)
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun unpaidSaveShowsTheAdThenThePreviewAndRespectsTheInterval() {
        val editor = open()
        assertFalse(editor.isPurchased)
        val ad = installAd()
        save(editor)
        assertEquals(1, ad.shown)
        val last = LastShownStore.getLastShownTime(editor)
        // Showing the ad stores the time it was shown, which must lie within one interval of now.
        assertTrue(System.currentTimeMillis() - last < AdManager.getInterval())
        save(editor)
        // A save inside the interval does not show the ad again.
        assertEquals(1, ad.shown)
        // Moving the stored time back by more than one interval makes the next save eligible for
        // an ad.
        LastShownStore.setLastShownTime(editor, last - AdManager.getInterval() - 1)
        save(editor)
        assertEquals(2, ad.shown)
    }

    @Test
    fun onlyAPurchasedItemMakesTheEditorAdFree() {
        val editor = open()
        val ad = installAd()
        // A pending purchase leaves the editor unpaid, even for the "pro" item.
        editor.checkPurchases(listOf(Purchase(Purchase.PurchaseState.PENDING, false, listOf("pro"))))
        assertFalse(editor.isPurchased)
        editor.checkPurchases(listOf(Purchase(Purchase.PurchaseState.PURCHASED, true, listOf("pro"))))
        assertTrue(editor.isPurchased)
        // The purchased state suppresses the interstitial on save.
        save(editor)
        assertEquals(0, ad.shown)
        // An empty purchase list turns isPurchased off again, so the status follows the latest
        // list.
        editor.checkPurchases(emptyList())
        assertFalse(editor.isPurchased)
    }

    @Test
    fun imageSourceDialogHidesItsAdAreaWhenAdsAreDisabled() {
        val editor = open()
        fun adArea(): Int {
            editor.findViewById<View>(R.id.select_artwork).performClick()
            // Each call opens a fresh image-source dialog, so the visibility reflects the
            // preference at that moment.
            return ShadowDialog.getLatestDialog().findViewById<View>(R.id.rv_lay).visibility
        }
        assertEquals(View.VISIBLE, adArea())
        // commit() writes at once, so the next dialog reads the new value.
        editor.prefs!!.edit().putBoolean("isAdsDisabled", true).commit()
        assertEquals(View.GONE, adArea())
    }
}
