/*
 * Drives sticker layers in the editor under Robolectric. Each test opens the editor through
 * EditorRule on a 1:1 user frame holding a 600x600 picture. It then adds stickers, either by
 * clicking through the category row and grid or by calling onItemChosen directly, and checks the
 * StickerView children of txt_stkr_rel. The touch and click helpers stand in for the user, with
 * rule.pump called between the steps the assertions depend on. Selecting a sticker must push its
 * own colour, alpha and hue back into the shared picker and seek bars. Those controls must only
 * ever change the sticker that is selected.
 */
package com.telrebex.postermaker.socialpostplanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.poster.editor.core.fragments.StickerListFragment
import app.poster.editor.core.fragments.StickerMainFragment
import app.poster.sticker.StickerView
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLegacyCanvas
import uz.shift.colorpicker.LineColorPicker

@RunWith(RobolectricTestRunner::class)
class StickerLayersTest {
    @get:Rule val rule = EditorRule()

    /**
     * Every test starts from this state: a 1:1 frame over a 600x600 picture file made by the rule.
     */
    private fun open(): Post_Editor = rule.launch(rule.userFrameIntent("1:1", rule.picture(600, 600).path))

    private fun Post_Editor.click(id: Int) { findViewById<View>(id).performClick(); rule.pump(100) }

    /**
     * Only StickerView children count, kept in child order, so last() is the sticker added most
     * recently whenever new ones are appended at the end.
     */
    private fun Post_Editor.stickers() = findViewById<RelativeLayout>(R.id.txt_stkr_rel).let { l ->
        (0 until l.childCount).map { l.getChildAt(it) }.filterIsInstance<StickerView>()
    }

