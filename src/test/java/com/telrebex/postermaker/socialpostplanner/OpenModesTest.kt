/*
 * Opens the editor in each mode that its launch intent selects: a template with text and sticker
 * lists, a user frame given by path or URI, a cropped image passed through ImageHelper.bitmap, and
 * a saved design chosen by history position. For each mode it checks the background size and the
 * position and size of each layer. Further tests check what text-editor results do to the canvas,
 * and how cropBitmapToRatio and applyAspectRatio shape the background. Expected boxes are worked
 * out from the canvas side read from main_rel's layout width.
 */
package com.telrebex.postermaker.socialpostplanner

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.poster.database.HistoryDatabase
import app.poster.database.PosterRecord
import app.poster.helpers.ImageHelper
import app.poster.sticker.StickerView
import app.poster.text.TextStickerView
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_Co
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_StickerInfo
import com.telrebex.postermaker.socialpostplanner.post_builder.Social_TextInfo
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OpenModesTest {
    @get:Rule val rule = EditorRule()

    /**
     * ImageHelper.bitmap is static, so it is cleared after each test to keep the cropped-image
     * mode from carrying into the next test.
     */
    @After fun clear() { ImageHelper.bitmap = null }

    private fun Post_Editor.layers() = findViewById<RelativeLayout>(R.id.txt_stkr_rel)
    private fun Post_Editor.shown() = (findViewById<ImageView>(R.id.background_img).drawable as? BitmapDrawable)?.bitmap
    private fun Post_Editor.side() = findViewById<View>(R.id.main_rel).layoutParams.width

    /**
     * A layer's box as x, y, width and height, with positions truncated to whole pixels so they
     * compare with the integer sizes.
     */
    private fun box(v: View) = listOf(v.x.toInt(), v.y.toInt(), v.width, v.height)

    @Test
    fun templateShowsBackgroundTextsAndStickers() {
        // The editor must have written shap1.png into this folder by the end of the test.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".Poster Design Stickers/category1")
        // Template mode reads cat_id, template, profile, mText and sticker. The Post_Co holds the
        // background path, "7" and the ratio.
        val intent = Intent(rule.context, Post_Editor::class.java).putExtra("cat_id", 3)
            .putExtra("template", Post_Co(rule.picture(1200, 800).path, "7", "1:1")).putExtra("profile", "p")
            .putParcelableArrayListExtra("mText", arrayListOf(Social_TextInfo("Hi", "", "#ff0000", "10", "20", "60", "40", "0", "1")))
            .putParcelableArrayListExtra("sticker", arrayListOf(
                Post_StickerInfo("50", "50", "80", "90", File(dir, "shap1.png").path, "", "2", null),
                Post_StickerInfo("0", "0", "30", "30", rule.picture(100, 100, "s.png").path, "10", "3", null)))
        val editor = rule.launch(intent)
        val layers = editor.layers()
        // Layers are added without blocking; the text plus the two stickers make three children.
        rule.pump(3000) { layers.childCount == 3 }
        val side = editor.side()
        // The 1200×800 background is cut to 1:1 and scaled to the canvas side.
        assertEquals(side, editor.shown()!!.height)
        assertEquals(side, editor.shown()!!.width)
        val text = layers.getChildAt(0) as TextStickerView
        assertEquals("Hi", text.textInfo.text)
        // 10..60 % of the width, 20..40 % of the height (its rounding rule: half again)
        assertEquals(listOf(side / 10, side / 5, side / 2, side * 3 / 10), box(text))
        // A sticker's four values act as left, top, right and bottom percentages: 0,0,30,30 gives
        // a 30 % square at the origin. This one, listed second, becomes child 1.
        assertEquals(listOf(0, 0, side * 3 / 10, side * 3 / 10), box(layers.getChildAt(1) as StickerView))
        // 50..80 % across and 50..90 % down give a box of side·3/10 by side·4/10 at the canvas
        // centre.
        assertEquals(listOf(side / 2, side / 2, side * 3 / 10, side * 4 / 10), box(layers.getChildAt(2) as StickerView))
        assertTrue(File(dir, "shap1.png").exists())
        // The progress dialog is dismissed once loading is done.
        assertFalse(editor.progressDialog!!.isShowing)
    }

    @Test
    fun userFrameWithoutFileLoadsThroughGlideOrShowsLoadError() {
        // Given a file URI string rather than a plain path, the editor loads the picture through
        // Glide, without blocking.
        val uri = Uri.fromFile(rule.picture(400, 800)).toString()
        val editor = rule.launch(rule.userFrameIntent("16:9", uri))
        rule.pump(3000) { editor.shown() != null }
        // On a 16:9 canvas the picture's height is side·9/16.
        assertEquals(editor.side() * 9 / 16, editor.shown()!!.height)
        // Destroys the first editor before the second launch.
        rule.controller!!.destroy()
        // A path to a missing file ends in the load-error dialog, whose btn_ok_e finishes the
        // editor.
        val failed = rule.launch(rule.userFrameIntent("1:1", "/no/such.png"))
        rule.pump(3000) { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_ok_e).performClick()
        assertTrue(failed.isFinishing)
    }

    @Test
    fun croppedImageBecomesTheBackground() {
        ImageHelper.bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        // The "cropImg" ratio with no path makes the editor take its background from
        // ImageHelper.bitmap. The 200×100 picture keeps its 2:1 shape, scaled to the canvas width.
        val editor = rule.launch(rule.userFrameIntent("cropImg", null))
        val shown = editor.shown()!!
        assertEquals(2 * shown.height, shown.width)
        assertEquals(editor.side(), shown.width)
    }

    @Test
    fun savedDesignReopensWithItsLayers() {
        val db = HistoryDatabase.getInstance(rule.context)
        // Writes a USER record at 4:3 and one text row directly to the database. It is the only
        // record, so position 0 reopens it.
        val id = db.insert(PosterRecord().apply { type = "USER"; ratio = "4:3"; backgroundPath = rule.picture(900, 900).path })
        db.writableDatabase.insert(HistoryDatabase.TEXT_INFO_TABLE, null, ContentValues().apply {
            put(HistoryDatabase.TEMPLATE_ID, id); put(HistoryDatabase.TEXT, "Saved"); put(HistoryDatabase.POS_X, 12f)
            // POS_Y is never set, and the reopened text is expected at y 0.
            put(HistoryDatabase.WIDTH, 90); put(HistoryDatabase.HEIGHT, 40); put(HistoryDatabase.TEXT_ALPHA, 100) })
        val editor = rule.launch(Intent(rule.context, Post_Editor::class.java).putExtra("position", 0))
        rule.pump(3000) { editor.layers().childCount == 1 }
        // At 4:3 the height is three quarters of the side, within one pixel.
        assertEquals(editor.side() * 0.75, editor.shown()!!.height.toDouble(), 1.0)
        val text = editor.layers().getChildAt(0) as TextStickerView
        assertEquals("Saved", text.textInfo.text)
        assertEquals(listOf(12, 0, 90, 40), box(text))
    }

    @Test
    fun textEditorResultsAddThenUpdateTheTopTextAndRequest4SetsTheDefaultBackground() {
        val editor = rule.launch(rule.userFrameIntent("16:9", rule.picture(600, 600).path))
        // Delivers a text-editor result with request code 808 carrying the text, position and
        // size, then runs the looper briefly.
        val result = { text: String -> shadowOf(editor).callOnActivityResult(808, Activity.RESULT_OK,
            Intent().putExtra("mText", text).putExtra("X", 30f).putExtra("Y", 40f).putExtra("wi", 100).putExtra("he", 50)); rule.pump(200) }
        result("New")
        val layers = editor.layers()
        // With no text selected, the result adds a new text at the given box.
        val top = layers.getChildAt(0) as TextStickerView
        assertEquals("New", top.textInfo.text)
        assertEquals(listOf(30, 40, 100, 50), box(top))
        // After lay_edit, the next result updates the existing text instead of adding one, and the
        // result after that adds again.
        editor.findViewById<View>(R.id.lay_edit).performClick()
        // Dismisses any dialog that lay_edit opened, if there is one.
        ShadowDialog.getLatestDialog()?.dismiss()
        result("Changed")
        assertEquals(1, layers.childCount)
        assertEquals("Changed", top.textInfo.text)
        result("Third")
        assertEquals(2, layers.childCount)
        // Request code 4 with no data sets the default background, which is square.
        shadowOf(editor).callOnActivityResult(4, Activity.RESULT_OK, null)
        assertEquals(editor.shown()!!.height, editor.shown()!!.width)
    }

    @Test
    fun aspectRatiosCropAsCropBitmapToRatioSays() {
        val editor = rule.launch(rule.userFrameIntent("1:1", rule.picture(600, 600).path))
        val wide = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888)
        // An 800×1200 picture cut to 16:9 keeps its full width: 800 / 16·9 = 450, giving 800×450.
        val tall = editor.cropBitmapToRatio(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888), 16, 9)!!
        assertEquals(800 to 450, tall.width to tall.height)
        // A 1200×800 picture that is already 3:2 comes back as the same object.
        assertSame(wide, editor.cropBitmapToRatio(wide, 3, 2))
        // the five named ratios and a custom one, each cut from the wide picture, then scaled
        for ((ratio, size) in mapOf("1:1" to (800 to 800), "16:9" to (1200 to 675), "9:16" to (450 to 800),
                "4:3" to (1066 to 800), "3:4" to (600 to 800), "2:3" to (533 to 800))) {
            // For example, at 4:3 the full 800 px height is kept and the width becomes 800·4/3,
            // truncated to 1066. Only the shape is checked, within 0.02, because the shown bitmap
            // is scaled afterwards.
            editor.applyAspectRatio(ratio, null, wide, "nonCreated")
            val shown = editor.shown()!!
            assertEquals(ratio, size.first.toDouble() / size.second, shown.width.toDouble() / shown.height, 0.02)
        }
        // "W:" loses its empty part, so reading the height throws
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { editor.applyAspectRatio("5:", null, wide, "nonCreated") }
    }
}
