package com.telrebex.postermaker.socialpostplanner.social_activity

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.adapter.TextBackgroundAdapter
import com.telrebex.postermaker.socialpostplanner.callback.ItemPositionListener
import com.telrebex.postermaker.socialpostplanner.common.BackgroundPickListener
import com.telrebex.postermaker.socialpostplanner.common.ImageHelper
import com.telrebex.postermaker.socialpostplanner.common.ImagePickListener
import com.telrebex.postermaker.socialpostplanner.editor.GuideRunnable
import com.telrebex.postermaker.socialpostplanner.editor.TipRunnable
import com.telrebex.postermaker.socialpostplanner.listener.ColorSelectListener
import com.telrebex.postermaker.socialpostplanner.listener.PathSelectListener
import com.telrebex.postermaker.socialpostplanner.post_customlistener.Post_TVAutoFit
import com.telrebex.postermaker.socialpostplanner.post_customlistener.TextComponentInfo
import com.telrebex.postermaker.socialpostplanner.post_views.Post_SaparateLine
import com.telrebex.postermaker.socialpostplanner.prefs.LastShownStore
import com.telrebex.postermaker.socialpostplanner.sticker.StickerView
import com.telrebex.postermaker.socialpostplanner.utils.BitmapScaler
import d.j.b.a.a.i_2
import uz.shift.colorpicker.LineColorPicker

/**
 * Editor screen that reacts to stickers and auto-fit text views placed on the shared canvas,
 * mirroring the selected view's settings into the panel controls.
 */