    /**
     * Every event has down time and event time 0 and lands at (5, 5) inside the view, with no
     * movement between DOWN and UP. No pump follows, so callers pump where a posted update
     * matters.
     */
    private fun touch(v: View, vararg actions: Int) = actions.forEach {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 5f, 5f, 0))
    }

    /** add_sticker, then the named category, then item [n] of its list. */
    private fun Post_Editor.addSticker(label: String, n: Int = 0): StickerView {
        click(R.id.add_sticker)
        val row = findViewById<LinearLayout>(R.id.sticker_categories)
        (0 until row.childCount).map { row.getChildAt(it) as Button }.first { it.text == label }.performClick()
        rule.pump(200)
        val grid = findViewById<RecyclerView>(R.id.sticker_grid)
        // n is an adapter position, and its holder must already be laid out after the pump or the
        // !! throws. Item n gives resource suffix n + 1: Offer item 1 is sticker_offer_2 and
        // Shapes item 2 is shap3.
        grid.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
        rule.pump(200)
        return stickers().last()
    }

    @Test
    fun packItemIsAddedSelectedAtTheCentreAndBackClosesTheList() {
        val editor = open()
        editor.click(R.id.add_sticker)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.lay_sticker).visibility)
        val fm = editor.supportFragmentManager
        assertTrue(fm.findFragmentById(R.id.frameContainerSticker) is StickerMainFragment)
        val sticker = editor.addSticker("Offer", 1)
        assertTrue(fm.findFragmentByTag("sticker_list") is StickerListFragment)
        val canvas = editor.findViewById<View>(R.id.main_rel)
        // The sticker is a 140dp square in pixels. At density 2, side is 280, and on a canvas 1000
        // px wide translationX must be (1000 - 280) / 2 = 360, give or take 1.
        val side = (140 * editor.resources.displayMetrics.density).toInt()
        assertEquals(side, sticker.layoutParams.width)
        assertEquals(side, sticker.layoutParams.height)
        assertEquals((canvas.width - side) / 2f, sticker.translationX, 1f)
        assertEquals((canvas.height - side) / 2f, sticker.translationY, 1f)
        assertEquals("sticker_offer_2", sticker.get_ST_ComponentInfo().resName)
        assertTrue(sticker.isBorderVisible())
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.lay_hue).visibility)
        // Back pops only the list fragment and leaves the sticker panel in place.
        editor.onBackPressed(); rule.pump(100)
        assertNull(fm.findFragmentByTag("sticker_list"))
    }

    @Test
    fun touchSelectsAndSyncsTheControlsWhichChangeOnlyTheSelectedSticker() {
        val editor = open()
        val a = editor.addSticker("Offer")
        val alpha = editor.findViewById<SeekBar>(R.id.alpha_seekBar)
        val hue = editor.findViewById<SeekBar>(R.id.hue_seekBar)
        // Hue is moved while a is still selected, so a keeps 90; b, added afterwards, reads hue 1.
        hue.progress = 90
        val b = editor.addSticker("Shapes", 2)
        assertEquals("shap3", b.get_ST_ComponentInfo().resName)
        assertFalse(a.isBorderVisible())
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.lay_color).visibility)
        touch(b, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        rule.pump(200)
        val picker = editor.findViewById<LineColorPicker>(R.id.picker1)
        // Touching the colour picker at (5, 5) must give b a non-zero colour. The alpha change
        // that follows lands on b alone, since a stays at colour 0 and alpha 255.
        touch(picker, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        alpha.progress = 100
        assertNotEquals(0, b.getStColor())
        assertEquals(picker.getColor(), b.getStColor())
        assertEquals(100, b.stAlphaProg)
        assertEquals(0, a.getStColor())
        assertEquals(255, a.stAlphaProg)
        assertEquals(90, a.get_sticker_HueProg())
        assertEquals(1, b.get_sticker_HueProg())
        // Reselecting a loads its values back into the shared controls: alpha 255, hue 90 and
        // picker colour 0. b keeps its alpha of 100.
        touch(a, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        rule.pump(200)
        assertTrue(a.isBorderVisible())
        assertFalse(b.isBorderVisible())
        assertEquals(255, alpha.progress)
        assertEquals(90, hue.progress)
        assertEquals(0, picker.getColor())
        assertEquals(100, b.stAlphaProg)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.lay_hue).visibility)
        touch(b, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        rule.pump(200)
        assertEquals(100, alpha.progress)
        assertEquals(b.getStColor(), picker.getColor())
        assertEquals(255, a.stAlphaProg)
    }

    @Test
    fun duplicateNudgeAndDeselect() {
        val editor = open()
        val a = editor.addSticker("Sale")
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.btn_done).visibility)
        // The alpha set here must be carried by the duplicate, along with resName and
        // translationX. The copy gets a new id and becomes the selected sticker.
        editor.findViewById<SeekBar>(R.id.alpha_seekBar).progress = 120
        editor.click(R.id.lay_dupliStkr)
        val copy = editor.stickers().last()
        assertEquals(2, editor.stickers().size)
        assertNotEquals(a.id, copy.id)
        assertTrue(copy.isBorderVisible())
        assertEquals("sticker_sale_1", copy.get_ST_ComponentInfo().resName)
        assertEquals(120, copy.stAlphaProg)
        assertEquals(a.translationX, copy.translationX, 0f)
        // lay_remove clears the selection, as the loop below checks, so a is touched again before
        // it is nudged.
        editor.click(R.id.lay_remove)
        touch(a, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        val x = a.translationX
        val y = a.translationY
        touch(editor.findViewById(R.id.btnRightS), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        touch(editor.findViewById(R.id.btnUpS), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        // Each arrow press moves 2dp, so at density 2 right adds 4 px to translationX and up
        // subtracts 4 px from translationY. The 0.6 tolerance accepts a move rounded to a whole
        // pixel, and the copy must not move.
        val step = 2 * editor.resources.displayMetrics.density
        assertEquals(x + step, a.translationX, 0.6f)
        assertEquals(y - step, a.translationY, 0.6f)
        assertEquals(x, copy.translationX, 0f)
        assertEquals(x + step, a.get_ST_ComponentInfo().posX, 0.6f)
        // Both lay_remove and a tap on center_rel must clear every border and hide lay_StkrMain. a
        // is reselected before each one so that each starts from a selected sticker.
        for (id in intArrayOf(R.id.lay_remove, R.id.center_rel)) {
            touch(a, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
            rule.pump(100)
            assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.lay_StkrMain).visibility)
            editor.click(id)
            assertTrue(editor.stickers().none { it.isBorderVisible() })
            assertEquals(View.GONE, editor.findViewById<View>(R.id.lay_StkrMain).visibility)
        }
    }

    @Test
    fun everyPackAddsItsOwnDrawableWithItsColourType() {
        val editor = open()
        for (c in StickerMainFragment.CATEGORIES) {
            // Position 0 of each category must resolve to its prefix plus "1" and keep the
            // category's colour type.
            editor.onItemChosen(0, c.type, "", c.colourType)
            val info = editor.stickers().last().get_ST_ComponentInfo()
            assertEquals(c.prefix + "1", info.resName)
            assertEquals(c.colourType, info.colorType)
        }
    }

    @Test
    fun stickerDrawsItsImageWithItsFilterAndABorderWhenSelected() {
        val editor = open()
        editor.addSticker("Offer")
        editor.findViewById<SeekBar>(R.id.hue_seekBar).progress = 90
        editor.click(R.id.lay_remove)
        // A non-empty path adds a sticker made from that picture file rather than from a pack
        // drawable.
        editor.onItemChosen(0, 0, rule.picture(300, 200).path, "white")
        rule.pump(200)
        editor.stickers().last().setStColor(Color.GREEN)
        val canvas = Canvas(Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888))
        editor.findViewById<View>(R.id.txt_stkr_rel).draw(canvas)
        val drawn = shadowOf(canvas) as ShadowLegacyCanvas
        val lines = drawn.description.lines()
        assertTrue(lines[1], lines[1].matches(Regex(".*drawable/sticker_offer_1 with ColorMatrixColorFilter .*width=140.0")))
        assertTrue(lines[2], lines[2].matches(Regex(".*files/picture.png with PorterDuffColorFilter at \\(0.0,23.3.*width=140.0")))
        // Exactly two rect draws are expected across the whole layer.
        assertEquals(2, drawn.rectPaintHistoryCount)
    }
}
