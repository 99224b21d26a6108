/*
 * Saves posters through the Done button and checks what comes out: the PNG under DCIM/Poster
 * Design, the history record with its thumbnail and its text and sticker rows, the preview
 * activity, and the reopened design. Other tests drive the save path directly through
 * setPendingBitmap, showSaveProgress and EditorDismissListener to reach the JPEG output, the
 * folder error and the memory error. Each save waits for the progress dialog and then for the
 * preview to be started. The history test compares every getter of every layer's info before and
 * after reopening, so any field lost in the database round trip fails it.
 */
package com.telrebex.postermaker.socialpostplanner

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import app.poster.database.HistoryDatabase
import app.poster.handlers.EditorDismissListener
import app.poster.prefs.LastShownStore
import app.poster.sticker.StickerView
import app.poster.text.TextStickerView
import com.telrebex.postermaker.socialpostplanner.post_customlistener.TextComponentInfo
import com.telrebex.postermaker.socialpostplanner.post_model.ComponentInfo
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_WorkPreview
import cn.pedant.SweetAlert.SweetAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SaveHistoryTest {
    @get:Rule val rule = EditorRule()

    // As on a device, DCIM lies in external storage (the FileProvider's external-path root).
    @Before fun dcim() = ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())

    private fun open() = rule.launch(rule.userFrameIntent("1:1", rule.picture(1200, 800).path))

    private fun addText(editor: Post_Editor): TextStickerView {
        editor.findViewById<View>(R.id.add_text).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.auto_fit_edit_text).setText("Sale")
        dialog.findViewById<View>(R.id.btnAddTextSDialog).performClick()
        // Returns the newest canvas child, which is the text just added.
        return layers().last() as TextStickerView
    }

    /** Clicks Done and waits for the preview to be started; its intent. */
    private fun save(editor: Post_Editor): Intent {
        rule.pump(100) // a layout pass, as before any user's click
        editor.findViewById<View>(R.id.btn_done).performClick()
        // Done must show a SweetAlert progress dialog before the save work finishes.
        assertTrue(ShadowDialog.getLatestDialog().let { it is SweetAlertDialog && it.isShowing })
        // The save runs without blocking, so the looper is pumped for up to 10000 ms until the
        // preview start is queued.
        rule.pump(10000) { shadowOf(editor).peekNextStartedActivity() != null }
        return shadowOf(editor).nextStartedActivity
    }

    private fun layers() = Post_Editor.canvasLayout!!.let { c -> (0 until c.childCount).map { c.getChildAt(it) } }

    /** Every field of each layer's info, by getter. */
    private fun fields() = layers().map { v ->
        val info: Any = if (v is TextStickerView) v.textInfo else (v as StickerView).get_ST_ComponentInfo()
        // getBitmap is left out, so only the other getter values are compared.
        info.javaClass.methods.filter { it.name.startsWith("get") && it.parameterCount == 0 && it.name != "getBitmap" }
            .associate { it.name to it.invoke(info) }
    }

    /**
     * Editor fields that the reopened design must restore along with its layers.
     */
    private fun state(e: Post_Editor) = listOf(e.aspectRatio, e.tempPath, e.frameName, e.currentColorName, e.layersData, e.pathValue)

    @Test
    fun doneSavesThePosterToDcimAndHistoryAndThePreviewShowsIt() {
        val editor = open()
        addText(editor)
        editor.addStickerView("sticker_love_1", "", null)
        val started = save(editor)
        assertEquals(Post_WorkPreview::class.java.name, started.component!!.className)
        // The preview is started with "Poster" under "way" and the file path under "uri".
        assertEquals("Poster", started.getStringExtra("way"))
        val file = File(started.getStringExtra("uri")!!)
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Poster Design"), file.parentFile)
        // The file name is Photo_ followed by digits, with a .png extension.
        assertTrue(file.name, file.name.matches(Regex("Photo_\\d+\\.png")))
        val side = editor.findViewById<View>(R.id.main_rel).width
        // The saved image is as wide as the laid-out canvas.
        assertEquals(side, BitmapFactory.decodeFile(file.path).width)
        // The capture holds the layers (the legacy canvas records what was drawn).
        assertTrue(shadowOf(Post_Editor.backgroundBitmap).description.contains("sticker_love_1"))
        val db = HistoryDatabase.getInstance(editor)
        // After one save there is exactly one USER record.
        val record = db.getRecords("USER").single()
        assertTrue(File(record.thumbnailPath).isFile)
        // One text row and one STICKER row match the two layers that were added.
        assertEquals(1, db.getTextComponents(record.id.toInt()).size)
        assertEquals(1, db.getComponents(record.id.toInt(), "STICKER").size)

        // The preview, built from the same intent, shows the saved file at full width.
        val preview = Robolectric.buildActivity(Post_WorkPreview::class.java, started).setup().get()
        val shown = preview.findViewById<ImageView>(R.id.preview_image)
        assertEquals(View.VISIBLE, shown.visibility)
        assertEquals(side, (shown.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun withoutPngTheSavedJpgHoldsJpegData() {
        val editor = open()
        // A pending bitmap saved through showSaveProgress(false) comes out as .jpg, and its first
        // two bytes must be the JPEG start marker FF D8.
        editor.setPendingBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        editor.showSaveProgress(false)
        rule.pump(10000) { shadowOf(editor).peekNextStartedActivity() != null }
        val file = File(shadowOf(editor).nextStartedActivity.getStringExtra("uri")!!)
        assertTrue(file.name, file.name.endsWith(".jpg"))
        assertEquals(listOf(0xFF, 0xD8), file.readBytes().take(2).map { it.toInt() and 0xFF })
    }

    @Test
    fun aFolderThatCannotBeMadeEndsTheProgressWithTheErrorAndNoPreview() {
        val editor = open()
        // DCIM lies so deep that its child's path is past the system's length limit.
        var deep = Environment.getExternalStorageDirectory().path
        // Appends segments of up to 200 'd's, each cut short so that the path never passes 4080
        // characters, until it is at least 4077 long.
        while (deep.length < 4077) deep += "/" + "d".repeat(minOf(200, 4080 - deep.length))
        ShadowEnvironment.setExternalStoragePublicDirectory(File(deep).toPath())
        rule.pump(100)
        editor.findViewById<View>(R.id.btn_done).performClick()
        val progress = ShadowDialog.getLatestDialog()
        // The progress dialog closes by itself when the folder cannot be made. After that come the
        // error toast, no preview and an empty history.
        rule.pump(5000) { !progress.isShowing }
        assertFalse(progress.isShowing)
        assertTrue(ShadowToast.showedToast(editor.getString(R.string.create_dir_err)))
        assertNull(shadowOf(editor).nextStartedActivity)
        assertTrue(HistoryDatabase.getInstance(editor).getRecords("USER").isEmpty())
    }

    @Test
    fun historyPositionReopensTheDesignWithEveryStoredField() {
        val editor = open()
        // The first save, with no layers, becomes history position 0, so the design saved next is
        // position 1.
        save(editor) // record 0: no layers
        editor.addStickerView("sticker_love_1", "", null)
        (layers()[0] as StickerView).set_STView_ComponentInfo(ComponentInfo(0, 30f, 40f, 90, 80, 25f, 1.5f,
            "sticker_love_1", "STICKER", 0, Color.RED, 120, 3, 4, 5, 6, "f", "white", 200, 7, "", "1,2", "p", null, null))
        // The text's info is filled the same way before the design is saved.
        addText(editor).setTextInfo(TextComponentInfo(0, "Hi", "font/Serif.ttf", Color.BLUE, 60, Color.GREEN, 5,
            "btxt2", 0, 90, 11f, 12f, 150, 60, 30f, "TEXT", 0, 3, 4, 50, 90, 2, "BIU", "140", "x"), false)
        editor.backgroundMode = "white"
        // Adds a sticker taken from a file path, alongside the named one.
        editor.addStickerView("", rule.picture(50, 50, "own.png").path, null)
        editor.frameName = "frame"
        editor.currentColorName = "#123456"
        editor.layersData = "data"
        save(editor)
        val saved = fields()
        val savedState = state(editor)
        // Takes the first editor fully down before reopening.
        rule.controller!!.pause().stop().destroy()

        val again = rule.launch(Intent(rule.context, Post_Editor::class.java).putExtra("position", 1))
        // Reopening must give three layers: the named sticker, the text and the file sticker.
        rule.pump(8000) { layers().size == 3 }
        assertFalse(again.getProgressDialog()!!.isShowing)
        assertEquals(saved, fields())
        assertEquals(savedState, state(again))
        // After reopening, pathValue points to an existing file.
        assertTrue(File(again.pathValue!!).isFile)
        val background = (again.findViewById<ImageView>(R.id.background_img).drawable as BitmapDrawable).bitmap
        assertEquals(again.findViewById<View>(R.id.main_rel).layoutParams.width, background.width)
    }

    @Test
    fun watermarkUnlessAdsDisabledOrWatermarkRemoved() {
        val editor = open()
        val prefs = LastShownStore(editor).getPreferences()
        for (key in listOf("none", "isAdsDisabled", "removeWatermark")) {
            // clear() removes the previous round's key, so each round has exactly one key set.
            prefs.edit().clear().putBoolean(key, true).commit()
            save(editor)
            // Only in the "none" round, where neither flag is set, must the poster bitmap be a
            // different object from backgroundBitmap. Either flag keeps them the same object.
            assertEquals(key, key == "none", editor.getPosterBitmap() !== Post_Editor.backgroundBitmap)
        }
    }

    @Test
    fun memoryErrorInsteadOfHistoryWhenThePosterCannotBeSaved() {
        val editor = open()
        // With no pending bitmap, the save's dismiss step shows the memory error instead of
        // writing history or starting the preview.
        editor.setPendingBitmap(null)
        // Calling onDismiss(null) runs the listener's end-of-save step without a real dialog.
        EditorDismissListener(editor).onDismiss(null)
        assertEquals(editor.getString(R.string.memoryerror), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertNull(shadowOf(editor).nextStartedActivity)
        assertTrue(HistoryDatabase.getInstance(editor).getRecords("USER").isEmpty())
    }
}
