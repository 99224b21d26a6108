package com.telrebex.postermaker.socialpostplanner.social_activity

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.os.Environment
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.FileProvider

import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_views.Post_SaparateLine
import design.poster.app.editor.helpers.ImageHelper
import design.poster.app.editor.helpers.PosterActionListener
import design.poster.app.editor.helpers.PosterItemListener
import design.poster.app.editor.text.TextStickerView
import design.poster.app.editor.sticker.StickerView
import design.poster.app.editor.adapters.FontAdapter
import design.poster.app.editor.listeners.LayerListener
import design.poster.app.editor.listeners.TextEditListener
import design.poster.app.editor.prefs.LastShownStore
import design.poster.app.editor.picker.ImagePickerListener
import design.poster.app.editor.handlers.LogoHintRunnable
import design.poster.app.editor.handlers.ResetDialogListener
import design.poster.app.editor.handlers.SidePanelHideRunnable
import unnamed.ViewRevealRunnable

import java.io.File

class Post_Editor : Post_Base(), View.OnClickListener, ImagePickerListener,
    SeekBar.OnSeekBarChangeListener, LayerListener, PosterItemListener, PosterActionListener,
    TextEditListener, StickerView.OnStickerListener, TextStickerView.OnTextStickerListener {

    /**
     * Being in the companion, these two views are shared by every Post_Editor instance and
     * reachable from other classes without an instance reference; whichever editor assigns them
     * last owns them.
     */
    companion object {
        var canvasLayout: RelativeLayout? = null
        var frameContainer: FrameLayout? = null
    }

    var colorBackgroundView: ImageView? = null
    var bitmap: Bitmap? = null
    var backgroundMode: String? = null
    var backButton: ImageButton? = null
    var extra: View? = null
    var duplicateStickerLayout: LinearLayout? = null
    var fontAdapter: FontAdapter? = null
    @JvmField
    var rotating = false
    var bottomPanelLayout: LinearLayout? = null
    var filterLayout2: LinearLayout? = null
    var loadingLayout: LinearLayout? = null
    var controlsLayout: LinearLayout? = null
    var effectTabLabel: TextView? = null
    var borderPanel: LinearLayout? = null
    var fontStyleLabel: TextView? = null
    var fontSpacingLabel: TextView? = null
    var effectsLayout: LinearLayout? = null
    var labelOpacity: TextView? = null
    @JvmField
    var currentText: String? = null
    var colorLayout: RelativeLayout? = null
    var blackColorLayout: RelativeLayout? = null
    var separatorLine: Post_SaparateLine? = null
    var editToolbar: RelativeLayout? = null
    var adsLayout: RelativeLayout? = null
    var overlayView: View? = null
    var lastColorCode = "0"
    @JvmField
    var tabIndex = 0
    lateinit var logoPreference1: LastShownStore
    @JvmField
    var slideInAnimation: Animation? = null
    @JvmField
    var slideOutAnimation: Animation? = null
    var loadingAnimation: AnimationDrawable? = null
    var defaultAlpha = 90
    var defaultAlpha2 = 100
    var aspectRatio: String? = null
    var tempPath: String? = null
    var bottomBar2: LinearLayout? = null
    var bottomLayout: RelativeLayout? = null
    var curveText: TextView? = null
    var hasCroppedImage = false
    var alignTab: LinearLayout? = null
    var maxProgress = 0
    var isDragging = false
    var opacitySeekBar: SeekBar? = null
    var hueSeekBar: SeekBar? = null
    var alphaSeekBar: SeekBar? = null
    var alphaSeekBar2: SeekBar? = null
    var borderShown = false
    @JvmField
    var alphaProgress2 = 0
    var mode = 0
    @JvmField
    var selectedPosition = 0
    @JvmField
    var isLocked = true
    var isDirty = false
    @JvmField
    var progressDialog: ProgressDialog? = null
    var isPurchased = false
    @JvmField
    var enabled = true
    @JvmField
    var savedPath: String? = null
    var outputFile: File? = null

    fun setCurrentText(outputPath: String?) {
        this.currentText = outputPath
    }

    fun onIndexChanged(position: Int) {}
    /**
     * The saving state is kept in isDirty and read back by getSaving.
     */
    fun setSaving(saving: Boolean) {
        this.isDirty = saving
    }

    fun setMaxAlpha(maxProgress: Int) {
        this.maxProgress = maxProgress
    }

    /**
     * These calls only ask the VM to collect; they do not guarantee that any memory is freed.
     */
    fun forceGarbageCollection() {
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
    }

    fun getSaving(): Boolean {
        return isDirty
    }


    fun setTabIndex(index: Int) {
        this.tabIndex = index
    }

    fun setAlphaProgress2(progress: Int) {
        this.alphaProgress2 = progress
    }

    fun setRotating(rotating: Boolean) {
        this.rotating = rotating
    }

    /**
     * This returns isPurchased.
     */
    fun getStickerMode(): Boolean {
        return isPurchased
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * The visible flag is kept in isDragging.
     */
    fun setVisibleFlag(visibleFlag: Boolean) {
        this.isDragging = visibleFlag
    }

    fun getVisibleFlag(): Boolean {
        return this.isDragging
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    fun getRotating(): Boolean {
        return rotating
    }


    /**
     * Despite its name, this sets defaultAlpha.
     */
    fun setColorValue(alpha: Int) {
        this.defaultAlpha = alpha
    }

    /**
     * This sets defaultAlpha2, whatever the parameter is called.
     */
    fun setTextAlpha(hue: Int) {
        this.defaultAlpha2 = hue
    }

    /**
     * Despite its names, this stores into aspectRatio.
     */
    fun setFontName2(colorText: String?) {
        this.aspectRatio = colorText
    }

    /**
     * Despite its parameter name, this stores into tempPath.
     */
    fun setTextValue(hue: String?) {
        this.tempPath = hue
    }

    fun setPendingUpdate(pendingUpdate: Boolean) {
        this.borderShown = pendingUpdate
    }

    fun getOriginalBitmap(): Bitmap? {
        return bitmap
    }

    fun setImagePath(path: String?) {
        this.backgroundMode = path
    }

    fun onStateChange(state: Boolean) {}

    override fun onNothing() {}

    override fun onIdle() {}

    /**
     * Only text stickers whose border is showing receive the alpha; the others keep their own.
     * This throws if canvasLayout is null.
     */
    fun applyAlphaToChildren(newAlpha: Int) {
        val count = canvasLayout!!.childCount
        for (i in 0 until count) {
            val child = canvasLayout!!.getChildAt(i)
            if (child is TextStickerView) {
                val textView = child
                if (textView.getBorderVisibility()) {
                    textView.applyAlpha(newAlpha)
                }
            }
        }
    }

    fun setChildBackground(color: Int) {
        val count = canvasLayout!!.childCount
        for (i in 0 until count) {
            val child = canvasLayout!!.getChildAt(i)
            if (child is TextStickerView) {
                val textView = child
                if (textView.getBorderVisibility()) {
                    // The background alpha comes from opacitySeekBar, not from the color argument,
                    // so that seek bar must already exist.
                    textView.setTvBgAlpha(opacitySeekBar!!.progress)
                    textView.setBackgroundColor(color)
                    lastColorCode = "0"
                }
            }
        }
    }

    fun clearAlpha(newAlpha: Int) {}

    fun setLocked(lock: Boolean) {
        this.isLocked = lock
    }

    fun getEnabled(): Boolean {
        return enabled
    }

    fun getProgressDialog(): ProgressDialog? {
        return this.progressDialog
    }

    /**
     * This returns the FontAdapter field, not a sticker view.
     */
    fun getStickerView(): FontAdapter? {
        return this.fontAdapter
    }

    fun setSavedPath(filePath: String?) {
        this.savedPath = filePath
    }

    fun getSlideOutAnimation(): Animation? {
        return this.slideOutAnimation
    }

    fun getSlideInAnimation(): Animation? {
        return this.slideInAnimation
    }

    override fun resetPanels() {
        centerScrollView()
        if (editToolbar!!.getVisibility() == View.VISIBLE) {
            editToolbar!!.startAnimation(slideOutAnimation)
            editToolbar!!.setVisibility(View.GONE)
        }
        if (adsLayout!!.getVisibility() == View.GONE) {
            adsLayout!!.startAnimation(slideOutAnimation)
            adsLayout!!.setVisibility(View.GONE)
        }
        separatorLine!!.setVisibility(View.GONE)
    }

    fun showToolbars() {
        centerScrollView()
        if (editToolbar!!.getVisibility() == View.VISIBLE) {
            editToolbar!!.startAnimation(slideOutAnimation)
            editToolbar!!.setVisibility(View.GONE)
        }
        if (adsLayout!!.getVisibility() == View.VISIBLE) {
            adsLayout!!.startAnimation(slideOutAnimation)
            adsLayout!!.setVisibility(View.GONE)
        }
        // The bottom layout is shown only after an image has been cropped.
        if (hasCroppedImage) {
            bottomLayout!!.setVisibility(View.VISIBLE)
        }
        // The slide-in runs only when the panel was hidden, so an already visible panel is not
        // animated again.
        if (bottomPanelLayout!!.getVisibility() == View.GONE) {
            bottomPanelLayout!!.clearAnimation()
            adsLayout!!.clearAnimation()
            bottomPanelLayout!!.setVisibility(View.VISIBLE)
            bottomPanelLayout!!.startAnimation(slideInAnimation)
        }

        editToolbar!!.clearAnimation()
        adsLayout!!.clearAnimation()
        hideAllControls()
        hideSidePanel()
    }

    fun hideSidePanel() {
        if (frameContainer?.getVisibility() == View.VISIBLE && frameContainer != null) {
            // Moving left by the panel's own right edge slides it fully off screen.
            frameContainer!!.animate().translationX(-frameContainer!!.getRight().toFloat())
                .setDuration(200).setInterpolator(AccelerateInterpolator()).start()
            // The delay matches the 200 ms animation, so the runnable runs only once the slide has
            // finished.
            Handler().postDelayed(SidePanelHideRunnable.INSTANCE, 200)
        }
    }

    /**
     * This clears borders on both sticker types and does nothing when canvasLayout is null.
     */
    fun hideAllControls() {
        separatorLine!!.setVisibility(View.GONE)
        if (canvasLayout != null) {
            val count = canvasLayout!!.childCount
            for (i in 0 until count) {
                val child = canvasLayout!!.getChildAt(i)
                if (child is TextStickerView) {
                    child.setBorderVisibility(false)
                }
                if (child is StickerView) {
                    child.setBorderVisibility(false)
                }
            }
        }
    }

    fun openGalleryPicker() {
        val intent = Intent()
        intent.setType("image/*")
        intent.setAction("android.intent.action.PICK")
        // Request code 807 marks the gallery result, and 805 marks the camera result. They must
        // match the codes checked when the result comes back.
        startActivityForResult(
            Intent.createChooser(
                intent,
                resources.getString(R.string.select_picture)
            ), 807
        )
    }

    fun launchCamera() {
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        // The file is kept in a field because, with an output URI supplied, the camera writes the
        // photo there and the result has to be read from this path.
        this.outputFile = File(Environment.getExternalStorageDirectory(), ".temp.jpg")
        // The authority must equal the FileProvider authority declared for this package, and the
        // file's directory must be covered by its paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        intent.putExtra(
            "output", FileProvider.getUriForFile(
                this,
                this.getApplicationContext()
                    .getPackageName() + ".provider",
                this.outputFile!!
            )
        )
        startActivityForResult(intent, 805)
    }

    /**
     * editToolbar ends up GONE on every path. For a StickerView, the seek bars first take that
     * sticker's alpha and hue, so they show its values.
     */
    fun syncSeekBars(v: View, event: MotionEvent) {
        if (v is StickerView) {
            val b = v as StickerView
            alphaSeekBar!!.setProgress(b.stAlphaProg)
            hueSeekBar!!.setProgress(b.get_sticker_HueProg())
        } else {
            editToolbar!!.setVisibility(View.GONE)
        }
        if (v is StickerView) {
            effectsLayout!!.setVisibility(View.GONE)
            adsLayout!!.setVisibility(View.GONE)
            editToolbar!!.setVisibility(View.GONE)
        }

        if (v is TextStickerView) {
            effectsLayout!!.setVisibility(View.GONE)
            adsLayout!!.setVisibility(View.GONE)
            editToolbar!!.setVisibility(View.GONE)
        }
    }

    fun showPanelForView(v: View?, event: MotionEvent) {
        // This is a reference comparison, so the panels are shown whenever extra is not the very
        // same object as overlayView, including when only one of them is null.
        if (extra !== overlayView) {
            bottomPanelLayout!!.setVisibility(View.VISIBLE)
            bottomBar2!!.setVisibility(View.VISIBLE)
        }
        if (v is TextStickerView) {
            val textView = v
            textView.getRotation()
            if (adsLayout!!.getVisibility() == View.GONE) {
                adsLayout!!.setVisibility(View.VISIBLE)
                adsLayout!!.startAnimation(slideInAnimation)
                // The index tells the runnable which panel to reveal: 0 for the text panel here, 1
                // for the sticker toolbar below. post() defers it until after the current event
                // has been handled.
                adsLayout!!.post(ViewRevealRunnable(0, this, v))
            }
            // A mode of 0 leaves the seek bar where it is instead of resetting it.
            if (mode != 0 && alphaSeekBar2 != null) {
                alphaSeekBar2!!.progress = mode
            }
        }
        if (v is StickerView) {
            if (editToolbar!!.getVisibility() == View.GONE) {
                // The colour type is compared through toString(), so only the exact text "white"
                // picks colorLayout; any other value shows blackColorLayout.
                if ((v as StickerView).getStColorType().toString() == "white") {
                    colorLayout!!.setVisibility(View.VISIBLE)
                    blackColorLayout!!.visibility = View.GONE
                } else {
                    colorLayout!!.setVisibility(View.GONE)
                    blackColorLayout!!.visibility = View.VISIBLE
                }
                editToolbar!!.setVisibility(View.VISIBLE)
                editToolbar!!.startAnimation(slideInAnimation)
                editToolbar!!.post(ViewRevealRunnable(1, this, v))
            }
        }
        if (separatorLine!!.getVisibility() == View.VISIBLE) separatorLine!!.visibility =
            View.GONE
        if (bottomPanelLayout!!.getVisibility() == View.GONE) {
            bottomPanelLayout!!.startAnimation(slideOutAnimation)
            bottomPanelLayout!!.visibility = View.GONE
        }
    }

    fun showResetDialog() {
        c.a.a.o(this, 3).f("Are you sure?").d("Refreshing your templates!").b("Reset")
            .c("Cancel")
            .a(ResetDialogListener(this))
            .show()
    }

    fun showLogoHintOnce2() {
        // The stored flag makes the hint appear only the first time.
        if (logoPreference1!!.getInt(ImageHelper.Companion.logoHintKey(), 0) == 0) {
            // The flag is written before the delayed post, so the hint is not offered again even
            // if the screen closes within the 1000 ms.
            logoPreference1.putInt(ImageHelper.Companion.logoHintKey(), 1)
            Handler().postDelayed(LogoHintRunnable(this), 1000)
        }
    }
}
