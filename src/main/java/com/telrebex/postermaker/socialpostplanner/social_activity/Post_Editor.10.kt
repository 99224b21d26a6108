package com.telrebex.postermaker.socialpostplanner.social_activity

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import app.poster.common.ImageHelper
import app.poster.common.ImageSelectListener
import app.poster.common.ProgressListener
import app.poster.controls.ColorPickerListener
import app.poster.controls.TextSelectListener
import app.poster.editor.EditorActionListener
import app.poster.handlers.CloseActivityListener
import app.poster.handlers.DismissDialogListener
import app.poster.handlers.ScrollCenterRunnable
import app.poster.handlers.ScrollResetRunnable
import app.poster.handlers.ShadowTabClickListener
import app.poster.handlers.StickerDragRunnable
import app.poster.handlers.TopPanelCollapseRunnable
import app.poster.sticker.StickerView
import app.poster.sticker.StickerView.StickerListener
import app.poster.text.TextStickerView.TextListener
import app.poster.utils.BitmapScaler
import com.telrebex.postermaker.socialpostplanner.R

class Post_Editor : Post_Base(), View.OnClickListener,
    EditorActionListener, SeekBar.OnSeekBarChangeListener, ColorPickerListener,
    ProgressListener, ImageSelectListener, TextSelectListener,
    StickerListener, TextListener {

    companion object {
        /**
         * This exposes logTag to Java as a plain static field rather than through a companion
         * getter.
         */
        @JvmField
        val logTag: String = Post_Editor::class.java.simpleName
    }

    var backButton: ImageButton? = null
    var actionButton: ImageButton? = null
    var imageView: ImageView? = null
    var btnRedo: ImageButton? = null
    var btnFlip: ImageButton? = null
    var selectedPosition = 0
    var maxProgress = 0
    var canvasWidth2 = 0f
    var canvasHeight = 0f

    var doneText: TextView? = null
    var hasCroppedImage = false
    var scrollOffset = 0f

    var backgroundImage2: ImageView? = null
    var slideOutAnimation: Animation? = null
    var slideInAnimation: Animation? = null

    var tempPath = ""
    var aspectRatio = ""
    var defaultRatioCode = ""
    var imagePath = ""
    var scrollDelta = 0

    var dragX = 0f
    var offsetY = 0f

    var canvasLayout2: RelativeLayout? = null

    var bottomBar2: LinearLayout? = null
    var layoutSticky: RelativeLayout? = null
    var adsLayout: RelativeLayout? = null
    var filterLayout2: LinearLayout? = null
    var editToolbar: RelativeLayout? = null
    var controlsLayout: LinearLayout? = null
    var bottomPanelLayout: LinearLayout? = null

    var opacityBar: SeekBar? = null
    var blurSeekBar: SeekBar? = null
    var effectSeekBar: SeekBar? = null
    var scrollView: ScrollView? = null

    var filterLayout: RelativeLayout? = null
    var backgroundLayout: LinearLayout? = null

    var blurPanel: RelativeLayout? = null

    var borderPanel: LinearLayout? = null
    var bgTab: LinearLayout? = null

    var labelAlign: TextView? = null
    var labelOpacity: TextView? = null
    var labelColor: TextView? = null
    var imageTabLabel: TextView? = null
    var effectTabLabel: TextView? = null

    var bgTabLabel: TextView? = null
    var titleLabel: TextView? = null
    var labelBlur: TextView? = null
    var fontControlLabel: TextView? = null
    var fontStyleLabel: TextView? = null
    var fontSpacingLabel: TextView? = null
    var fontCurveLabel: TextView? = null
    var colorControlLabel: TextView? = null
    var bgControlLabel: TextView? = null
    var curveText: TextView? = null
    var filterLabel: TextView? = null
    var headerTypeface: Typeface? = null
    var bodyTypeface: Typeface? = null

    fun setScrollTop(scrollTop: Float) {
        // dragX is shared. dragStickerView also overwrites it with the scroll view's screen top.
        dragX = scrollTop
    }

    fun setScrollBaseY(scrollBaseY: Float) {
        offsetY = scrollBaseY
    }

    // Converts a percentage span of the canvas width into pixels.
    fun percentToPixels(start: Float, end: Float): Int {
        // With start 10, end 35 and a width of 1080, this gives 25 * 1080 / 100 = 270 px. If end
        // is below start, the result is negative.
        return ((end - start) * canvasLayout2!!.getWidth() / 100f).toInt()
    }

    fun findViews() {
        backButton = findViewById(R.id.btn_bck1) as ImageButton
        backButton!!.setOnClickListener(this)
        labelAlign = findViewById(R.id.txt_text_controls) as TextView
        fontControlLabel = findViewById(R.id.txt_fonts_control) as TextView
        fontStyleLabel = findViewById(R.id.txt_fonts_Style) as TextView
        borderPanel = findViewById(R.id.lay_fonts_Spacing) as LinearLayout
        fontSpacingLabel = findViewById(R.id.txt_fonts_Spacing) as TextView
        fontCurveLabel = findViewById(R.id.txt_fonts_curve) as TextView
        colorControlLabel = findViewById(R.id.txt_colors_control) as TextView
        labelBlur = findViewById(R.id.txt_shadow_control) as TextView
        bgControlLabel = findViewById(R.id.txt_bg_control) as TextView
        curveText = findViewById(R.id.txtEffectText) as TextView
        filterLabel = findViewById(R.id.txtFilterText) as TextView
        controlsLayout = findViewById(R.id.layoutEffectView) as LinearLayout
        filterLayout2 = findViewById(R.id.layoutFilterView) as LinearLayout
        backgroundImage2 = findViewById(R.id.btnShadowTabChange) as ImageView
        layoutSticky = findViewById(R.id.layoutShadow1) as RelativeLayout
        blurPanel = findViewById(R.id.layoutShadow2) as RelativeLayout
        labelOpacity = findViewById(R.id.bt_text) as TextView
        labelColor = findViewById(R.id.bt_sticker) as TextView
        imageTabLabel = findViewById(R.id.bt_image) as TextView
        effectTabLabel = findViewById(R.id.bt_effect) as TextView
        bgTabLabel = findViewById(R.id.bt_bg) as TextView
        backgroundImage2!!.setOnClickListener(ShadowTabClickListener(this))
    }


    var backgroundImage: ImageView? = null

    fun collapseTopPanel() {
        btnRedo!!.animate().setDuration(500).start()
        btnRedo!!.setBackgroundResource(R.drawable.social_text_drag_up)
        bottomPanelLayout!!.setVisibility(View.GONE)
        editToolbar!!.startAnimation(slideOutAnimation)

        editToolbar!!.requestLayout()
        editToolbar!!.postInvalidate()
        // Posting after requestLayout makes the runnable run after the slide-out has started and
        // the queued layout has been requested.
        editToolbar!!.post(TopPanelCollapseRunnable(this))
    }

    fun showBottomPanel() {
        actionButton!!.animate().setDuration(500).start()
        actionButton!!.setBackgroundResource(R.drawable.social_text_drag_down)
        bottomBar2!!.setVisibility(View.VISIBLE)
        adsLayout!!.startAnimation(slideInAnimation)
        adsLayout!!.requestLayout()
        adsLayout!!.postInvalidate()
        adsLayout!!.post(StickerDragRunnable(this))
    }

    fun showErrorDialog() {
        val dialog = Dialog(this, R.style.ThemeWithCorners)
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        dialog.requestWindowFeature(1)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.post_error_dialog)
        (dialog.findViewById<View>(R.id.txterorr) as TextView).setTypeface(headerTypeface)
        (dialog.findViewById<View>(R.id.txt) as TextView).setTypeface(bodyTypeface)
        val okButton = dialog.findViewById<View>(R.id.btn_ok_e) as Button
        okButton.setTypeface(bodyTypeface)
        // OK hands off to CloseActivityListener, while continue only dismisses the dialog.
        okButton.setOnClickListener(CloseActivityListener(this))
        val continueButton = dialog.findViewById<View>(R.id.btn_conti) as Button
        continueButton.setTypeface(bodyTypeface)
        continueButton.setOnClickListener(DismissDialogListener(dialog))
        dialog.show()
    }

    override val systemUiFlags: Int
        get() {
            val flags = 5894
            return flags
        }

    fun showPreviewImage(backgroundRes: Int) {
        filterLayout!!.setVisibility(View.VISIBLE)
        backgroundImage!!.setVisibility(View.VISIBLE)
        try {
            backgroundImage!!.setImageBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    backgroundRes
                )
            )
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            // Retry with a downsampled bitmap that fits the canvas
            val options = BitmapFactory.Options()
            // This first decode reads only the image's dimensions and allocates no pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(
                resources,
                backgroundRes, options
            )
            val options2 = BitmapFactory.Options()
            val outWidth = options.outWidth
            val outHeight = options.outHeight
            // The sample size is chosen against the shorter side of the canvas.
            val width =
                if (canvasLayout2!!.getWidth() < canvasLayout2!!.getHeight()) canvasLayout2!!.getWidth() else canvasLayout2!!.getHeight()
            options2.inSampleSize = BitmapScaler.calculateInSampleSize(
                outWidth,
                outHeight, width
            )
            options.inJustDecodeBounds = false
            backgroundImage!!.setImageBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    backgroundRes, options2
                )
            )
        }
    }

    fun onSliderProgress(enabled: Float) {}

    fun updateViewColor(
        color: Int
    ) {
        if (backgroundLayout!!.getVisibility() == View.VISIBLE) {
            backgroundLayout!!.startAnimation(slideOutAnimation)
            backgroundLayout!!.setVisibility(View.GONE)
        }
        doneText!!.setVisibility(View.VISIBLE)
        val tempBitmap =
            Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        tempBitmap.eraseColor(color)
        Log.e(logTag, "updateViewColor: ")
        try {
            // The size is read from imageView at call time. If the view is not laid out yet, both
            // values are 0.
            canvasWidth2 = imageView!!.getWidth().toFloat()
            canvasHeight = imageView!!.getHeight().toFloat()
            ImageHelper.instance.setCanvasBitmap(
                BitmapScaler.scaleBitmap(
                    tempBitmap,
                    canvasHeight.toInt(),
                    canvasWidth2.toInt()
                )
            )
            // These fields mark the canvas as a plain colour fill with no source image or crop,
            // before the new background is added.
            hasCroppedImage = false
            aspectRatio = ""
            defaultRatioCode = "1"
            tempPath = "Temp_Path"
            imagePath = ""
            addInitialBackground(ImageHelper.instance.getCanvasBitmap(), "nonCreated")
            return
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
    }

    fun centerScrollView() {
        val screenLocation = IntArray(2)
        scrollView!!.getLocationOnScreen(screenLocation)
        val screenY = screenLocation[1].toFloat()
        val minY = BitmapScaler.dpToPx(this, 50f)
        // The scroll view is moved only when its screen top differs from 50dp. The move is based
        // on offsetY, not on the measured position.
        if (screenY != minY) {
            scrollView!!.y = offsetY - BitmapScaler.dpToPx(this, 50f)
        }
        val layoutParams = RelativeLayout.LayoutParams(-1, -2)
        layoutParams.addRule(13)
        scrollView!!.setLayoutParams(layoutParams)
        scrollView!!.postInvalidate()
        scrollView!!.requestLayout()
        // The runnable gets the screen Y measured before the new layout params apply, so it sees
        // the old position.
        scrollView!!.post(ScrollCenterRunnable(this, screenY, minY))
    }

    // Moves or shrinks the scroll view so the dragged view stays above the bottom panel.
    fun dragStickerView(view: View?) {
        if (view != null) {
            val screenLocation = IntArray(2)
            view.getLocationOnScreen(screenLocation)
            val width = view.width.toFloat()
            val height = view.height.toFloat()
            val isText = view is StickerView
            val rotation = view.rotation
            val scrollLocation = IntArray(2)
            scrollView!!.getLocationOnScreen(scrollLocation)
            dragX = scrollLocation[1].toFloat()
            val left = view.x
            val top = view.y
            // view.y is relative to the scroll view, so adding the scroll view's screen top
            // (dragX) puts the rect in screen coordinates. This matches the bottom panel location
            // read below.
            val y2 = top + dragX
            scrollOffset = dragX - BitmapScaler.dpToPx(this, 50f)
            val matrix = Matrix()
            val rectF = RectF(left, y2, left + width, y2 + height)
            // Rotating about the view's centre and then mapping the rect gives the axis-aligned
            // screen bounds of the rotated view. Only the lowest edge is used afterwards.
            matrix.postRotate(rotation, width / 2 + left, height / 2 + y2)
            matrix.mapRect(rectF)
            val viewTopY = screenLocation[1]
            var bottomY = Math.max(rectF.top, rectF.bottom)
            val currentScroll = scrollView!!.scrollY.toFloat()
            if (currentScroll > 0f) {
                bottomY -= currentScroll
            }
            val bottomPanelLocation = IntArray(2)
            // A StickerView is measured against bottomPanelLayout. Any other view is measured
            // against bottomBar2.
            val bottomPanel: LinearLayout = if (isText) bottomPanelLayout!! else bottomBar2!!
            bottomPanel.getLocationOnScreen(bottomPanelLocation)
            val bottomPanelTop = bottomPanelLocation[1].toFloat()
            // This clamps the bottom edge to the scroll view's own bottom, so a view hanging past
            // it never counts for more overlap than the visible area.
            if (dragX + scrollView!!.height < bottomY) {
                bottomY = dragX + scrollView!!.height
            }
            if (bottomY > bottomPanelTop) {
                scrollDelta = (bottomY - bottomPanelTop).toInt()
                // scrollOffset is the room above the scroll view beyond 50dp. With dragX 300 and
                // 50dp = 150px, scrollOffset is 150. A bottom of 1700 against a panel top of 1600
                // gives an overlap of 100, so the view is lifted to y = 50.
                if (scrollDelta < scrollOffset) {
                    scrollView!!.y = (dragX - BitmapScaler.dpToPx(this, 50f)) - scrollDelta
                } else {
                    val previousScroll = scrollView!!.scrollY
                    scrollView!!.setLayoutParams(RelativeLayout.LayoutParams(-1, -2))
                    scrollView!!.postInvalidate()
                    scrollView!!.requestLayout()
                    // If the overlap uses up the room above, the height is cut by the rest
                    // instead. With a bottom of 1800, overlap 200 and scrollOffset 150,
                    // overflowAmount is 50 and the height shrinks by 50.
                    val overflowAmount = (bottomY - scrollOffset - bottomPanelTop).toInt()
                    // requestLayout only schedules a pass, so height here is still the last
                    // measured height, not one from the new params.
                    val newHeight = scrollView!!.height - overflowAmount
                    // scrollDelta changes meaning in this branch. It becomes the earlier scrollY
                    // plus the cut, rather than the raw overlap.
                    scrollDelta = previousScroll + overflowAmount
                    scrollView!!.getLayoutParams().height = newHeight
                    scrollView!!.postInvalidate()
                    scrollView!!.requestLayout()
                }
                scrollView!!.post(ScrollResetRunnable(this))
            }
        }
    }

}
