/*
 * Robolectric tests that drive the background and effects panels of Post_Editor with taps and
 * check the bitmap shown in background_img afterwards. Each test launches the editor through
 * EditorRule, and pumps the main looper after every step so that fragment changes and background
 * image work finish before the assertions run. Crop flows take the pending intent from
 * nextStartedActivityForResult and run UCropActivity on it, whose onCreate crops and finishes at
 * once. They then hand its result code and intent back with receiveResult. ImageHelper.bitmap is a
 * static that the cropImg launch reads, so that test sets it before launching.
 */
package com.telrebex.postermaker.socialpostplanner

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.poster.editor.core.fragments.BackgroundCategoryFragment
import app.poster.editor.core.fragments.BackgroundListFragment
import app.poster.helpers.ImageHelper
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    @get:Rule val rule = EditorRule()

    /**
     * Launches a user frame at the given ratio, using a 600x600 red picture as the profile image.
     */
    private fun open(ratio: String = "1:1"): Post_Editor = rule.launch(rule.userFrameIntent(ratio, rule.picture(600, 600).path))

    /**
     * The 100 ms pump lets any work posted by the tap run before the caller asserts.
     */
    private fun Post_Editor.click(id: Int) { findViewById<View>(id).performClick(); rule.pump(100) }

    /**
     * Fails the test if the background holds no BitmapDrawable.
     */
    private fun Post_Editor.shown(): Bitmap = (findViewById<ImageView>(R.id.background_img).drawable as BitmapDrawable).bitmap

    /** Opens the overlay tab of the effects panel and taps its second overlay. */
    private fun Post_Editor.pickOverlay() {
        // The effects panel has to be open before its filter tab can be tapped, which is what
        // makes overlay_recylr shown.
        click(R.id.select_effect)
        click(R.id.btnLayoutFilter)
        val list = findViewById<RecyclerView>(R.id.overlay_recylr)
        // Down and up share one timestamp so the list reads them as a tap, not a long press.
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The point is 5 px inside the left edge of child 1, which is the second item. The
            // list must already have at least two laid-out children.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, list.getChildAt(1).left + 5f, 5f, 0))
        }
    }

    @Test
    fun listItemIsCroppedToThePosterRatioAndScaledToTheCanvas() {
        val editor = open("4:5")
        val panel = editor.findViewById<View>(R.id.lay_background)
        // Two taps toggle the panel shut, and the third reopens it.
        editor.click(R.id.select_backgnd)
        editor.click(R.id.select_backgnd)
        assertEquals(View.GONE, panel.visibility)
        editor.click(R.id.select_backgnd)
        assertEquals(View.VISIBLE, panel.visibility)
        val fm = editor.supportFragmentManager
        assertTrue(fm.findFragmentById(R.id.frameContainerBackground) is BackgroundCategoryFragment)
        (editor.findViewById<LinearLayout>(R.id.background_categories).getChildAt(0) as Button).performClick()
        rule.pump(200)
        assertTrue(fm.findFragmentByTag("back_category_frgm_2") is BackgroundListFragment)
        editor.findViewById<RecyclerView>(R.id.background_grid).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(editor).nextStartedActivityForResult
        // 69 is UCrop.REQUEST_CROP.
        assertEquals(69, started.requestCode)
        val crop = started.intent
        // The 4:5 poster ratio travels as X=4 and Y=5 with free-style off, so requestedRatio
        // returns {4, 5}.
        assertEquals(4f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f))
        assertEquals(5f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        assertFalse(crop.getBooleanExtra(UCrop.EXTRA_FREE_STYLE_CROP, true))
        // For 600x600, cropCentre computes round(600*5/4)=750, which is above 600, so the crop is
        // 480x600. The editor then scales it to the canvas width, keeping a ratio of 0.8.
        val cropper = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get())
        shadowOf(editor).receiveResult(crop, cropper.resultCode, cropper.resultIntent)
        rule.pump(300)
        val bg = editor.shown()
        assertEquals(editor.findViewById<View>(R.id.main_rel).layoutParams.width, bg.width)
        assertEquals(0.8f, bg.width / bg.height.toFloat(), 0.01f)
        // Applying the crop also empties the fragment back stack and hides the panel.
        assertEquals(0, fm.backStackEntryCount)
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun listItemWithoutARatioIsCroppedToThePosterShape() {
        // Set before launch because the cropImg mode takes its picture from ImageHelper.bitmap. A
        // 200x100 bitmap gives a 2:1 shape.
        ImageHelper.bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        val editor = rule.launch(rule.userFrameIntent("cropImg", null))
        val before = editor.shown()
        editor.click(R.id.select_backgnd)
        (editor.findViewById<LinearLayout>(R.id.background_categories).getChildAt(0) as Button).performClick()
        rule.pump(200)
        editor.findViewById<RecyclerView>(R.id.background_grid).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val crop = shadowOf(editor).nextStartedActivityForResult.intent
        // Y defaults to 1f so that a missing extra cannot divide by zero.
        assertEquals(2f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f), 0.02f)
        val cropper = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get())
        shadowOf(editor).receiveResult(crop, cropper.resultCode, cropper.resultIntent)
        rule.pump(300)
        val bg = editor.shown()
        // A crop result has to replace the bitmap object, not edit the old one.
        assertNotSame(before, bg)
        assertEquals(2f, bg.width / bg.height.toFloat(), 0.02f)
    }

    @Test
    fun galleryPictureBecomesTheBackgroundScaledToTheCanvas() {
        val editor = open()
        // Storage permissions are granted before the gallery button is tapped.
        shadowOf(editor.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        editor.click(R.id.select_backgnd)
        editor.click(R.id.btnImgBackground)
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(809, started.requestCode)
        // The height is read before the result arrives, because the picked picture is scaled to
        // fit it.
        val side = editor.findViewById<View>(R.id.background_img).height
        val picked = Intent().setData(Uri.fromFile(rule.picture(300, 900, "tall.png")))
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, picked)
        rule.pump(300)
        val bg = editor.shown()
        assertEquals(side, bg.height)
        // A 300x900 picture scaled to height side gets width side/3, within a 1 px rounding error.
        assertEquals(side / 3f, bg.width.toFloat(), 1f)
        assertEquals(bg.width, editor.findViewById<View>(R.id.main_rel).layoutParams.width)
        assertEquals(View.GONE, editor.findViewById<View>(R.id.lay_background).visibility)
    }

    @Test
    fun colourDialogFillsTheBackgroundAndCancelKeepsIt() {
        val editor = open()
        editor.click(R.id.select_backgnd)
        val before = editor.shown()
        // Each answer reopens the colour dialog, so every button tap gets a fresh dialog.
        fun answer(button: Int) {
            editor.click(R.id.btnColorBackgroundPic)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            rule.pump(100)
        }
        answer(DialogInterface.BUTTON_NEGATIVE)
        // Cancelling must leave the very same bitmap object in place.
        assertSame(before, editor.shown())
        answer(DialogInterface.BUTTON_POSITIVE)
        val bg = editor.shown()
        // Robolectric's bitmap description records the eraseColor call, and with it the colour the
        // dialog filled in.
        assertTrue(shadowOf(bg).description, shadowOf(bg).description.contains("erased with 0xff4149b6"))
        assertEquals(bg.width, editor.findViewById<View>(R.id.main_rel).layoutParams.width)
        assertEquals(View.GONE, editor.findViewById<View>(R.id.lay_background).visibility)
    }

    @Test
    fun overlayIsShownOverTheBackgroundWithItsAlpha() {
        val editor = open()
        editor.pickOverlay()
        val overlay = editor.findViewById<ImageView>(R.id.trans_img)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.lay_filter).visibility)
        // The description names the drawable resource the overlay bitmap was decoded from.
        assertTrue(shadowOf((overlay.drawable as BitmapDrawable).bitmap).description.contains("overlay_2"))
        editor.findViewById<SeekBar>(R.id.seek).progress = 150
        assertEquals(150, overlay.imageAlpha)
    }

    @Test
    fun blurLayerAndEffectFilterFollowTheirBars() {
        val editor = open()
        val blurBar = editor.findViewById<SeekBar>(R.id.seek_blur)
        val blur = editor.findViewById<ImageView>(R.id.background_blur)
        // Moving the blur bar alone shows the blur layer, with the progress used directly as the
        // image alpha.
        blurBar.progress = 120
        assertEquals(View.VISIBLE, blur.visibility)
        assertEquals(120, blur.imageAlpha)
        val effect = editor.findViewById<SeekBar>(R.id.seek_tailys)
        val plain = editor.shown()
        // The effects tab is not selected yet, so this move must leave the bitmap untouched.
        effect.progress = 200
        assertSame(plain, editor.shown())
        editor.pickOverlay()
        editor.click(R.id.btnLayoutEffect)
        effect.progress = 150
        val filtered = editor.shown()
        assertNotSame(plain, filtered)
        // The filtered bitmap also becomes the editor's currentBitmap.
        assertSame(filtered, editor.currentBitmap)
        assertEquals(plain.width, filtered.width)
        assertTrue(shadowOf(filtered).description.endsWith("with ColorMatrixColorFilter"))
        // Called directly, because setting the progress does not fire the stop-tracking callback.
        // The blurred copy arrives asynchronously, so the pump waits up to 1500 ms for a drawable.
        editor.onStopTrackingTouch(blurBar)
        rule.pump(1500) { blur.drawable != null }
        assertEquals(View.VISIBLE, blur.visibility)
        assertEquals(filtered.width, (blur.drawable as BitmapDrawable).bitmap.width)
        // The blur layer holds its own copy, at the same width as the filtered bitmap.
        assertNotSame(filtered, (blur.drawable as BitmapDrawable).bitmap)
        // A progress of 0 hides the blur layer again.
        blurBar.progress = 0
        assertEquals(View.GONE, blur.visibility)
    }
}
