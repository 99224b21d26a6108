package com.telrebex.postermaker.socialpostplanner.social_activity

import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.adapter.BackgroundAdapter
import com.telrebex.postermaker.socialpostplanner.adapter.FontAdapter
import com.telrebex.postermaker.socialpostplanner.adapter.FrameAdapter
import com.telrebex.postermaker.socialpostplanner.bitmap.BitmapScaler
import com.telrebex.postermaker.socialpostplanner.callbacks.EditorCallback
import com.telrebex.postermaker.socialpostplanner.editor.ControlFragment
import com.telrebex.postermaker.socialpostplanner.editor.ControlListener
import com.telrebex.postermaker.socialpostplanner.editor.IdGenerator
import com.telrebex.postermaker.socialpostplanner.editor.PanelListener
import com.telrebex.postermaker.socialpostplanner.listeners.ItemClickListener
import com.telrebex.postermaker.socialpostplanner.listeners.ItemSelectListener
import com.telrebex.postermaker.socialpostplanner.post_views.Post_SaparateLine
import com.telrebex.postermaker.socialpostplanner.prefs.LastShownStore
import com.telrebex.postermaker.socialpostplanner.sticker.StickerView
import com.telrebex.postermaker.socialpostplanner.text.TextStickerView

/**
 * Editor screen for a poster. A single onClick dispatches on view id. Text and image stickers on
 * canvasLayout report touches back through the two TouchCallbackListener interfaces.
 */
