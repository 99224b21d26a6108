/*
 * Checks the editor's bottom tabs, option panels, layer list and dialogs. It covers which views
 * become visible after each click or back press, the tab label colours, and what the unsaved-work,
 * reset and load-error dialogs do. The click and back helpers idle the main looper for 600 ms
 * afterwards, so that posted animations and visibility changes have run before the assertions.
 * Texts are added through the add-text dialog and read back from the static canvasLayout. The last
 * two tests call loadImageFromUri and showSaveProgress directly to reach their error dialogs.
 */
package com.telrebex.postermaker.socialpostplanner

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.poster.text.TextStickerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_WorkPreview
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PanelsDialogsTest {
    @get:Rule val rule = EditorRule()

    private fun open() = rule.launch(rule.userFrameIntent("1:1", rule.picture(400, 400).path))
    /**
     * Runs the main-looper tasks that fall due within the next 600 ms. Every click and back helper
     * ends with it.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    private fun Post_Editor.click(id: Int) { findViewById<View>(id).performClick(); settle() }
    private fun Post_Editor.back() { onBackPressed(); settle() }
    private fun Post_Editor.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Makes views visible directly, so a panel state can be set up without the taps that would
     * normally lead to it.
     */
    private fun Post_Editor.show(vararg ids: Int) = ids.forEach { findViewById<View>(it).visibility = View.VISIBLE }
    private fun texts() = Post_Editor.canvasLayout!!.let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
        .filterIsInstance<TextStickerView>()

    private fun addText(editor: Post_Editor, text: String) {
        editor.click(R.id.add_text)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.auto_fit_edit_text).setText(text)
        // btnAddTextSDialog adds the typed text to the canvas as a TextStickerView.
        dialog.findViewById<View>(R.id.btnAddTextSDialog).performClick()
        settle()
    }

    /** The open SweetAlert dialog (unsaved work, reset); [button] is clicked when given. */
    private fun sweet(button: Int? = null): SweetAlertDialog {
        // Fails unless the latest dialog is a SweetAlertDialog and is showing.
        val dialog = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertTrue(dialog.isShowing)
        if (button != null) dialog.findViewById<View>(button).performClick()
        settle()
        return dialog
    }

    @Test
    fun layerPanelListsTheLayersAndSelectsOne() {
        val editor = open()
        addText(editor, "Hello")
        addText(editor, "World")
        editor.click(R.id.btn_layControls)
        assertTrue(editor.shown(R.id.lay_container))
        val rows = editor.findViewById<ViewGroup>(R.id.control_list)
        // Each row reads "Text: " followed by the text, in the order the texts were added.
        assertEquals(listOf("Text: Hello", "Text: World"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
        rows.getChildAt(0).performClick()
        settle()
        // Choosing row 0 selects the first text, so only its border shows. The list then closes
        // and its toggle button stays visible.
        assertEquals(listOf(true, false), texts().map { it.isBorderVisible() })
        assertFalse(editor.shown(R.id.lay_container))
        assertTrue(editor.shown(R.id.btn_layControls))
        addText(editor, "Third")
        editor.click(R.id.btn_layControls)
        // Reopening the list rebuilds it, so the third text now has a row.
        assertEquals(3, rows.childCount)
        // A second press on btn_layControls closes the list.
        editor.click(R.id.btn_layControls)
        assertFalse(editor.shown(R.id.lay_container))
    }

    @Test
    fun tabsOpenTheirPanelsAndColourTheirLabels() {
        val editor = open()
        // The chosen tab's label takes color_add_btn, and every other label stays -1, which is
        // white as an ARGB int.
        val on = ContextCompat.getColor(editor, R.color.color_add_btn)
        val labels = listOf(R.id.bt_text, R.id.bt_sticker, R.id.bt_image, R.id.bt_bg, R.id.bt_effect)
        for ((i, tab) in listOf(R.id.add_text, R.id.add_sticker, R.id.select_artwork, R.id.select_backgnd, R.id.select_effect).withIndex()) {
            editor.click(tab)
            labels.forEachIndexed { j, label ->
                assertEquals(if (i == j) on else -1, editor.findViewById<TextView>(label).currentTextColor)
            }
            // The text tab opens a dialog, closed here with its cancel button. The artwork tab
            // opens the image-source dialog, checked for its gallery option. The other tabs each
            // show their own panel.
            when (tab) {
                R.id.add_text -> ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCancelDialog).performClick()
                R.id.select_artwork -> ShadowDialog.getLatestDialog().apply { assertNotNull(findViewById(R.id.iv_gallery)) }.dismiss()
                else -> assertTrue(editor.shown(mapOf(R.id.add_sticker to R.id.lay_sticker, R.id.select_backgnd to R.id.lay_background,
                    R.id.select_effect to R.id.lay_effects)[tab]!!))
            }
        }
    }

    @Test
    fun upDownButtonsFoldAndUnfoldTheirPanels() {
        val editor = open()
        addText(editor, "Hi")
        val text = texts().single()
        // A down and then an up at the text's centre make a tap, which selects the text and brings
        // up the text options bar.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, text.width / 2f, text.height / 2f, 0))
        settle()
        assertTrue(editor.shown(R.id.lay_TextMain))
        // Adding a sticker brings up the sticker options bar.
        editor.addStickerView("", "", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        assertTrue(editor.shown(R.id.lay_StkrMain))
        // Each up/down button toggles its panel, so two presses bring it back to the state it
        // started in.
        for ((button, panel) in listOf(R.id.btn_up_down1 to R.id.lay_textEdit, R.id.btn_up_down to R.id.seekbar_container)) {
            val was = editor.shown(panel)
            editor.click(button)
            assertEquals(!was, editor.shown(panel))
            editor.click(button)
            assertEquals(was, editor.shown(panel))
        }
    }

    @Test
    fun backClosesOneLevelPerPressThenLeaveFinishes() {
        val editor = open()
        // text options, then sticker options: back folds the panel, the next press asks
        for ((bar, panel) in listOf(R.id.lay_TextMain to R.id.lay_textEdit, R.id.lay_StkrMain to R.id.seekbar_container)) {
            // With an options bar and its panel showing, the first back only folds the panel, and
            // the second opens the unsaved-work dialog.
            editor.show(bar, panel)
            editor.back()
            assertTrue(editor.shown(bar))
            assertFalse(editor.shown(panel))
            assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
            editor.back()
            sweet().dismiss()
            // Hides the bar so that the next round and the later levels start without it.
            editor.findViewById<View>(bar).visibility = View.GONE
        }
        // Back closes these one per press in this order, so after press i exactly the levels after
        // i remain visible.
        val levels = listOf(R.id.lay_sticker, R.id.seekbar_container, R.id.lay_effects, R.id.lay_background, R.id.lay_container)
        levels.forEach { editor.show(it) }
        for (i in levels.indices) {
            editor.back()
            levels.forEachIndexed { j, id -> assertEquals("press $i, level $j", j > i, editor.shown(id)) }
        }
        // With nothing left open, back asks about unsaved work, and confirm finishes the editor.
        editor.back()
        sweet(R.id.confirm_button)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun unsavedDialogSaveRunsTheSaveAndOpensThePreview() {
        val editor = open()
        editor.back()
        // In the unsaved-work dialog, cancel_button is the save choice: it saves, starts the
        // preview with the saved file and leaves the editor open.
        sweet(R.id.cancel_button)
        rule.pump(6000) { shadowOf(editor).peekNextStartedActivity() != null }
        val preview = shadowOf(editor).nextStartedActivity
        assertEquals(Post_WorkPreview::class.java.name, preview.component!!.className)
        assertTrue(File(preview.getStringExtra("uri")!!).exists())
        assertFalse(editor.isFinishing)
    }

    @Test
    fun resetBringsTheDesignBackAndCancelKeepsIt() {
        val editor = open()
        addText(editor, "Mine")
        editor.click(R.id.edit_reset)
        // Cancelling the reset keeps the text.
        sweet(R.id.cancel_button)
        assertEquals(1, texts().size)
        editor.click(R.id.edit_reset)
        // Confirming the reset restarts the editor: after 1000 ms, Post_Editor.instance is a new
        // activity whose canvas is empty and square again.
        sweet(R.id.confirm_button)
        rule.pump(1000)
        assertNotSame(editor, Post_Editor.instance)
        assertTrue(texts().isEmpty())
        val canvas = Post_Editor.instance!!.findViewById<View>(R.id.main_rel).layoutParams
        assertEquals(canvas.width, canvas.height)
    }

    @Test
    fun failedImageLoadOffersContinueOrClose() {
        val editor = open()
        // The file under cacheDir is never written, so loading it fails.
        val missing = Uri.fromFile(File(editor.cacheDir, "gone.png"))
        for (button in listOf(R.id.btn_conti, R.id.btn_ok_e)) {
            // The failure is produced once for each of the two dialog buttons.
            editor.loadImageFromUri(missing, 0, 0, 1024, 0, false)
            rule.pump(4000) { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(button).performClick()
            // Continue only dismisses; OK closes the editor
            assertEquals(button == R.id.btn_ok_e, editor.isFinishing)
            if (button == R.id.btn_conti) assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun saveWithoutMemoryShowsTheMemoryErrorAndSavesNothing() {
        val editor = open()
        // With the editor's bitmap null, showSaveProgress(true) ends in the memory-error alert,
        // and no activity is started.
        editor.bitmap = null
        editor.showSaveProgress(true)
        rule.pump(5000) { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(editor.getString(R.string.memoryerror), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertNull(shadowOf(editor).nextStartedActivity)
    }
}
