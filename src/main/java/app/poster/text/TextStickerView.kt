/*
 * Shows one text layer of a poster as a view, drawing the text of a shared TextComponentInfo
 * inside a box whose place, size and angle come from the view's translation, LayerTouch box and
 * rotation. setTextInfo binds the record and positions the view, the editor's setters write
 * straight into that record and then call refresh, and refresh only marks the layout dirty and
 * invalidates. onDraw calls ensureLayout, which binary-searches the largest straight text size or
 * scales an arc to fit, and syncInfo copies the view's place, size and rotation back into the
 * record after moves. markSelection snapshots size, box and spacing so that size and spacing steps
 * are applied relative to the moment of selection.
 */
package app.poster.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.poster.sticker.LayerTouch
import app.poster.sticker.StickerView
import com.telrebex.postermaker.socialpostplanner.post_customlistener.TextComponentInfo
import java.util.WeakHashMap
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * One text layer. Draws the text of its [TextComponentInfo] at the largest size that fits the box
 * (width x height of the info), straight (StaticLayout) or along an arc (curveProg). Place, size and
 * angle are the view's translation, layout params and rotation, kept in the same live info object.
 */
class TextStickerView(context: Context) : View(context) {

    /** The sticker touch callbacks, plus a double tap that asks to edit the text. */
    interface TextListener : StickerView.StickerListener {
        fun onOpenTextLayer()
    }

    /**
     * Replaced by setTextInfo; every setter writes into this object, so the caller's record is
     * edited in place unless it had to be copied.
     */
    private var info = TextComponentInfo()
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var typeface: Typeface = Typeface.DEFAULT
    private var textLayout: StaticLayout? = null
    private var curveText: String? = null
    private val curvePath = Path()
    private val oval = RectF()
    /**
     * Text size last chosen by ensureLayout or buildCurve; markSelection reads it into selSize.
     */
    private var fittedSize = 0f
    /**
     * Together with dirty this is the layout cache key: a rebuild happens only when something
     * changed or the drawn size differs from the last build.
     */
    private var builtW = -1
    private var builtH = -1
    private var dirty = true
    private var borderVisible = false
    private var listener: TextListener? = null
    private var fromAdd = false
    /**
     * Set by setTextInfo; until then setParentSize only stores the parent size and does not centre
     * or sync.
     */
    private var applied = false
    private var touchOffsetX = 0f
    private var touchScale = 1f
    // Values at selection: size changes and letter-spacing offsets are relative to them.
    private var selSpacing = 0
    private var selSize = 0f
    private var selW = 0
    private var selH = 0
    private var selCx = 0f
    private var selCy = 0f

