package com.telrebex.postermaker.socialpostplanner.social_activity

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.animation.Animation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.poster.adapters.ColorChangeListener
import app.poster.adapters.ToolListener
import app.poster.ads.AdConfig
import app.poster.controls.ProgressListener
import app.poster.controls.SliderListener
import app.poster.db.PosterRecord
import app.poster.handlers.CameraPickListener
import app.poster.handlers.CancelDialogListener
import app.poster.handlers.ExpandPanelRunnable
import app.poster.handlers.GalleryPickListener
import app.poster.handlers.GotoSettingsListener
import app.poster.handlers.PanelLayoutRunnable
import app.poster.listeners.PickerListener
import app.poster.sticker.StickerView
import app.poster.text.TextStickerView
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_builder.Social_TextInfo
import java.lang.ref.WeakReference

/**
 * Poster editing screen that acts as the listener for its own pickers, seek bars, sliders, tools
 * and sticker callbacks; most text operations apply only to TextStickerView children that report
 * isActiveSticker().
 */
class Post_Editor : Post_Base(), View.OnClickListener, PickerListener,
    SeekBar.OnSeekBarChangeListener, SliderListener, ColorChangeListener, ToolListener,
    ProgressListener, StickerView.StickerListener, TextStickerView.TextStickerListener {

    /**
     * Static, so every Post_Editor instance reads and writes the same layout; whichever instance
     * assigns it last is the one all loops below walk.
     */
    companion object {
        // Holds the text and sticker views placed on the poster
        @JvmField
        var canvasLayout: RelativeLayout? = null
    }

    @JvmField var backgroundMode: String? = null
    @JvmField var stickerMap: HashMap<Int, Any>? = null
    @JvmField var btnRedo: ImageButton? = null
    @JvmField var progressDialog: ProgressDialog? = null
    @JvmField var colorSeekBar: SeekBar? = null
    @JvmField var alphaSeekBar3: SeekBar? = null
    @JvmField var canvasLayout2: RelativeLayout? = null
    @JvmField var generalSeekBar: SeekBar? = null
    @JvmField var colorLayout: RelativeLayout? = null
    @JvmField var textSizeSeekBar: SeekBar? = null
    @JvmField var effectSeekBar: SeekBar? = null
    @JvmField var alphaSeekBar2: SeekBar? = null
    @JvmField var blackColorLayout: RelativeLayout? = null
    @JvmField var alphaSeekBar: SeekBar? = null
    @JvmField var blurSeekBar: SeekBar? = null
    @JvmField var editToolbar: RelativeLayout? = null
    @JvmField var shadowSeekBar: SeekBar? = null
    @JvmField var adsLayout: RelativeLayout? = null
    @JvmField var bottomLayout2: RelativeLayout? = null
    @JvmField var addTextLayout: RelativeLayout? = null
    @JvmField var currentBitmap: Bitmap? = null
    @JvmField var addStickerLayout: RelativeLayout? = null
    @JvmField var controlsShowStickerLayout: LinearLayout? = null
    @JvmField var overlayView: View? = null
    @JvmField var fontsCurveLayout: LinearLayout? = null
    @JvmField var colorShowLayout: LinearLayout? = null
    @JvmField var colorOpacityLinear: LinearLayout? = null
    @JvmField var maxProgress: Int = 0
    @JvmField var canvasWidth: Int = 0
    @JvmField var bottomBar: LinearLayout? = null
    @JvmField var selectedPosition: Int = 0
    @JvmField var bottomLayout3: LinearLayout? = null
    @JvmField var bottomPanelLayout: LinearLayout? = null
    @JvmField var effectsLayout: LinearLayout? = null
    @JvmField var blurProgress: Int = 0
    @JvmField var slideInAnimation: Animation? = null
    @JvmField var backgroundBlurImage: ImageView? = null
    @JvmField var prefs: SharedPreferences? = null
    @JvmField var canvasOffset: Int = 0
    @JvmField var imageView: ImageView? = null
    @JvmField var colorValue: Int = 0
    @JvmField var bitmap: Bitmap? = null
    @JvmField var records: MutableList<PosterRecord> = ArrayList()
    @JvmField val fragmentRefs = ArrayList<WeakReference<Fragment>>()
    @JvmField var textInfoList = ArrayList<Social_TextInfo>()
    /**
     * Starting value returned by getAlphaProgress() until something assigns a new one.
     */
    @JvmField var defaultAlpha: Int = 90
    @JvmField var pathValue: String? = null
    @JvmField var offsetX: Float = 0f
    @JvmField var offsetY: Float = 0f

    /**
     * Deselects all selected text sticker views.
     */
    fun deselectAllViews() {
        // Only TextStickerView children are deselected; StickerView children keep their state. A
        // null layout makes this a no-op.
        canvasLayout?.let { layout ->
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                if (child is TextStickerView && child.isActiveSticker()) {
                    child.deselect()
                }
            }
        }
    }

    fun getRotationSeekBar(): SeekBar? {
        return generalSeekBar
    }

    /**
     * Decreases the text size of all selected text sticker views.
     */
    fun decreaseTextSize() {
        // canvasWidth is one shared size for all selected text, not a per-view size. It drops by 4
        // on every call, even when nothing is selected, and is never clamped. For example, 40
        // becomes 36, then 32, and can go negative.
        canvasLayout?.let { layout ->
            canvasWidth -= 4
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                if (child is TextStickerView && child.isActiveSticker()) {
                    child.updateTextSize(canvasWidth.toFloat())
                }
            }
        }
    }

    fun getOutlineSeekBar(): SeekBar? {
        return shadowSeekBar
    }

    /**
     * Increases the text size of all selected text sticker views.
     */
    fun increaseTextSize() {
        // Mirror of decreaseTextSize. The shared canvasWidth rises by 4 per call, so 40 becomes
        // 44, and every active text sticker gets that same value.
        canvasLayout?.let { layout ->
            canvasWidth += 4
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                if (child is TextStickerView && child.isActiveSticker()) {
                    child.updateTextSize(canvasWidth.toFloat())
                }
            }
        }
    }

    fun getSpacingSeekBar(): SeekBar? {
        return blurSeekBar
    }

    /**
     * Decreases the letter spacing of all selected text sticker views.
     */
    fun decreaseLetterSpacing() {
        // canvasOffset is one shared spacing value. It drops by 4 per call with no lower bound,
        // and then goes to every active text sticker.
        canvasLayout?.let { layout ->
            canvasOffset -= 4
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                if (child is TextStickerView && child.isActiveSticker()) {
                    child.updateLetterSpacing(canvasOffset)
                }
            }
        }
    }

    fun getTextSizeSeekBar(): SeekBar? {
        return textSizeSeekBar
    }

    fun refreshAllViews() {
        canvasLayout?.apply {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child is TextStickerView && child.isActiveSticker()) {
                    child.refresh()
                }
            }
        }
    }

    fun getAlphaProgress(): Int {
        return defaultAlpha
    }

    fun resetAllViews() {
        canvasLayout?.apply {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child is TextStickerView && child.isActiveSticker()) {
                    child.reset()
                }
            }
        }
    }

    fun getToolbarView(): View? {
        return overlayView
    }

    fun fitAllViews() {
        canvasLayout?.let { layout ->
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                if (child is TextStickerView && child.isActiveSticker()) {
                    child.fitToCanvas()
                }
            }
        }
    }

    fun getStrokeWidth(): Int {
        return selectedPosition
    }

    fun alignAllViews() {
        canvasLayout?.apply {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child is TextStickerView && child.isActiveSticker()) {
                    child.align()
                }
            }
        }
    }

    fun getOutlineWidth(): Int {
        return maxProgress
    }

    fun enableAllViews() {
        canvasLayout?.apply {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child is TextStickerView && child.isActiveSticker()) {
                    child.enable()
                }
            }
        }
    }

    fun getTagMap(): HashMap<Int, Any>? {
        return stickerMap
    }

    fun openImagePicker() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = "android.intent.action.GET_CONTENT"
        // The picked image comes back through onActivityResult with request code 809, so the
        // result handler must match on that number.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 809)
    }

    fun getPendingPath(): String? {
        return pathValue
    }

    fun getGridSize(): Int {
        return colorValue
    }

    fun getAlphaSeekBar3(): SeekBar? {
        return alphaSeekBar3
    }

    /**
     * Displays a dialog for selecting an image source (Gallery or Camera).
     */
    fun showImageSourceDialog() {
        val dialog = Dialog(this, R.style.ThemeWithCorners)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.social_pic_select_dialog)

        val dialogTitle = dialog.findViewById<TextView>(R.id.txtTitle)
        val galleryOption: ImageView? = dialog.findViewById(R.id.iv_gallery)
        val cameraOption: ImageView? = dialog.findViewById(R.id.iv_camera)

        (dialog.findViewById<View>(R.id.permission_des) as TextView).typeface = bodyTypeface()
        dialogTitle.typeface = titleTypeface()

        val adLayout = dialog.findViewById<RelativeLayout>(R.id.rv_lay)
        (dialog.findViewById<View>(R.id.tv_loading) as TextView).typeface = titleTypeface()

        // The ad area shows only when ads are enabled globally and the "isAdsDisabled" preference
        // is false. prefs must be set before this runs whenever ads are enabled, or the !! throws.
        if (AdConfig.isEnabled()) {
            if (prefs!!.getBoolean("isAdsDisabled", false)) {
                adLayout.visibility = View.GONE
            }
        } else {
            adLayout.visibility = View.GONE
        }

        galleryOption?.setOnClickListener(GalleryPickListener(this, dialog))
        cameraOption?.setOnClickListener(CameraPickListener(this, dialog))

        dialog.show()
    }

    fun getTouchX(): Float {
        return offsetX
    }

    fun percentToWidth(percent: Float): Float {
        // Percent is measured against canvasLayout2's current width. For example, 25 on an
        // 800px-wide canvas gives 200.0. Before layout the width is 0, so the result is 0.
        return canvasLayout2!!.width * percent / 100.0f
    }

    fun percentDiffToHeight(percent1: Float, percent2: Float): Int {
        // The result is truncated toward zero and is negative when percent2 < percent1. For
        // example, 10 to 30 on a 1000px-high canvas gives 200.
        return ((percent2 - percent1) * canvasLayout2!!.height / 100.0f).toInt()
    }

    /**
     * Captures a screenshot of the specified view and returns it as a Bitmap.
     *
     * @param view The view to capture.
     * @return A Bitmap representation of the view.
     */
    fun captureView(view: View): Bitmap {
        try {
            // createBitmap throws IllegalArgumentException when the view has zero width or height,
            // which is the case before it has been laid out.
            return Bitmap.createBitmap(
                view.width,
                view.height,
                Bitmap.Config.ARGB_8888
            ).apply {
                view.draw(Canvas(this))
            }
        } finally {
            // This runs whether or not the bitmap was created, so the drawing cache is released on
            // the failure path too.
            view.destroyDrawingCache()
        }
    }

    /**
     * Notifies all sticker and text sticker views in the canvas layout that the size of the view has changed.
     *
     * @param width The new width of the view.
     * @param height The new height of the view.
     */
    fun notifyViewSizeChanged(width: Int, height: Int) {
        // Both child types get the new size. The two checks are independent, so a child that
        // matched both would be told twice.
        canvasLayout?.let {
            for (index in 0 until it.childCount) {
                val childAt = it.getChildAt(index)
                if (childAt is TextStickerView) {
                    childAt.updateCanvasSize(width, height)
                }
                if (childAt is StickerView) {
                    childAt.updateCanvasSize(width, height)
                }
            }
        }
    }

    fun setProgressDialog(dialog: ProgressDialog?) {
        progressDialog = dialog
    }

    fun setPendingBitmap(pendingBitmap: Bitmap?) {
        bitmap = pendingBitmap
    }

    /**
     * Applies new background image and updates layout.
     */
    fun setBitmapAndRefresh(bitmap: Bitmap?, mod: String?) {
        // A null bitmap sets both dimensions to 0 here, and then throws at bitmap!! below. Callers
        // must therefore pass a non-null bitmap.
        canvasLayout2!!.layoutParams.width = bitmap?.width ?: 0
        canvasLayout2!!.layoutParams.height = bitmap?.height ?: 0

        canvasLayout2!!.postInvalidate()
        canvasLayout2!!.requestLayout()
        imageView!!.setImageBitmap(bitmap)
        currentBitmap = bitmap
        notifyViewSizeChanged(bitmap!!.width, bitmap.height)

        // Posted rather than run directly, so PanelLayoutRunnable executes on the UI thread after
        // this method returns and after the layout requested above has been queued.
        canvasLayout2!!.post(PanelLayoutRunnable(this))

        // check if blur is set
        if (blurProgress != 0) {
            backgroundBlurImage!!.visibility = View.VISIBLE
        } else {
            backgroundBlurImage!!.visibility = View.GONE
        }

        // StickerLoadTask starts only for the exact mode string "created"; any other value,
        // including null, skips it.
        if (mod == "created") {
            StickerLoadTask(this, null, backgroundBlurImage)
                .execute("")
        }
    }

    /**
     * Applies a background style and updates the UI accordingly.
     *
     * @param style The style to apply to the background.
     * @param bgImage The background image path.
     */
    fun applyBackgroundStyle(style: String?, bgImage: String?) {
        backgroundMode = style
        // Only "white" shows colorLayout. Every other style, including null, shows the black
        // layout instead.
        if (style == "white") {
            colorLayout!!.visibility = View.VISIBLE
            blackColorLayout!!.visibility = View.GONE
        } else {
            colorLayout!!.visibility = View.GONE
            blackColorLayout!!.visibility = View.VISIBLE
        }
        effectsLayout!!.visibility = View.GONE
        adsLayout!!.visibility = View.GONE
        // The background image is added through the same path as a sticker.
        addStickerView(bgImage, "", null)
    }

    fun setTagMap(map: HashMap<Int, Any>?) {
        stickerMap = map
    }

    /**
     * Expands the bottom panel layout and starts the slide-in animation.
     */
    fun expandBottomPanel() {
        btnRedo!!.animate().setDuration(500L).start()
        btnRedo!!.setBackgroundResource(R.drawable.social_text_drag_down)
        bottomPanelLayout!!.visibility = View.VISIBLE
        editToolbar!!.startAnimation(slideInAnimation)
        editToolbar!!.requestLayout()
        editToolbar!!.postInvalidate()
        // Posted so ExpandPanelRunnable runs after the panel is made visible and the animation has
        // started.
        editToolbar!!.post(ExpandPanelRunnable(this))
    }

    fun getTouchY(): Float {
        return offsetY
    }

    fun percentToHeight(percent: Float): Float {
        return canvasLayout2!!.height * percent / 100.0f
    }

    fun percentDiffToHeightRounded(percent1: Float, percent2: Float): Int {
        val height = (percent2 - percent1) * canvasLayout2!!.height / 100.0f
        // This is half the height plus its integer part, not a rounding. For example, 10 to 30 on
        // a 1000px-high canvas gives 200, so 100 + 200 = 300.
        return (height / 2.0f + height.toInt()).toInt()
    }

    fun setDisplayBitmap(bitmap: Bitmap?) {
        currentBitmap = bitmap
    }

    /**
     * Shows a dialog that sends the user to the app settings to grant permissions.
     */
    fun showPermissionDialog() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle("Need Permissions")
        alertDialog.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        alertDialog.setPositiveButton("GOTO SETTINGS",
            GotoSettingsListener(this))
        alertDialog.setNegativeButton("Cancel", CancelDialogListener)
        alertDialog.show()
    }
}
