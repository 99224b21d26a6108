/*
 * Exercises text layers in the editor under Robolectric, from the add-text dialog through every
 * control of the text panel. Before each test, @Before opens a 1:1 user-frame editor, and the
 * helpers click views, set seek bars and dispatch touches. Each helper idles the main looper
 * afterwards so that posted work runs before the assertions. Texts are read as the TextStickerView
 * children of Post_Editor.canvasLayout, in child order, and their state is checked through
 * textInfo. Most tests start with two texts, the second one selected, and assert two things.
 * First, every control writes only to the selected text. Second, selecting a text loads its stored
 * values back into the shared controls.
 */
package com.telrebex.postermaker.socialpostplanner

import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.poster.text.TextStickerView
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TextLayerTest {
    @get:Rule val rule = EditorRule()
    private lateinit var ed: Post_Editor
    /**
     * The colour the AmbilWarna dialogs are expected to open on, so pressing OK without changing
     * anything must write exactly this value.
     */
    private val accent = Color.parseColor("#4149b6")

    @Before fun open() {
        ed = rule.launch(rule.userFrameIntent("1:1", rule.picture(600, 600).path))
    }

    /**
     * idleFor advances the looper clock by ms and runs every task that falls due in that window.
     * This is what lets delayed work, such as repeated nudges, take place.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun <T : View> v(id: Int): T = ed.findViewById(id)
    private fun click(vararg ids: Int) = ids.forEach { v<View>(it).performClick(); idle() }
    private fun seek(id: Int, p: Int) { v<SeekBar>(id).progress = p; idle() }
    private fun progress(id: Int) = v<SeekBar>(id).progress
    /**
     * Reads the static canvasLayout instead of a view id, so it fails with a null pointer if the
     * editor has not created that layout.
     */
    private fun texts() = Post_Editor.canvasLayout!!.let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
        .filterIsInstance<TextStickerView>()
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE

    /** Types [text] (null: leaves the field) into the add-text dialog and presses [button]. */
    private fun dialog(text: String?, button: Int) {
        // Always acts on the most recently shown dialog, so it must come right after the click
        // that opens the add-text dialog.
        val d = ShadowDialog.getLatestDialog()
        text?.let { d.findViewById<EditText>(R.id.auto_fit_edit_text).setText(it) }
        d.findViewById<View>(button).performClick()
        idle()
    }

    private fun addText(s: String): TextStickerView {
        click(R.id.add_text)
        dialog(s, R.id.btnAddTextSDialog)
        return texts().last()
    }

    /** Touch events at the view's centre, [dx] to the right; the view gets them as from its parent. */
    private fun touch(view: View, vararg actions: Int, dx: Float = 0f) {
        val t = SystemClock.uptimeMillis()
        // Coordinates are in the view's own space, at its centre plus dx. Every event shares one
        // timestamp.
        for (a in actions) view.dispatchTouchEvent(MotionEvent.obtain(t, t, a, view.width / 2f + dx, view.height / 2f, 0))
        idle()
    }

    private fun select(t: TextStickerView) = touch(t, ACTION_DOWN, ACTION_UP)

    /** Presses OK in the AmbilWarna dialog [id] opens (it starts on the accent colour). */
    private fun ambilWarnaOk(id: Int) {
        click(id)
        // -1 is DialogInterface.BUTTON_POSITIVE, the OK button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick()
        idle()
    }

    /** Two texts, the second one selected and touched so the text panel is open. */
    private fun twoTexts(): Pair<TextStickerView, TextStickerView> {
        val a = addText("One")
        val b = addText("Two")
        // Touching b after both are added both selects it and opens the text panel that the tests'
        // controls live in.
        select(b)
        return a to b
    }

    @Test
    fun addTextDialogAddsOnlyTypedTextSelectedWithDefaultStyle() {
        click(R.id.add_text)
        // Whitespace-only input must be refused, keeping the dialog open and adding no text.
        dialog("  ", R.id.btnAddTextSDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        dialog(null, R.id.btnCancelDialog)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, texts().size)
        val t = addText("Hello")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val info = t.textInfo
        // Expected defaults, in order: text, white colour, alpha 100, shadow 0, background
        // drawable "0", background colour 0, background alpha 255, and no style flags.
        assertEquals(listOf("Hello", Color.WHITE, 100, 0, "0", 0, 255, ""),
            listOf(info.text, info.textColor, info.textAlpha, info.shadowProg, info.bgDrawable, info.bgColor, info.bgAlpha, info.styleFlags))
        assertTrue(t.isBorderVisible() && t.id != View.NO_ID && info.width > 0)
    }

    @Test
    fun editUpdatesTheTopTextInPlaceAndCopiesGetOwnIds() {
        val a = addText("One")
        val b = addText("Two")
        val x = b.textInfo.posX
        select(a)
        // Although a was selected, the edit dialog opens on "Two", and saving replaces b's text in
        // place without moving it.
        click(R.id.lay_edit)
        assertEquals("Two", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.auto_fit_edit_text).text.toString())
        dialog("Deux", R.id.btnAddTextSDialog)
        assertEquals(listOf("One", "Deux"), texts().map { it.textInfo.text })
        assertEquals(x, b.textInfo.posX)
        // Underline lands on b, the text just edited, and is clicked a second time afterwards so
        // that b has no flags before the style checks below.
        click(R.id.btnUnderlineFont)
        assertEquals(listOf("", "U"), texts().map { it.textInfo.styleFlags })
        click(R.id.btnUnderlineFont)
        // A double tap on a text is the sticker's own edit callback; Cancel leaves it as it was.
        val t = SystemClock.uptimeMillis()
        // Two DOWN/UP pairs 100 ms apart make a double tap on b, which must reopen the dialog
        // holding b's current text.
        for ((at, action) in listOf(0L to ACTION_DOWN, 10L to ACTION_UP, 100L to ACTION_DOWN, 110L to ACTION_UP))
            b.dispatchTouchEvent(MotionEvent.obtain(t + at, t + at, action, 5f, 5f, 0))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Deux", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.auto_fit_edit_text).text.toString())
        dialog(null, R.id.btnCancelDialog)
        assertFalse(ed.isEditingText)
        click(R.id.lay_dupliText, R.id.btnBoldFont)
        val copy = texts().last()
        // Three distinct ids: the copy gets its own id. Bold, clicked after the duplicate, marks
        // only the copy, which is now selected.
        assertEquals(3, texts().map { it.id }.toSet().size)
        assertEquals("Deux", copy.textInfo.text)
        assertTrue(copy.isBorderVisible() && !b.isBorderVisible())
        assertEquals(listOf("", "", "B"), texts().map { it.textInfo.styleFlags })
    }

    @Test
    fun touchingATextSelectsItShowsThePanelItsValuesAndTheGuideLines() {
        val (a, b) = twoTexts()
        // seekBar2 sets text alpha. Its value for b must survive a switch to a and back, while a
        // shows its own 100.
        seek(R.id.seekBar2, 40)
        select(a)
        assertTrue(a.isBorderVisible() && !b.isBorderVisible())
        assertTrue(shown(R.id.lay_TextMain) && shown(R.id.lay_textEdit))
        assertEquals(100, progress(R.id.seekBar2))
        assertEquals(100, a.textInfo.textAlpha)
        select(b)
        assertEquals(40, progress(R.id.seekBar2))
        // The text starts centred: a drag sideways leaves only the horizontal line, back both.
        val sep = v<View>(R.id.guidelines)
        // Reads the guideline view's private vertical and horizontal flags through reflection.
        fun lines() = listOf("vertical", "horizontal").map { n ->
            sep.javaClass.getDeclaredField(n).also { it.isAccessible = true }.getBoolean(sep)
        }
        touch(b, ACTION_DOWN)
        assertTrue(shown(R.id.guidelines))
        // Moving 10 px off centre breaks vertical alignment only. Returning with dx 0 restores
        // both lines, and UP hides the guidelines.
        touch(b, ACTION_MOVE, dx = 10f)
        assertEquals(listOf(false, true), lines())
        touch(b, ACTION_MOVE)
        assertEquals(listOf(true, true), lines())
        touch(b, ACTION_UP)
        assertFalse(shown(R.id.guidelines))
    }

    @Test
    fun fontGridAndTextColoursStyleOnlyTheSelectedTextAndAreReadBack() {
        val (a, b) = twoTexts()
        click(R.id.lay_fonts_control)
        val grid = v<GridView>(R.id.font_gridview)
        // Clicking the view of grid position 1 must set b's font to fonts_array[1] and leave a's
        // font empty.
        grid.adapter.getView(1, null, grid).performClick()
        assertEquals(ed.resources.getStringArray(R.array.fonts_array)[1], b.textInfo.fontName)
        click(R.id.lay_colors_control)
        // A touch at the centre of the colour picker must give Color.GREEN. Reselecting a and then
        // b moves the picker between white and green.
        touch(v(R.id.picker), ACTION_DOWN, ACTION_UP)
        assertEquals(Color.GREEN, b.textInfo.textColor)
        select(a)
        assertEquals(Color.WHITE, ed.colorPicker!!.getColor())
        assertEquals(listOf("", Color.WHITE), listOf(a.textInfo.fontName, a.textInfo.textColor))
        select(b)
        assertEquals(Color.GREEN, ed.colorPicker!!.getColor())
        assertEquals(b.textInfo.fontName, ed.fontName)
        ambilWarnaOk(R.id.btnEditControlColor)
        assertEquals(accent, b.textInfo.textColor)
    }

    @Test
    fun shadowColourSizeBlurAndArrowsMoveOnlyTheSelectedShadow() {
        val (a, b) = twoTexts()
        click(R.id.lay_shadow_control)
        assertTrue(shown(R.id.sadowShow) && shown(R.id.layoutShadow1))
        touch(v(R.id.pickerShadow), ACTION_DOWN, ACTION_UP)
        assertEquals(Color.GREEN, b.textInfo.shadowColor)
        ambilWarnaOk(R.id.btnEditControlShadowColor)
        assertEquals(accent, b.textInfo.shadowColor)
        click(R.id.btnShadowTabChange)
        assertTrue(shown(R.id.layoutShadow2) && !shown(R.id.layoutShadow1))
        seek(R.id.seekBar_shadow, 7)
        assertEquals(7, b.textInfo.shadowProg)
        // The blur bar writes shadowProg, so the 7 set just before becomes 9 and seekBar_shadow
        // later reads 9 for b.
        seek(R.id.seekShadowBlur, 9)
        // Each arrow press moves the shadow 2. Right twice and left once give dx = 2; top once and
        // bottom twice give dy = 2.
        click(R.id.btnShadowTop, R.id.btnShadowRight, R.id.btnShadowRight, R.id.btnShadowBottom, R.id.btnShadowBottom, R.id.btnShadowLeft)
        val i = b.textInfo
        assertEquals(listOf(9, 2, 2), listOf(i.shadowProg, i.shadowDx, i.shadowDy))
        val j = a.textInfo
        // a keeps the defaults: black shadow with no size or offset.
        assertEquals(listOf(Color.BLACK, 0, 0, 0), listOf(j.shadowColor, j.shadowProg, j.shadowDx, j.shadowDy))
        select(a)
        assertEquals(0, progress(R.id.seekBar_shadow))
        select(b)
        assertEquals(9, progress(R.id.seekBar_shadow))
    }

    @Test
    fun textBackgroundListAlphaAndColour() {
        val (a, b) = twoTexts()
        click(R.id.lay_backgnd_control)
        val list = v<RecyclerView>(R.id.txtBg_recylr)
        val item = list.getChildAt(2)
        val t = SystemClock.uptimeMillis()
        // The RecyclerView itself receives a tap at the centre of its third child, which selects
        // background item 2, "btxt2".
        for (action in listOf(ACTION_DOWN, ACTION_UP)) list.dispatchTouchEvent(
            MotionEvent.obtain(t, t, action, item.left + item.width / 2f, item.top + item.height / 2f, 0))
        idle()
        seek(R.id.seekBar3, 100)
        assertEquals(listOf("btxt2", 100), listOf(b.textInfo.bgDrawable, b.textInfo.bgAlpha))
        select(a)
        // a has never chosen a background, so seekBar3 shows 255 and the adapter's selected
        // position is 500. Reselecting b restores 100 and 2.
        assertEquals(listOf(255, 500), listOf(progress(R.id.seekBar3), ed.backgroundAdapter!!.selectedPosition))
        assertEquals("0", a.textInfo.bgDrawable)
        select(b)
        assertEquals(listOf(100, 2), listOf(progress(R.id.seekBar3), ed.backgroundAdapter!!.selectedPosition))
        touch(v(R.id.pickerBg), ACTION_DOWN, ACTION_UP)
        // Picking a plain background colour clears the drawable back to "0". a's background colour
        // stays 0 throughout.
        assertEquals(listOf("0", Color.GREEN), listOf(b.textInfo.bgDrawable, b.textInfo.bgColor))
        ambilWarnaOk(R.id.btnEditControlBg)
        assertEquals(accent, b.textInfo.bgColor)
        assertEquals(0, a.textInfo.bgColor)
    }

    @Test
    fun opacitySpacingAndCurveChangeOnlyTheSelectedText() {
        val (a, b) = twoTexts()
        seek(R.id.seekBar2, 40)
        seek(R.id.seekLetterSpacing, 30)
        seek(R.id.seekLineSpacing, 20)
        seek(R.id.seekTextCurve, 500)
        val i = b.textInfo
        // Recorded readings: alpha progress 40 is 40, letter-spacing 30 is 100, line-spacing 20 is
        // "100", and curve 500 is 140.
        assertEquals(listOf(40, 100, "100", 140), listOf(i.textAlpha, i.letterSpacing, i.lineSpacing, i.curveProg))
        // Curves just below straight snap to -8.
        seek(R.id.seekTextCurve, 356)
        // i was captured before this seek, so it only reads -8 if textInfo returns an object the
        // seek updates.
        assertEquals(-8, i.curveProg)
        val j = a.textInfo
        assertEquals(listOf(100, 0, "", 0), listOf(j.textAlpha, j.letterSpacing, j.lineSpacing, j.curveProg))
    }

    @Test
    fun styleButtonsToggleAndAlignOnlyTheSelectedText() {
        val (a, b) = twoTexts()
        click(R.id.btnBoldFont, R.id.btnItalicFont, R.id.btnUnderlineFont, R.id.btnCapitalFont)
        // Flags are kept in B, I, U, C order. Toggling bold again removes only its letter.
        assertEquals("BIUC", b.textInfo.styleFlags)
        click(R.id.btnBoldFont)
        assertEquals("IUC", b.textInfo.styleFlags)
        val aligns = listOf(R.id.btnAlignMentFont, R.id.btnRightFont, R.id.btnCenterFont).map {
            click(it)
            b.textInfo.alignment
        }
        // The left, right and centre align buttons store alignments 1, 2 and 0.
        assertEquals(listOf(1, 2, 0), aligns)
        assertEquals(listOf("", 0), listOf(a.textInfo.styleFlags, a.textInfo.alignment))
    }

    @Test
    fun nudgeArrowsMoveTheSelectedTextWhileHeld() {
        val (a, b) = twoTexts()
        click(R.id.lay_controls_control)
        val x = b.translationX
        val y = b.translationY
        // 2dp rounded to pixels. At density 1.5, 2 * 1.5 + 0.5 = 3.5 becomes 3.
        val step = (2 * ed.resources.displayMetrics.density + 0.5f).toInt()
        val left = v<View>(R.id.btnLeft)
        // A press moves one step (2dp) at once, then repeats while held.
        touch(left, ACTION_DOWN)
        assertTrue(shown(R.id.guidelines))
        assertEquals(x - step, b.translationX)
        // With the press still down, 50 ms of idle inside touch plus 260 ms more must add exactly
        // two more steps.
        idle(260)
        assertEquals(x - 3 * step, b.translationX)
        touch(left, ACTION_UP)
        assertFalse(shown(R.id.guidelines))
        for (id in listOf(R.id.btnDown, R.id.btnDown, R.id.btnRight, R.id.btnUp)) touch(v(id), ACTION_DOWN, ACTION_UP)
        // From x - 3 steps, one right gives x - 2 steps. Down, down, up gives y + 1 step. a never
        // moves.
        assertEquals(listOf(x - 2 * step, y + step), listOf(b.textInfo.posX, b.textInfo.posY))
        assertEquals(x, a.translationX)
    }

    @Test
    fun controlTabsShowTheirPanelAndMarkTheirLabel() {
        twoTexts()
        // There are seven panels for eight tabs. The last tab, fonts style, matches no panel, so
        // clicking it must hide them all.
        val panels = listOf(R.id.fontsShow, R.id.fontsSpacing, R.id.fontsCurve, R.id.colorShow, R.id.sadowShow, R.id.bgShow, R.id.controlsShow)
        val tabs = listOf(
            R.id.lay_fonts_control to R.id.txt_fonts_control, R.id.lay_fonts_Spacing to R.id.txt_fonts_Spacing,
            R.id.lay_fonts_Curve to R.id.txt_fonts_curve, R.id.lay_colors_control to R.id.txt_colors_control,
            R.id.lay_shadow_control to R.id.txt_shadow_control, R.id.lay_backgnd_control to R.id.txt_bg_control,
            R.id.lay_controls_control to R.id.txt_text_controls, R.id.lay_fonts_style to R.id.txt_fonts_Style)
        val selected = ContextCompat.getColor(ed, R.color.tabtextcolor_selected)
        tabs.forEachIndexed { n, (tab, label) ->
            click(tab)
            assertEquals(panels.indices.map { it == n }, panels.map { shown(it) })
            // Only the clicked tab's label takes the selected colour.
            assertEquals(tabs.map { it.second == label }, tabs.map { v<TextView>(it.second).currentTextColor == selected })
        }
        // The sticker panel has its own pair of tabs, each showing one section and hiding the
        // other.
        click(R.id.lay_controlStkr)
        assertTrue(shown(R.id.controlsShowStkr) && !shown(R.id.lay_colorOacity))
        click(R.id.lay_colorOpacity)
        assertTrue(!shown(R.id.controlsShowStkr) && shown(R.id.lay_colorOacity))
        assertEquals(ContextCompat.getColor(ed, R.color.crop_selected_color), v<TextView>(R.id.txtColorOpacity).currentTextColor)
    }
}