    /**
     * The listener is read through a lambda on each use, so a listener set later with
     * setOnTouchCallbackListener is still the one used.
     */
    private val touch = LayerTouch(this, { borderVisible }, { setBorderVisibility(true) }, ::syncInfo) { listener }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onOpenTextLayer()
            return true
        }
    })

    init {
        touch.multiTouch = true
    }

    /** The live record of this layer, with place, size and angle synced from the view. */
    val textInfo: TextComponentInfo
        get() {
            syncInfo()
            return info
        }

    fun setTextInfo(textInfo: TextComponentInfo, editing: Boolean) {
        // If another live view already holds this exact object, a copy is taken so that two views
        // never write into one record; LIVE is weak, so views that are collected stop counting.
        info = if (LIVE.keys.any { it !== this && it.info === textInfo }) copyOf(textInfo) else textInfo
        LIVE[this] = true
        applied = true
        // A missing size falls back to 200 x 100 dp, for example 400 x 200 px at density 2.
        val w = if (info.width > 0) info.width else dp(200f)
        val h = if (info.height > 0) info.height else dp(100f)
        touch.setSize(w, h)
        translationX = info.posX
        translationY = info.posY
        rotation = info.rotation
        typeface = loadTypeface(info.fontName)
        // fromAdd is read here, so setTVFromAddText has to be called before setTextInfo to take
        // effect.
        touch.centreIfFresh(fromAdd)
        syncInfo()
        refresh()
    }

    fun setTVFromAddText(fresh: Boolean) {
        fromAdd = fresh
    }

    fun setOnTouchCallbackListener(l: TextListener?) {
        listener = l
    }

    fun isBorderVisible(): Boolean = borderVisible

    fun setBorderVisibility(visible: Boolean) {
        // Showing the border takes a fresh snapshot; hiding it leaves the old snapshot in place.
        if (visible) markSelection()
        if (borderVisible != visible) {
            borderVisible = visible
            invalidate()
        }
    }

    fun setParentSize(width: Float, height: Float) {
        touch.parentW = width
        touch.parentH = height
        if (applied) {
            touch.centreIfFresh(fromAdd)
            syncInfo()
        }
    }

    /** Stored only: offset and scale of the work area at the time the text was loaded. */
    fun setTouchScale(offsetX: Float, scale: Float) {
        touchOffsetX = offsetX
        // A scale of zero or less is stored as 1.
        touchScale = if (scale > 0f) scale else 1f
    }

    fun setTextFont(path: String) {
        info.setFontName(path)
        typeface = loadTypeface(path)
        refresh()
    }

    fun getTextFontName(): String = info.fontName

    fun setTvTextColor(color: Int) {
        info.textColor = color
        refresh()
    }

    fun getTvTextColor(): Int = info.textColor

    fun setTvTextAlpha(alpha: Int) {
        // Text alpha is a percentage (0..100), while the background alpha below uses 0..255.
        info.textAlpha = alpha.coerceIn(0, 100)
        refresh()
    }

    fun getTvTextAlpha(): Int = info.textAlpha

    fun setTvTextShadowProg(radius: Int) {
        info.shadowProg = max(0, radius)
        refresh()
    }

    fun getTvTextShadowProg(): Int = info.shadowProg

    fun setTvBgAlpha(alpha: Int) {
        info.bgAlpha = alpha.coerceIn(0, 255)
        invalidate()
    }

    fun getTvBgAlpha(): Int = info.bgAlpha

    fun setTvBgDrawable(name: String) {
        info.setBgDrawable(name)
        invalidate()
    }

    fun getTvBgDrawable(): String = info.bgDrawable

    fun getTvBgColor(): Int = info.bgColor

    /** Text background colour (not the View's background): clears the background drawable. */
    override fun setBackgroundColor(color: Int) {
        info.bgColor = color
        // "0" means no background drawable, which makes drawBackground fall back to this colour.
        info.setBgDrawable("0")
        invalidate()
    }

    /** Shadow colour. */
    fun applyShadowColor(color: Int) {
        info.shadowColor = color
        refresh()
    }

    /** Letter spacing from the seek bar (progress / 3): stored ×10 in letterSpacing, drawn as letterSpacing / 100 em. */
    fun applyLetterSpacing(value: Float) {
        // For example, a value of 1.5 is stored as 15 and drawn as 0.15 em; the snapshot is moved
        // as well, so later offsets start from the new value.
        info.letterSpacing = (value * 10f).roundToInt()
        selSpacing = info.letterSpacing
        refresh()
    }

    /** Line spacing from the seek bar (progress / 2): extra line height in percent, ×10, in lineSpacing. */
    fun applyLineSpacing(value: Float) {
        // For example, a value of 5 is stored as "50", which lineSpacing turns into a multiplier
        // of 1.5.
        info.setLineSpacing((value * 10f).roundToInt().toString())
        refresh()
    }

    fun applyShadowBlur(radius: Int) = setTvTextShadowProg(radius)

    /** Curve -360..360 (degrees of arc the text spans, sign = up / down); |c| <= 8 is straight. */
    fun updateCurve(curve: Int) {
        info.curveProg = curve
        refresh()
    }

    /**
     * Text size change by [delta] px from the size at selection. The box is scaled around its centre
     * so that the fitted size becomes that size (at least 8px): the change is kept in width/height.
     */
    fun updateTextSize(delta: Float) {
        // Without a usable snapshot one is taken now; if the size is still zero, the view has no
        // size yet and nothing changes.
        if (selSize <= 0f || selW <= 0 || selH <= 0) markSelection()
        if (selSize <= 0f) return
        // Example: with selSize 40 and delta 10, k is 1.25 and a 200 x 100 box becomes 250 x 125;
        // a delta of -40 is held at 8px, so k is 0.2.
        val k = max(MIN_SIZE, selSize + delta) / selSize
        val w = max(1, (selW * k).roundToInt())
        val h = max(1, (selH * k).roundToInt())
        touch.setSize(w, h)
        // Placing the box from the saved centre makes it grow or shrink around that centre, not
        // around its top-left corner.
        translationX = selCx - w / 2f
        translationY = selCy - h / 2f
        syncInfo()
        refresh()
    }

    fun setOffset(offset: Int) = updateLetterSpacing(offset)

    /** Letter spacing = value at selection + [offset] (in 1/100 em). */
    fun updateLetterSpacing(offset: Int) {
        // The offset is absolute against the snapshot, so repeated calls replace each other
        // instead of adding up.
        info.letterSpacing = selSpacing + offset
        refresh()
    }

    fun refresh() {
        dirty = true
        invalidate()
    }

    fun reset() {
        info.setStyleFlags("")
        info.alignment = 0
        refresh()
    }

    fun fitToCanvas() {
        val parent = getParent() as? View
        // The size given to setParentSize is preferred over the parent view's measured size; with
        // neither, nothing is moved.
        val pw = if (touch.parentW > 0f) touch.parentW else parent?.width?.toFloat() ?: 0f
        val ph = if (touch.parentH > 0f) touch.parentH else parent?.height?.toFloat() ?: 0f
        if (pw <= 0f || ph <= 0f) return
        // Keeps the whole box inside the parent; a box larger than the parent is pinned to 0.
        translationX = translationX.coerceIn(0f, max(0f, pw - touch.boxW()))
        translationY = translationY.coerceIn(0f, max(0f, ph - touch.boxH()))
        syncInfo()
    }

    fun alignLeft() = setAlignment(1)
    fun alignCenter() = setAlignment(0)
    fun alignRight() = setAlignment(2)

    fun toggleBold() = toggle('B')
    fun toggleItalic() = toggle('I')
    fun toggleUnderline() = toggle('U')
    fun toggleCaps() = toggle('C')

    fun enable() {
        isEnabled = true
    }

    fun refreshTextState() {
        typeface = loadTypeface(info.fontName)
        applyPaint()
        refresh()
    }

    fun moveShadow(dx: Int, dy: Int) {
        info.shadowDx += dx
        info.shadowDy += dy
        refresh()
    }

    /**
     * The arrow buttons move the layer by 2 dp per call.
     */
    fun incrX() = touch.nudge(dp(2f).toFloat(), 0f)
    fun decX() = touch.nudge(-dp(2f).toFloat(), 0f)
    fun incrY() = touch.nudge(0f, dp(2f).toFloat())
    fun decY() = touch.nudge(0f, -dp(2f).toFloat())

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        // A snapshot taken on each press makes size and spacing steps during this selection
        // relative to the state at the press.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) markSelection()
        val handled = touch.onTouch(event, true)
        // The gesture detector sees every event, whether or not LayerTouch handled it, so double
        // taps are found even during a drag.
        gestures.onTouchEvent(event)
        return handled
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new view size makes the cached layout stale even if builtW and builtH happen to match.
        dirty = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width
        val h = height
        if (w <= 0 || h <= 0) return
        drawBackground(canvas, w, h)
        // ensureLayout leaves the paint at the fitted size; applyPaint then sets colour, style and
        // shadow again without touching that size.
        ensureLayout(w, h)
        applyPaint()
        val pad = pad()
        val curve = curveText
        if (curve != null) {
            canvas.drawTextOnPath(curve, curvePath, 0f, 0f, paint)
        } else {
            val l = textLayout
            if (l != null) {
                canvas.save()
                // The clip hides text that still overflows when even the 8px minimum does not fit.
                canvas.clipRect(0, 0, w, h)
                // Centres the layout vertically within the padded area; for example h 200, pad 12
                // and layout height 100 give a top of 12 + 38 = 50.
                canvas.translate(pad, pad + (h - 2 * pad - l.height) / 2f)
                l.draw(canvas)
                canvas.restore()
            }
        }
        if (borderVisible) StickerView.drawBorder(canvas, w.toFloat(), h.toFloat(), resources.displayMetrics.density)
    }

    private fun drawBackground(canvas: Canvas, w: Int, h: Int) {
        val name = info.bgDrawable
        // A named drawable wins; if the name has no resource or loading it fails, the colour is
        // drawn instead, and a colour of 0 draws nothing.
        if (name != "0" && name.isNotEmpty()) {
            val id = resources.getIdentifier(name, "drawable", context.packageName)
            if (id != 0) {
                val d = try { context.getDrawable(id) } catch (e: Exception) { null }
                if (d != null) {
                    d.setBounds(0, 0, w, h)
                    d.alpha = info.bgAlpha
                    d.draw(canvas)
                    return
                }
            }
        }
        if (info.bgColor != 0) {
            bgPaint.color = info.bgColor
            // The colour's own alpha is scaled by bgAlpha, so 255 and 128 give 128.
            bgPaint.alpha = Color.alpha(info.bgColor) * info.bgAlpha / 255
            canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), bgPaint)
        }
    }

    private fun syncInfo() {
        info.posX = translationX
        info.posY = translationY
        info.width = touch.boxW()
        info.height = touch.boxH()
        info.rotation = rotation
    }

    /** Records the values the editor's relative size and spacing steps start from. */
    private fun markSelection() {
        selSpacing = info.letterSpacing
        selW = touch.boxW()
        selH = touch.boxH()
        // The centre is kept so that updateTextSize can scale the box around it.
        selCx = translationX + selW / 2f
        selCy = translationY + selH / 2f
        val w = if (width > 0) width else selW
        val h = if (height > 0) height else selH
        if (w > 0 && h > 0) {
            // Forcing a rebuild makes selSize the size for the current text and box, not a cached
            // one.
            dirty = true
            ensureLayout(w, h)
            selSize = fittedSize
        }
    }

    private fun setAlignment(a: Int) {
        info.alignment = a
        refresh()
    }

    private fun toggle(c: Char) {
        // Adds the flag letter if it is absent and removes it if it is present.
        info.setStyleFlags(if (info.styleFlags.contains(c)) info.styleFlags.replace(c.toString(), "") else info.styleFlags + c)
        refresh()
    }

    private fun has(c: Char) = info.styleFlags.contains(c)

    private fun shownText(): String = if (has('C')) info.text.uppercase() else info.text

    private fun applyPaint() {
        paint.typeface = typeface
        paint.color = info.textColor
        // Colour alpha is scaled by the percentage; for example 255 at 50% gives 127.
        paint.alpha = Color.alpha(info.textColor) * info.textAlpha.coerceIn(0, 100) / 100
        paint.isUnderlineText = has('U')
        paint.isFakeBoldText = has('B')
        // A negative skew slants glyphs to the right, standing in for italic when the typeface has
        // none.
        paint.textSkewX = if (has('I')) -0.25f else 0f
        paint.letterSpacing = info.letterSpacing / 100f
        val dx = info.shadowDx.toFloat()
        val dy = info.shadowDy.toFloat()
        if (info.shadowProg > 0 || dx != 0f || dy != 0f) {
            // The blur is kept at least 0.5, because Paint drops the shadow layer when the radius
            // is 0, which would hide an offset-only shadow.
            paint.setShadowLayer(max(0.5f, info.shadowProg.toFloat()), dx, dy, info.shadowColor)
        } else {
            paint.clearShadowLayer()
        }
    }

    private fun pad(): Float = 6f * resources.displayMetrics.density

    /**
     * Text that is not a number counts as 0, which gives plain single spacing (1.0).
     */
    private fun lineSpacing(): Float = 1f + (info.lineSpacing.toIntOrNull() ?: 0) / 100f

    /** Builds the straight layout or the arc for a w x h box, at the largest size that fits. */
    private fun ensureLayout(w: Int, h: Int) {
        if (!dirty && w == builtW && h == builtH) return
        dirty = false
        builtW = w
        builtH = h
        applyPaint()
        val pad = pad()
        // The text area is the box minus padding on each side, and never less than 1px.
        val aw = max(1, (w - 2 * pad).toInt())
        val ah = max(1, (h - 2 * pad).toInt())
        val text = shownText()
        try {
            // The arc is used only when the curve goes past the straight band and there is text;
            // newlines become spaces because the arc holds one line.
            if (abs(info.curveProg) > 8 && text.isNotBlank()) {
                textLayout = null
                buildCurve(text.replace('\n', ' '), aw.toFloat(), ah.toFloat(), pad)
            } else {
                curveText = null
                // The longest word must fit the width as well, so words are not broken inside
                // themselves.
                val longestWord = text.split(' ', '\n', '\t').maxByOrNull { it.length } ?: ""
                var lo = MIN_SIZE.toInt()
                // Binary search on whole pixel sizes from 8 up to max(200, ah); mid rounds up, so
                // lo = mid always makes progress and the loop ends. For example, lo 8 and hi 200
                // first test 104.
                var hi = max(200, ah)
                while (lo < hi) {
                    val mid = (lo + hi + 1) / 2
                    paint.textSize = mid.toFloat()
                    val l = build(text, aw)
                    if (l.height <= ah && paint.measureText(longestWord) <= aw) lo = mid else hi = mid - 1
                }
                // If no size fits, lo stays at 8 without being tested, and the overflow is clipped
                // in onDraw.
                fittedSize = lo.toFloat()
                paint.textSize = fittedSize
                textLayout = build(text, aw)
            }
        } catch (e: RuntimeException) {
            // On failure both outputs are cleared, so onDraw draws only the background and border.
            e.printStackTrace()
            textLayout = null
            curveText = null
        }
    }

    private fun build(text: String, width: Int): StaticLayout {
        // Alignment 1 is start, 2 is end, and any other value centres.
        val align = when (info.alignment) {
            1 -> Layout.Alignment.ALIGN_NORMAL
            2 -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_CENTER
        }
        // API 23 and later use the builder; older versions use the deprecated constructor with the
        // same spacing and no extra padding.
        return if (Build.VERSION.SDK_INT >= 23) {
            StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
                .setAlignment(align).setLineSpacing(0f, lineSpacing()).setIncludePad(false).build()
        } else {
            @Suppress("DEPRECATION")
            StaticLayout(text, paint, width, align, lineSpacing(), 0f, false)
        }
    }

    /**
     * Text on an arc spanning |curveProg| degrees: radius = text length / angle. Dome for c > 0,
     * bowl for c < 0. Everything scales with the size, so the size is chosen to fit the box.
     */
    private fun buildCurve(text: String, aw: Float, ah: Float, pad: Float) {
        // The arc is capped at a full circle.
        val deg = min(360, abs(info.curveProg)).toFloat()
        val rad = deg * PI.toFloat() / 180f
        val half = rad / 2f
        val probe = 100f
        paint.textSize = probe
        // At the probe size the radius is chosen so that the arc length equals the text width.
        val r0 = max(1f, paint.measureText(text)) / rad
        // Extent of the arc at the probe size: the chord while the half angle is under 90°,
        // otherwise the full diameter, plus one probe size for glyph overhang; the height is the
        // sagitta plus one line. At 180° the width is 2 r0 + 100.
        val ew = (if (half < PI.toFloat() / 2f) 2f * r0 * sin(half) else 2f * r0) + probe
        val eh = r0 * (1f - cos(half)) + probe * 1.2f
        // Radius, chord and line height all grow linearly with size, so the probe is scaled by the
        // tighter ratio; for example aw 400 against ew 800 gives 50.
        fittedSize = max(MIN_SIZE, probe * min(aw / ew, ah / eh))
        paint.textSize = fittedSize
        // The radius is measured again at the fitted size so the text spans exactly deg degrees.
        val r = max(1f, paint.measureText(text)) / rad
        val k = fittedSize / probe
        // Centres the scaled extent vertically within the padded area.
        val top = pad + (ah - eh * k) / 2f
        val cx = pad + aw / 2f
        curvePath.reset()
        if (info.curveProg > 0) {
            // Dome: the circle's centre lies below, so the top of the arc sits one line below top,
            // and the sweep is centred on 270° (straight up).
            val cy = top + fittedSize * 1.2f + r
            oval.set(cx - r, cy - r, cx + r, cy + r)
            curvePath.addArc(oval, 270f - deg / 2f, deg)
        } else {
            // Bowl: the centre lies above and the bottom of the arc meets the extent's bottom; the
            // sweep starts on the left at 90 + deg/2 and runs backwards, so the text still reads
            // left to right.
            val cy = top + eh * k - r
            oval.set(cx - r, cy - r, cx + r, cy + r)
            curvePath.addArc(oval, 90f + deg / 2f, -deg)
        }
        curveText = text
    }

    private fun loadTypeface(path: String?): Typeface {
        if (path.isNullOrEmpty()) return Typeface.DEFAULT
        FONTS[path]?.let { return it }
        return try {
            // Typefaces are cached per asset path for all views; a failed load is not cached and
            // gives the default typeface.
            Typeface.createFromAsset(context.assets, path).also { FONTS[path] = it }
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
    }

    /**
     * Rounds to the nearest pixel; for example 2 dp at density 2.75 gives 6.
     */
    private fun dp(v: Float): Int = (v * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        private const val MIN_SIZE = 8f
        private val FONTS = HashMap<String, Typeface>()

        /** Views that currently own a live info: a record already owned elsewhere is copied. */
        private val LIVE = WeakHashMap<TextStickerView, Boolean>()

        // Field-by-field copy, so the new view edits its own record.
        private fun copyOf(t: TextComponentInfo) = TextComponentInfo(
            t.templateId, t.text, t.fontName, t.textColor, t.textAlpha, t.shadowColor, t.shadowProg,
            t.bgDrawable, t.bgColor, t.bgAlpha, t.posX, t.posY, t.width, t.height, t.rotation, t.type,
            t.order, t.shadowDx, t.shadowDy, t.letterSpacing, t.curveProg, t.alignment, t.styleFlags,
            t.lineSpacing, t.fieldFour
        )
    }
}