class Post_Editor : Post_Base(), View.OnClickListener,
    ItemPositionListener,
    SeekBar.OnSeekBarChangeListener, ColorSelectListener,
    ImagePickListener, BackgroundPickListener,
    PathSelectListener,
    StickerView.StickerCallback, Post_TVAutoFit.TextCallback {
    var layoutSticky: RelativeLayout? = null
    var prefs: SharedPreferences? = null
    var overlayView: View? = null
    var scrollView: ScrollView? = null
    var bgAlphaSeekBar: SeekBar? = null

    var shadowPicker: LineColorPicker? = null
    var layoutSticker: RelativeLayout? = null
    var alphaSeekBar: SeekBar? = null
    var hueSeekBar: SeekBar? = null
    var alphaSeekBar2: SeekBar? = null
    var blurSeekBar: SeekBar? = null
    var shadowSeekBar: SeekBar? = null
    var backgroundAdapter: TextBackgroundAdapter? = null
    var bottomLayout: RelativeLayout? = null
    var adManager: i_2? = null
    var controlsLayout: LinearLayout? = null
    var borderPanel: LinearLayout? = null
    var editToolbar: RelativeLayout? = null
    var photoView: ImageView? = null
    var hideToolbarRunnable: Runnable? = null
    var loadingLayout: LinearLayout? = null
    var actionButton: ImageButton? = null
    var separatorLine: Post_SaparateLine? = null
    var bottomPanelLayout: LinearLayout? = null
    var colorBackgroundView: ImageView? = null
    var anchorView: View? = null
    var bgTab: LinearLayout? = null
    var imageTabLabel: TextView? = null
    var btnRedo: ImageButton? = null
    var effectTabLabel: TextView? = null
    var bgTabLabel: TextView? = null
    var backButton: ImageButton? = null
    var colorControlLabel: TextView? = null
    var loadingAnimation: AnimationDrawable? = null
    var labelAlign: TextView? = null
    var bgControlLabel: TextView? = null
    var alignTab: LinearLayout? = null
    var layoutFont: RelativeLayout? = null

    var hasCroppedImage = false
    var alphaProgress2 = 0
    var lastColorCode = "0"
    var textShadowProgress = 0
    var canvasHeight = 0f
    var alphaProgress = 80
    var canvasWidth = 0
    var borderShown = false
    var isDragging = false
    var canvasW2 = 0f
    var defaultTextColor = Color.parseColor("#ffffff")
    var offsetY = -1.0f
    var canvasOffset = 0
    var fontName = ""
    var defaultAlpha2 = 100
    var enabled = true
    val maxLayerCount = 50
    var canvasWidth2 = 0f
    var catId = 0
    var lastX = 0
    val decodeOptions = BitmapFactory.Options()
    var tempPath: String? = null
    var outputDirectory = ""
    var frameIndex = Color.parseColor("#ffffff")
    var offsetX = 1.0f
    var defaultRatioCode: String? = null
    var colorExtra: String? = null
    var colorPalette = arrayOf(
        "#ffffff",
        "#cccccc",
        "#999999",
        "#666666",
        "#333333",
        "#000000",
        "#ffee90",
        "#ffd700",
        "#daa520",
        "#b8860b",
        "#ccff66",
        "#adff2f",
        "#00fa9a",
        "#00ff7f",
        "#00ff00",
        "#32cd32",
        "#3cb371",
        "#99cccc",
        "#66cccc",
        "#339999",
        "#669999",
        "#006666",
        "#336666",
        "#ffcccc",
        "#ff9999",
        "#ff6666",
        "#ff3333",
        "#ff0033",
        "#cc0033"
    )


    var handler: Handler? = null
    var fontControlLabel: TextView? = null
    var colorPicker: LineColorPicker? = null
    var bgTabContainer: LinearLayout? = null
    var tempPath2 = ""
    var fontSpacingLabel: TextView? = null
    var fontStyleLabel: TextView? = null

    var ratioTabLayout: LinearLayout? = null

    var txtTabLabel: TextView? = null
    lateinit var logoPreference1: LastShownStore

    var labelOpacity: TextView? = null

    var fontCurveLabel: TextView? = null

    var adsLayout: RelativeLayout? = null
    var layoutFont2: RelativeLayout? = null

    var opacityBar: SeekBar? = null
    var blurPanel: RelativeLayout? = null

    var labelBlur: TextView? = null

    var aspectRatio: String? = null

    var effectsLayout: LinearLayout? = null

    companion object {
        /**
         * Lives in the companion object, so every instance of this screen shares one canvas
         * layout.
         */
        var canvasLayout: RelativeLayout? = null
    }

    fun readIntentExtras(bundle: Bundle?, intent: Intent) {
        val extras = intent.extras
        tempPath = "no"
        if (tempPath == "no") {
            hasCroppedImage = false
            aspectRatio = ""
            defaultRatioCode = "1"
            tempPath = "Temp_Path"

            colorExtra = ""
            // The default background is scaled to the canvas size, with canvasWidth2 and
            // canvasHeight truncated to Int.
            setBitmapAndRefresh(BitmapScaler.scale(ImageHelper.defaultBackground, canvasWidth2.toInt(), canvasHeight.toInt()), "nonCreated")
            return
        }
        if (tempPath == "Texture") {
            hasCroppedImage = true
            // A visibility of 0 is View.VISIBLE.
            bottomLayout!!.visibility = 0
        } else {
            hasCroppedImage = false
            // A visibility of 8 is View.GONE.
            bottomLayout!!.visibility = 8
        }
        aspectRatio = extras!!.getString("ratio")
        val position = extras.getString("position")
        colorExtra = extras.getString("color")
        loadTempImage(aspectRatio, position, tempPath, "nonCreated")
    }

    fun selectOpacityTab() {
        // All property labels are reset to the normal colour first, so only the opacity label ends
        // up highlighted.
        fontControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        fontStyleLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        colorControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        fontCurveLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        fontSpacingLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        bgControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        labelBlur!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        labelOpacity!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_selected))
    }

    // Runs only the first time: the flag is stored before the delayed post.
    fun showTipOnce() {
        if (logoPreference1.getInt(ImageHelper.tipShownKey, 0) == 0) {
            logoPreference1.putInt(ImageHelper.tipShownKey, 1)
            Handler().postDelayed(TipRunnable(this), 1000L)
        }
    }

    // Runs only the first time: the flag is stored before the delayed post.
    fun showGuideOnce() {
        if (logoPreference1.getInt(ImageHelper.guideShownKey, 0) == 0) {
            logoPreference1.putInt(ImageHelper.guideShownKey, 1)
            Handler().postDelayed(GuideRunnable(this), 1000L)
        }
    }

    fun openLastTextLayer() {
        // This is set even when the top child is not a text view.
        isDragging = true
        val viewGroup = canvasLayout
        // Only the topmost child, the last index, is checked. On an empty layout getChildAt(-1)
        // returns null, so the type check fails and nothing opens.
        if (viewGroup != null && viewGroup.getChildAt(viewGroup.childCount - 1) is Post_TVAutoFit) {
            val viewGroup2 = canvasLayout!!
            val textStickerView = viewGroup2.getChildAt(viewGroup2.childCount - 1) as Post_TVAutoFit
            val textComponentInfo: TextComponentInfo? = textStickerView.logoTvTextInfo
            effectsLayout!!.visibility = View.GONE
            editToolbar!!.visibility = View.GONE
            adsLayout!!.visibility = View.GONE

            if (textComponentInfo != null) {
                showAddTextDialog(textComponentInfo)
            } else {
                showAddTextDialog(null)
            }
        }
    }

    fun applyTabLabelColors() {
        // -1 is 0xFFFFFFFF, opaque white, so every tab label is reset to white.
        txtTabLabel!!.setTextColor(-1)
        bgTabLabel!!.setTextColor(-1)
        imageTabLabel!!.setTextColor(-1)
        effectTabLabel!!.setTextColor(-1)
        labelAlign!!.setTextColor(-1)
    }

    fun offsetSelectedTexts() {
        val layout = canvasLayout
        if (layout != null) {
            // The offset accumulates by 4 per call and is passed as a running total, not a step:
            // after three calls selected texts get 12. showViewProperties resets it to 0 on every
            // new selection.
            canvasOffset += 4
            val childCount = layout.childCount
            // Only text views that report themselves selected are moved. Stickers and unselected
            // texts keep their place.
            for (i in 0 until childCount) {
                val childAt = canvasLayout!!.getChildAt(i)
                if (childAt is Post_TVAutoFit) {
                    if (childAt.isTextSelected()) {
                        childAt.setOffset(canvasOffset)
                    }
                }
            }
        }
    }

    fun refreshSelectedTexts() {
        val layout = canvasLayout
        if (layout != null) {
            val childCount = layout.childCount
            // Unselected text views and non-text children are not refreshed.
            for (i in 0 until childCount) {
                val childAt = canvasLayout!!.getChildAt(i)
                if (childAt is Post_TVAutoFit) {
                    if (childAt.isTextSelected()) {
                        childAt.refresh()
                    }
                }
            }
        }
    }

    fun showViewProperties(view: View?, str: String?) {
        overlayView = view
        // With "hideboder" the controls are hidden before the selected view's values are loaded
        // below.
        if (str == "hideboder") {
            hideAllControls()
        }
        canvasWidth = 0
        // This restarts the offset used by offsetSelectedTexts, so the first nudge after selecting
        // a view is 4.
        canvasOffset = 0
        overlayView = view
        hideSidePanel()
        // A view is either a sticker or a text view here, so at most one of the two branches runs.
        if (view is StickerView) {
            effectsLayout!!.visibility = View.GONE
            adsLayout!!.visibility = View.GONE
            editToolbar!!.visibility = View.GONE
            val stickerView = view as StickerView

            // The sticker's colour, alpha and hue are copied into the picker and seek bars so the
            // controls start from the sticker's current state.
            frameIndex = stickerView.getStColor()

            shadowPicker!!.setSelectedColor(frameIndex)

            alphaSeekBar!!.progress = stickerView.getStAlphaProg()
            hueSeekBar!!.progress = stickerView.get_sticker_HueProg()
        }
        if (view is Post_TVAutoFit) {
            effectsLayout!!.visibility = View.GONE
            editToolbar!!.visibility = View.GONE
            adsLayout!!.visibility = View.GONE

            val textView = view as Post_TVAutoFit
            // The text view's colour, shadow, alpha and background values are read into fields
            // first, so the controls below can be set from them.
            defaultTextColor = textView.getTvTextColor();

            colorPicker!!.setSelectedColor(defaultTextColor)

            fontName = textView.getTextFontName()
            textView.getTvTextColor()
            textView.refreshTextState()
            textShadowProgress = textView.getTvTextShadowProg()
            defaultAlpha2 = textView.getTvTextAlpha()
            lastColorCode = textView.getTvBgDrawable()
            alphaProgress2 = textView.getTvBgAlpha()
            view.getRotation()
            textView.getTvBgColor()
            // A drawable code of "0" or a background alpha of 0 both count as having no
            // background. The adapter then gets position 500 instead of a parsed index.
            if (lastColorCode == "0" || alphaProgress2 == 0) {

                backgroundAdapter?.let {
                    it.selectedPosition = 500
                    it.notifyDataSetChanged()
                }

            } else {

                backgroundAdapter?.let {
                    // The drawable code is expected as "btxt" followed by digits, for example
                    // "btxt12" gives 12. Any other leftover text makes parseInt throw
                    // NumberFormatException.
                    it.selectedPosition = Integer.parseInt(
                        lastColorCode.replace("btxt", "")
                    )
                    it.notifyDataSetChanged()
                }
            }
            // The bars are set only after the fields above have been filled from the text view.
            alphaSeekBar2?.progress = defaultAlpha2
            blurSeekBar!!.progress = textShadowProgress
            bgAlphaSeekBar!!.progress = alphaProgress2
        }


        // The separator line is shown after any selection, whatever the view type.
        if (separatorLine!!.visibility == View.GONE) {
            separatorLine!!.visibility = View.VISIBLE
        }
    }
}
