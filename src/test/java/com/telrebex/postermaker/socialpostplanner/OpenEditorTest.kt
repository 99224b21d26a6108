/*
 * Opens a 1200×800 user picture at 1:1 and checks that the canvas is square, that the background
 * bitmap is square too and that its side equals the canvas width, so the picture is cut to the
 * ratio and then scaled to the canvas.
 */
package com.telrebex.postermaker.socialpostplanner

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.RelativeLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenEditorTest {
    @get:Rule val rule = EditorRule()

    @Test
    fun userFrameIsCroppedToTheRatioAndScaledToTheCanvas() {
        val editor = rule.launch(rule.userFrameIntent("1:1", rule.picture(1200, 800).path))
        val canvas = editor.findViewById<RelativeLayout>(R.id.main_rel)
        assertEquals(canvas.layoutParams.width, canvas.layoutParams.height)
        val shown = (editor.findViewById<ImageView>(R.id.background_img).drawable as BitmapDrawable).bitmap
        assertEquals(shown.width, shown.height)
        assertEquals(canvas.layoutParams.width, shown.width)
    }
}
