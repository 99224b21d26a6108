package com.telrebex.postermaker.socialpostplanner.post_views

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText
import kotlin.math.min

/**
 * EditText that shrinks its text size so that every line of its text fits its width, between 12sp
 * and the size it was created with (refitted on text, typeface and size changes).
 */
class Post_AutoFitET @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    // Fields are not set yet while the EditText constructor calls the overrides below.
    private var ready = false
    private var maxSize = 0f
    private var minSize = 0f
    private val probe = TextPaint()

    init {
        maxSize = textSize
        minSize = min(maxSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics))
        ready = true
        refit()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        refit()
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(tf)
        refit()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) post { refit() }
    }

    private fun refit() {
        if (!ready) return
        val available = width - compoundPaddingLeft - compoundPaddingRight
        if (available <= 0) return
        val lines = (text?.toString() ?: "").split('\n')
        probe.set(paint)
        var size = maxSize
        while (size > minSize) {
            probe.textSize = size
            if (lines.all { probe.measureText(it) <= available }) break
            size = maxOf(minSize, size - 1f)
        }
        if (size < minSize) size = minSize
        if (size != textSize) setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