class Post_Editor : Post_Base(), View.OnClickListener, EditorCallback, SeekBar.OnSeekBarChangeListener,
    ItemClickListener, ControlListener, PanelListener, ItemSelectListener, StickerView.TouchCallbackListener,
    TextStickerView.TouchCallbackListener {

    private var slideInAnimation: Animation? = null
    private var slideOutAnimation: Animation? = null
    private var colorSeekBar: SeekBar? = null
    private var effectSeekBar: SeekBar? = null
    private var opacityBar: SeekBar? = null
    private var shadowSeekBar: SeekBar? = null
    private var blurSeekBar: SeekBar? = null
    private var textSpacingSeekBar: SeekBar? = null
    private var alphaSeekBar: SeekBar? = null
    private var alphaSeekBar2: SeekBar? = null
    private var alphaSeekBar3: SeekBar? = null

    private var fontAdapter: FontAdapter? = null
    private var frameAdapter: FrameAdapter? = null
    private var backgroundAdapter: BackgroundAdapter? = null

    private var backgroundBlurImage: ImageView? = null
    private var imageView: ImageView? = null

    private var loadingLayout: LinearLayout? = null

    private var isDirty = false
    private var lastColorCode: String = "0"

    private var bgTabLabel: TextView? = null
    private var imageTabLabel: TextView? = null
    private var effectTabLabel: TextView? = null
    private var labelColor: TextView? = null
    private var labelOpacity: TextView? = null

    override fun onClick(view: View) {
        when (view.id) {
            R.id.lay_edit -> {
                onEditClicked()
            }

            // lay_controlStkr and lay_colorOpacity form a two-tab switch. Exactly one of the two
            // panels is visible, and its label takes the selected color.
            R.id.lay_controlStkr -> {
                colorOpacityLinear!!.visibility = View.GONE
                controlsShowStickerLayout!!.visibility = View.VISIBLE
                colorOpacityText!!.setTextColor(resources.getColor(R.color.titlecolorbtn))
                controlTextView!!.setTextColor(resources.getColor(R.color.crop_selected_color))
            }

            R.id.lay_colorOpacity -> {
                colorOpacityLinear!!.visibility = View.VISIBLE
                controlsShowStickerLayout!!.visibility = View.GONE
                colorOpacityText!!.setTextColor(resources.getColor(R.color.crop_selected_color))
                controlTextView!!.setTextColor(resources.getColor(R.color.titlecolorbtn))
            }

            R.id.btnCenterFont -> {
                onCenterFontClicked()
            }

            // btnLayoutFilter and btnLayoutEffect switch between controlsLayout and filterLayout2,
            // and swap the selected and normal label colors.
            R.id.btnLayoutFilter -> {
                controlsLayout!!.visibility = View.GONE
                filterLayout2!!.visibility = View.VISIBLE
                curveText!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
                filterLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
            }

            R.id.btnAlignMentFont -> {
                onAlignmentFontClicked()
            }

            R.id.btnUnderlineFont -> {
                onUnderlineFontClicked()
            }

            R.id.btnBoldFont -> {
                onBoldFontClicked()
            }

            R.id.btnCapitalFont -> {
                onCapitalFontClicked()
            }

            R.id.btnRightFont -> {
                onRightFontClicked()
            }

            R.id.btnItalicFont -> {
                onItalicFontClicked()
            }

            R.id.btnLayoutEffect -> {
                controlsLayout!!.visibility = View.VISIBLE
                filterLayout2!!.visibility = View.GONE
                curveText!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
                filterLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
            }

            R.id.btnEditControlColor -> {
                showTextColorPicker(false)
            }

            R.id.btnEditControlShadowColor -> {
                showShadowColorPicker(false)
            }

            R.id.btnEditControlBg -> {
                showTextBackgroundColorPicker(false)
            }

            R.id.btnColorBackgroundPic -> {
                showBackgroundColorPicker(false)
            }

            // Editing state is reset before leaving, so the back action does not run with a
            // half-finished edit.
            R.id.btn_bckprass -> {
                resetEditingState()
                onBackPressed()
            }

            R.id.btn_bck1 -> {
                // Scrolls vertically to scrollDelta. The horizontal position is always 0.
                scrollView!!.smoothScrollTo(0, scrollDelta)
            }

            R.id.btnTakePicture -> {
                takePicture()
            }

            R.id.btnImgCameraSticker -> {
                takePicture()
            }

            R.id.btnShadowTop -> {
                moveShadowTop()
            }

            R.id.btnShadowLeft -> {
                moveShadowLeft()
            }

            R.id.btnShadowRight -> {
                moveShadowRight()
            }

            R.id.btnShadowBottom -> {
                moveShadowBottom()
            }

            R.id.btnImgBackground -> {
                pickBackgroundImage()
            }

            R.id.add_text -> {
                resetEditingState()
                deselectAllViews()
                closeToolPanels()
                if (bottomPanelLayout!!.visibility == View.VISIBLE) {
                    // The slide-out animation is started before GONE is set so it still plays on
                    // the hiding view.
                    bottomPanelLayout!!.startAnimation(slideOutAnimation)
                    bottomPanelLayout!!.visibility = View.GONE
                }
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                adsLayout!!.visibility = View.GONE
                loadingLayout!!.visibility = View.GONE
                resetTabColors()
                labelOpacity!!.setTextColor(resources.getColor(R.color.color_add_btn))
                showAddTextDialog(null)
            }

            // On every path through the two checks below, loadingLayout ends VISIBLE. doneText is
            // VISIBLE only when the bottom panel was hidden and loadingLayout was already visible.
            R.id.add_sticker -> {
                resetEditingState()
                deselectAllViews()
                closeToolPanels()
                if (bottomPanelLayout!!.visibility == View.VISIBLE) {
                    bottomPanelLayout!!.startAnimation(slideOutAnimation)
                    bottomPanelLayout!!.visibility = View.GONE
                    loadingLayout!!.visibility = View.GONE
                    doneText!!.visibility = View.GONE
                } else {
                    doneText!!.visibility = View.VISIBLE
                }
                if (loadingLayout!!.visibility == View.GONE) {
                    loadingLayout!!.visibility = View.VISIBLE
                    doneText!!.visibility = View.GONE
                } else {
                    doneText!!.visibility = View.VISIBLE
                }
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                adsLayout!!.visibility = View.GONE
                resetTabColors()
                labelColor!!.setTextColor(resources.getColor(R.color.color_add_btn))
            }

            R.id.select_artwork -> {
                resetEditingState()
                deselectAllViews()
                closeToolPanels()
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                adsLayout!!.visibility = View.GONE
                loadingLayout!!.visibility = View.GONE
                showArtworkPicker()
                resetTabColors()
                imageTabLabel!!.setTextColor(resources.getColor(R.color.color_add_btn))
            }

            // Unlike the other tabs, this one does not call resetEditingState or deselectAllViews,
            // so the current selection survives opening the background panel.
            R.id.select_backgnd -> {
                closeToolPanels()
                backgroundLayout!!.apply {
                    // Toggles the background panel. doneText is hidden while the panel is open and
                    // shown again when it closes.
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                        doneText!!.visibility = View.GONE
                        startAnimation(slideInAnimation)
                    } else {
                        visibility = View.GONE
                        startAnimation(slideOutAnimation)
                        doneText!!.visibility = View.VISIBLE
                    }
                }
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                adsLayout!!.visibility = View.GONE
                loadingLayout!!.visibility = View.GONE
                resetTabColors()
                bgTabLabel!!.setTextColor(resources.getColor(R.color.color_add_btn))
            }

            // Toggles the effects panel. Each press flips its visibility and plays the matching
            // slide animation.
            R.id.select_effect -> {
                resetEditingState()
                deselectAllViews()
                closeToolPanels()
                effectsLayout!!.apply {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                        startAnimation(slideInAnimation)
                    } else {
                        visibility = View.GONE
                        startAnimation(slideOutAnimation)
                    }
                }
                editToolbar!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                adsLayout!!.visibility = View.GONE
                loadingLayout!!.visibility = View.GONE
                resetTabColors()
                effectTabLabel!!.setTextColor(resources.getColor(R.color.color_add_btn))
            }

            // selectedView is pointed at overlayView before the reset, then bottomBar2 is
            // collapsed or expanded depending on its current visibility.
            R.id.btn_up_down1 -> {
                this.selectedView = overlayView
                resetEditingState()
                adsLayout!!.apply {
                    requestLayout()
                    postInvalidate()
                }
                if (View.VISIBLE == bottomBar2!!.visibility) collapseBottomBar() else expandBottomBar()
            }

            // Same as btn_up_down1, but it toggles bottomPanelLayout and refreshes editToolbar.
            R.id.btn_up_down -> {
                this.selectedView = overlayView
                resetEditingState()
                editToolbar!!.apply {
                    requestLayout()
                    postInvalidate()
                }
                if (View.VISIBLE == bottomPanelLayout!!.visibility) collapseBottomPanel() else expandBottomPanel()
            }

            // Finishes editing and renders the poster. Panels, selections and separatorLine are
            // cleared first, and only then is canvasLayout2 captured.
            R.id.btn_done -> {
                closeToolPanels()
                resetEditingState()
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                adsLayout!!.visibility = View.GONE
                loadingLayout!!.visibility = View.GONE
                deselectAllViews()
                if (View.VISIBLE == bottomPanelLayout!!.visibility) {
                    bottomPanelLayout!!.startAnimation(slideOutAnimation)
                    bottomPanelLayout!!.visibility = View.GONE
                }
                if (View.VISIBLE == adsLayout!!.visibility) {
                    adsLayout!!.startAnimation(slideOutAnimation)
                    adsLayout!!.visibility = View.GONE
                }
                if (View.VISIBLE == editToolbar!!.visibility) {
                    editToolbar!!.startAnimation(slideOutAnimation)
                    editToolbar!!.visibility = View.GONE
                }
                separatorLine!!.visibility = View.GONE
                bitmap = captureView(canvasLayout2!!)

                // llOptions is made visible just long enough to take its drawing cache. It is then
                // set INVISIBLE rather than GONE, so it keeps its place in the layout.
                llOptions!!.visibility = View.VISIBLE
                llOptions!!.isDrawingCacheEnabled = true
                // Copies the cache into a new bitmap. Turning the drawing cache off on the next
                // line destroys the cache, so using it directly after that would not work.
                val watermarkBitmap = Bitmap.createBitmap(llOptions!!.drawingCache)
                llOptions!!.isDrawingCacheEnabled = false
                llOptions!!.visibility = View.INVISIBLE
                // backgroundBitmap is set before the watermark step. It keeps the capture without
                // the watermark, while `bitmap` may be reassigned to the overlaid result.
                backgroundBitmap = bitmap

                // The watermark is applied only when both flags are false. A key that was never
                // stored counts as false, so the default is to watermark.
                if (logoPreference1.getBoolean(
                        "isAdsDisabled", false
                    ) || logoPreference1.getBoolean(
                        "removeWatermark", false
                    )
                ) {
                } else {
                    bitmap = BitmapScaler.overlay(bitmap!!, watermarkBitmap)
                }
                // Runs after `bitmap` holds its final value, with or without the watermark.
                onPosterCaptured()
            }

            // Toggles frameContainer. When it is GONE, it is shown, refreshed through
            // controlFragment and slid to translationX = left. Otherwise it slides to -right and
            // is hidden afterwards.
            R.id.btn_layControls -> {
                prepareLayerControls()
                resetEditingState()
                deselectAllViews()
                if (adsLayout!!.visibility == View.VISIBLE) {
                    adsLayout!!.startAnimation(slideOutAnimation)
                    adsLayout!!.visibility = View.GONE
                }
                if (editToolbar!!.visibility == View.VISIBLE) {
                    editToolbar!!.startAnimation(slideOutAnimation)
                    editToolbar!!.visibility = View.GONE
                }
                if (frameContainer?.visibility == View.GONE) {
                    previewImage?.visibility = View.GONE
                    // controlFragment must be non-null here even though frameContainer and
                    // previewImage use safe calls.
                    controlFragment!!.refreshControls()
                    frameContainer?.visibility = View.VISIBLE
                    frameContainer?.apply {
                        animate()?.translationX(left.toFloat())?.setDuration(200)?.setInterpolator(
                            DecelerateInterpolator()
                        )?.start()
                    }
                } else {
                    // The container stays VISIBLE during the 200 ms slide-out, so the animation
                    // can be seen before it is hidden.
                    frameContainer?.visibility = View.VISIBLE
                    frameContainer?.apply {
                        animate()?.translationX(-right.toFloat())?.setDuration(200)?.setInterpolator(
                            AccelerateInterpolator()
                        )?.start()
                    }
                    // hide the frame once it has slid out
                    Handler().postDelayed({ frameContainer?.visibility = View.GONE }, 200L)
                }
            }

            // lay_remove and center_rel do the same thing: they hide every tool panel and
            // separatorLine, then dismiss editing.
            R.id.lay_remove -> {
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                separatorLine!!.visibility = View.GONE
                loadingLayout!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                dismissEditing()
            }

            R.id.center_rel -> {
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                separatorLine!!.visibility = View.GONE
                loadingLayout!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                dismissEditing()
            }

            // Duplicates each text sticker whose border is visible. childCount is read before the
            // loop, so copies appended by addView sit past that index and are never visited or
            // copied again.
            R.id.lay_dupliText -> {
                val layout = canvasLayout
                if (layout != null) {
                    val childCount = layout.childCount
                    for (i in 0 until childCount) {
                        val childAt = canvasLayout!!.getChildAt(i)
                        if (childAt is TextStickerView) {
                            val source = childAt as TextStickerView
                            if (source.isBorderVisible()) {
                                // The copy is added to canvasLayout before its text info is set.
                                val newTextView = TextStickerView(this)
                                canvasLayout!!.addView(newTextView)
                                deselectAllViews()
                                newTextView.setTextInfo(source.logoTvTextInfo, false)
                                // The copy is sized to canvasLayout2, not canvasLayout.
                                newTextView.setCanvasSize(
                                    canvasLayout2!!.width.toFloat(),
                                    canvasLayout2!!.height.toFloat()
                                )
                                // Each copy gets a fresh id from IdGenerator, so it never shares
                                // the source's id.
                                newTextView.id = IdGenerator.nextId()
                                newTextView.setOnTV_TouchCallbackListener(this)
                                // The new copy ends selected because deselectAllViews ran before
                                // its border was turned on.
                                newTextView.setBorderVisible(true)
                            }
                        }
                    }
                }
            }

            // Same scheme as lay_dupliText for image stickers. The loop bound is fixed before
            // copies are appended.
            R.id.lay_dupliStkr -> {
                val layout = canvasLayout
                if (layout != null) {
                    val childCount = layout.childCount
                    for (i in 0 until childCount) {
                        val childAt = canvasLayout!!.getChildAt(i)
                        if (childAt is StickerView) {
                            val source = childAt as StickerView
                            if (source.isBorderVisible()) {
                                // Unlike the text copy, the component info, id and canvas size are
                                // all set before the view is added to canvasLayout.
                                val stickerView = StickerView(this)
                                stickerView.set_STView_ComponentInfo(source.get_ST_ComponentInfo())
                                stickerView.id = IdGenerator.nextId()
                                stickerView.setCanvasSize(
                                    canvasLayout2!!.width.toFloat(),
                                    canvasLayout2!!.height.toFloat()
                                )
                                canvasLayout!!.addView(stickerView)
                                deselectAllViews()
                                stickerView.setOnTouchCallbackListener(this)
                                stickerView.setBorderVisible(true)
                            }
                        }
                    }
                }
            }

            // Each lay_*_control tab below hides the same seven containers except the one it owns,
            // then fills it. lay_fonts_style owns none of them, so all seven end GONE.
            R.id.lay_backgnd_control -> {
                fontsShowLayout!!.visibility = View.GONE
                bottomLayout3!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                bgTab!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.VISIBLE
                bottomBar!!.visibility = View.GONE
                showBackgroundControls()
            }

            R.id.lay_shadow_control -> {
                fontsShowLayout!!.visibility = View.GONE
                bottomLayout3!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                bgTab!!.visibility = View.VISIBLE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                showShadowControls()
            }

            R.id.lay_colors_control -> {
                fontsShowLayout!!.visibility = View.GONE
                bottomLayout3!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.VISIBLE
                bgTab!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                showColorControls()
            }

            R.id.lay_fonts_control -> {
                fontsShowLayout!!.visibility = View.VISIBLE
                bottomLayout3!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                bgTab!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                showFontControls()
            }

            R.id.lay_fonts_Curve -> {
                fontsShowLayout!!.visibility = View.GONE
                bottomLayout3!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.VISIBLE
                colorShowLayout!!.visibility = View.GONE
                bgTab!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                showCurveControls()
            }

            R.id.lay_fonts_Spacing -> {
                fontsShowLayout!!.visibility = View.GONE
                bottomLayout3!!.visibility = View.VISIBLE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                bgTab!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                showSpacingControls()
            }

            R.id.lay_fonts_style -> {
                fontsShowLayout!!.visibility = View.GONE
                bottomLayout3!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                bgTab!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                showStyleControls()
            }

            R.id.lay_controls_control -> {
                fontsShowLayout!!.visibility = View.GONE
                bottomLayout3!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                bgTab!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.VISIBLE
                showControlPanel()
            }
        }
    }

    private var scrollDelta: Int = 0
    private var borderShown = false

    private var bitmap: Bitmap? = null

    private var overlayView: View? = null
    private var bottomPanelLayout: LinearLayout? = null
    private var backgroundLayout: LinearLayout? = null
    private var fontsShowLayout: LinearLayout? = null
    private var colorShowLayout: LinearLayout? = null
    private var bgShowLayout: LinearLayout? = null
    private var bottomBar: LinearLayout? = null
    private var bottomBar2: LinearLayout? = null
    private var effectsLayout: LinearLayout? = null
    private var controlsLayout: LinearLayout? = null
    private var filterLayout2: LinearLayout? = null
    private var fontsCurveLayout: LinearLayout? = null
    private var colorOpacityLinear: LinearLayout? = null
    private var controlsShowStickerLayout: LinearLayout? = null
    private var bottomLayout3: LinearLayout? = null
    private var bgTab: LinearLayout? = null
    private var llOptions: LinearLayout? = null
    private var adsLayout: RelativeLayout? = null
    private var editToolbar: RelativeLayout? = null
    private var bottomLayout2: RelativeLayout? = null
    private var controlFragment: ControlFragment? = null
    private var controlTextView: TextView? = null
    private var colorOpacityText: TextView? = null
    private var curveText: TextView? = null
    private var filterLabel: TextView? = null
    private var addTextLayout: RelativeLayout? = null
    private var addStickerLayout: RelativeLayout? = null
    private var scrollView: ScrollView? = null
    private var actionButton2: ImageButton? = null
    private var btnFlip: ImageButton? = null
    private var alignTab: LinearLayout? = null
    private var doneText: TextView? = null
    private var separatorLine: Post_SaparateLine? = null

    /**
     * Starting progress value for alpha. maxProgress starts at 0.
     */
    private var alphaProgress = 80
    private var maxProgress = 0

    private var selectedPosition = 0

    private var selectedView: View? = null

    private lateinit var logoPreference1: LastShownStore

    /**
     * These fields are shared by every Post_Editor instance. Other classes can read them without a
     * reference to the activity, and they stay set after the activity is gone.
     */
    companion object {
        var canvasLayout: RelativeLayout? = null
        var frameContainer: FrameLayout? = null
        var backgroundBitmap: Bitmap? = null
        var previewImage: ImageView? = null
    }

    private var canvasLayout2: RelativeLayout? = null

}
