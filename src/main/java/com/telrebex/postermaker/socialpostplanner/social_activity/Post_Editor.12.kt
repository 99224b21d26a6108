package com.telrebex.postermaker.socialpostplanner.social_activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_StickerInfo
import com.telrebex.postermaker.socialpostplanner.post_builder.Social_TextInfo
import com.telrebex.postermaker.socialpostplanner.post_views.Post_SaparateLine
import app.poster.editing.EditingListener
import app.poster.fonts.FontAdapter
import app.poster.model.PosterRecord
import app.poster.panels.ControlPanel
import app.poster.panels.PanelListener
import app.poster.panels.PanelSelectionListener
import app.poster.sticker.StickerView
import app.poster.text.TextStickerView
import app.poster.tools.ToolListener
import app.poster.tools.ToolSelectionListener
import app.poster.handlers.EditorCleanupRunnable
import app.poster.handlers.EditorDismissListener
import app.poster.handlers.EditorLayoutResetRunnable
import app.poster.handlers.OptionsPanelRunnable
import unnamed.ButtonClickListener
import java.util.ArrayList
import java.util.HashMap

import uz.shift.colorpicker.LineColorPicker

class Post_Editor : Post_Base(), View.OnClickListener, EditingListener,
    SeekBar.OnSeekBarChangeListener, ToolListener, PanelListener,
    PanelSelectionListener, ToolSelectionListener, StickerView.StickerListener, TextStickerView.TextStickerListener {
    var alphaSeekBar:SeekBar?=null
    var alphaSeekBar2:SeekBar?=null
    var alphaSeekBar3:SeekBar?=null
    var blurSeekBar:SeekBar?=null
    var colorControlLabel: TextView? = null
    var colorLayout: RelativeLayout? = null
    var colorOpacityLinear:LinearLayout?=null
    var colorPicker: LineColorPicker? = null
    var colorSeekBar:SeekBar?=null
    var bottomBar:LinearLayout?=null
    var bottomBar2:LinearLayout?=null
    var bottomBarLayout:RelativeLayout?=null
    var bottomLayout:RelativeLayout?=null
    var bottomLayout2:RelativeLayout?=null
    var bottomPanelLayout:LinearLayout?=null
    var effectsLayout:LinearLayout?=null
    var fontControlLabel: TextView? = null
    var fontCurveLabel: TextView? = null
    var fontStyleLabel: TextView? = null
    var fontsShowLayout:LinearLayout?=null
    var filterLayout2:LinearLayout?=null
    var labelBlur: TextView? = null
    var labelColor: TextView? = null
    var hueSeekBar:SeekBar?=null
    var opacityBar:SeekBar?=null
    var shadowOpacitySeekBar:SeekBar?=null
    var seekBarStroke:SeekBar?=null
    var shadowSeekBar:SeekBar?=null

    var adsLayout:RelativeLayout?=null
    var addStickerLayout:RelativeLayout?=null
    var addTextLayout:RelativeLayout?=null
    var layoutSticker:RelativeLayout?=null
    var layoutFont:RelativeLayout?=null
    var bgShowLayout:LinearLayout?=null
    var bgTab:LinearLayout?=null
    var doneText:TextView?=null


    /**
     * White is the starting text colour. applyColorToViews replaces it whenever an active text
     * sticker is recoloured.
     */
    var defaultTextColor=Color.parseColor("#ffffff")

    var duplicateStickerLayout:LinearLayout?=null
    var editToolbar:RelativeLayout?=null
    var editImage:ImageView?=null
    var duplicateTextImage:ImageView?=null
    var fontAdapter:FontAdapter?=null
    var labelAlign: TextView? = null
    var loadingLayout:LinearLayout?=null
    var scrollView:ScrollView?=null
    var controlsLayout:LinearLayout?=null
    var controlsShowStickerLayout:LinearLayout?=null
    var controlStickerLayout:RelativeLayout?=null


    var layoutTemplate:RelativeLayout?=null
    var llOptions:LinearLayout?=null
    var backButton: ImageButton?=null
    var colorShowLayout:LinearLayout?=null
    var backgroundLayout:LinearLayout?=null
    var bgControlLabel: TextView? = null
    var backgroundImage: ImageView? = null
    var duplicateImage: ImageView? = null
    var backgroundImage2: ImageView? = null
    var separatorLine: Post_SaparateLine?=null
    var controlFragment: ControlPanel?=null

    /**
     * Companion fields are shared by all instances of the editor and can be read without one.
     * onDestroy leaves them set.
     */
    companion object{
        var canvasLayout: RelativeLayout? = null
        var previewImage: ImageView? = null
        var frameContainer: FrameLayout? = null
    }

    var bodyTypeface: Typeface? = null
    var headerTypeface: Typeface? = null

    var mediaPlayer: MediaPlayer? = null

    var stickerMap: HashMap<Int, Any>? = null
    var stickerInfos: ArrayList<Post_StickerInfo> = ArrayList()
    var layers: MutableList<PosterRecord> = ArrayList()
    var textInfos: ArrayList<Social_TextInfo> = ArrayList()


    /**
     * The package URI opens this app's own details page. The result comes back with request code
     * 101.
     */
    fun openAppSettings(){
        val i:Intent= Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        )
            startActivityForResult(i, 101)
    }


    override fun onOpenTextLayer() {
        openLastTextLayer()
    }
    var loadingAnimation: AnimationDrawable? = null
    var savedPath:String?=null
    val accentColor = Color.parseColor("#4149b6")
    /* Animation */
    var slideOutAnimation: Animation? = null
    var slideInAnimation: Animation? = null
    fun onIndexSelected(i: Int) {}
    /**
     * Back closes one layer per press. Checks run from the outermost state inward, and the
     * unsaved-work dialog appears only when the visible state has nothing left to close.
     */
    override fun onBackPressed() {
        if (v().b()>=1){
            v().d()
        }else{
            // While adsLayout is showing, back first hides the bottomBar2 options and re-centres
            // the scroll view. Only a press with those options already closed asks about unsaved
            // work.
            if (adsLayout!!.visibility==View.VISIBLE) {
                if (bottomBar2!!.visibility==View.VISIBLE) {
                    hideOptionsPanel()
                    centerScrollView()
                } else {
                    showUnsavedDialog()
                }

            } else if (editToolbar!!.visibility==View.VISIBLE){
                // The editToolbar state follows the same rule: an open bottom panel is collapsed
                // first, and only then does back prompt.
                if (bottomPanelLayout!!.visibility==View.VISIBLE) {
                    collapseTopPanel()
                    centerScrollView()
                } else {
                    showUnsavedDialog()
                }
            }else if (loadingLayout!!.visibility==View.VISIBLE){

                // Back during loading cancels the loading view and restores the done label, the
                // transparent sticker-area background and the preview image.
                loadingLayout!!.visibility= View.GONE
                doneText!!.visibility= View.VISIBLE
                addStickerLayout!!.setBackgroundResource(R.drawable.social_trans_bg)
                previewImage?.visibility= View.VISIBLE

            }else{
                // Panels close in a fixed priority order: bottom panel, effects, background, frame
                // container. Each press hides only the first visible one.
                if (bottomPanelLayout!!.visibility==View.VISIBLE){
                    Log.e("onBackPressed", "==1==")
                    bottomPanelLayout!!.startAnimation(slideOutAnimation)
                    bottomPanelLayout!!.visibility = View.GONE

                }else if (effectsLayout!!.visibility==View.VISIBLE){
                    Log.e("onBackPressed", "==2==")
                    effectsLayout!!.startAnimation(slideOutAnimation)
                    effectsLayout!!.visibility = View.GONE

                }else if (backgroundLayout!!.visibility==View.VISIBLE){
                    Log.e("onBackPressed", "==3==")
                    doneText!!.visibility= View.VISIBLE
                    backgroundLayout!!.startAnimation(slideOutAnimation)
                    backgroundLayout!!.visibility = View.GONE


                }else if (frameContainer?.visibility == View.VISIBLE)
                {
                    doneText!!.visibility= View.VISIBLE
                    frameContainer?.apply {
                        // Translating by minus the container's right edge moves it fully off the
                        // left side of the screen.
                        animate()?.translationX(-right.toFloat())?.setDuration(200)
                            ?.setInterpolator(AccelerateInterpolator())?.start()
                    }

                    // The 200 ms delay matches the slide-out duration above, so the layout reset
                    // runs only after the frame container has left the screen.
                    Handler().postDelayed(EditorLayoutResetRunnable.instance, 200)

                }else{
                    showUnsavedDialog()

                }

            }
        }
    }
    /**
     * Both buttons use ButtonClickListener, told apart only by the first argument, 0 or 1.
     */
    fun showUnsavedDialog() {
        c.a.a.o(this, 3).f("Are you sure?")
            .d("We notice that your work not saved! Please Tap \"SAVE\" to save your creation")
            .b("Leave")
            .c("Save")
            .a(ButtonClickListener(0,this))
            .b(ButtonClickListener(1,this))
            .show()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Any throwable during teardown is only logged. The garbage collection after the catch
        // still runs.
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.pause()
            }
            adsLayout = null
            fontAdapter = null
            fontsShowLayout = null
            colorShowLayout = null
            bgShowLayout = null
            bgTab = null
            bottomBarLayout = null
            layoutSticker = null
            bottomBar = null
            colorLayout = null
            layoutFont = null
            addStickerLayout = null
            llOptions = null
            addTextLayout = null
            controlsShowStickerLayout = null
            controlsLayout = null
            filterLayout2 = null
            colorOpacityLinear = null
            bottomLayout2 = null
            layoutTemplate = null
            labelColor = null
            effectsLayout = null
            controlStickerLayout = null
            duplicateStickerLayout = null
            duplicateTextImage = null
            loadingLayout = null
            bottomLayout = null
            editImage = null
            editToolbar = null
            slideOutAnimation = null
            slideInAnimation = null
            alphaSeekBar = null
            hueSeekBar = null
            shadowOpacitySeekBar = null
            opacityBar = null
            colorSeekBar = null
            alphaSeekBar3 = null
            shadowSeekBar = null
            seekBarStroke = null
            fontAdapter = null
            backButton = null
            bottomBar2 = null
            bottomPanelLayout = null
            blurSeekBar = null
            backgroundLayout = null
            backgroundImage = null
            separatorLine = null
            controlFragment = null
            bodyTypeface = null
            headerTypeface = null
            overlayView = null
            selectedView = null
            colorPalette = null
            doneText = null
            scrollView = null
            // Sticker, text and layer lists are emptied so their entries are not held by this
            // instance after destroy.
            if (stickerMap != null) {
                stickerMap?.clear()
            }
            if (textInfos != null) {
                textInfos.clear()
            }
            if (stickerInfos != null) {
                stickerInfos.clear()
            }
            if (layers != null) {
                layers.clear()
            }
            // EditorCleanupRunnable runs on its own thread, so onDestroy returns without waiting
            // for it.
            Thread(EditorCleanupRunnable(this)).start()
            d.c.a.c_2.b(this).b()
            forceGarbageCollection()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        forceGarbageCollection()
    }


    override fun onPause() {
        super.onPause()
        // The loading animation is stopped while paused and restarted in onResume, but only when
        // one has been created.
        if (loadingAnimation != null && loadingAnimation!!.isRunning)
            loadingAnimation!!.stop()
    }

    override fun onResume() {
        super.onResume()
        if (loadingAnimation != null && !loadingAnimation!!.isRunning)
            loadingAnimation!!.start()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flags are reapplied on every focus gain, so they come back after a dialog or another
        // window has taken focus.
        if (hasFocus) {
            // anchorView must be set before the window first gains focus, or this throws.
            val view = anchorView!!
            getSystemUiFlags()
            // immersive sticky full-screen flags
            view.systemUiVisibility = 5894
        }
    }

    var selectedView: View? = null
    var overlayView: View? = null

    fun showErrorDialog() {
        // The dialog can be cancelled with back, and the OK button dismisses it through
        // EditorDismissListener.
        val dialog = Dialog(this, R.style.ThemeWithCorners)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.post_errorr_dialog)
        val freed = dialog.findViewById<View>(R.id.txt_free) as TextView
        // These casts throw if post_errorr_dialog lacks any of the three ids.
        val ok = dialog.findViewById<View>(R.id.btn_yes) as Button
        val errorTitle = dialog.findViewById<View>(R.id.txterorr) as TextView
        errorTitle.typeface=appTypeface()
        freed.typeface=appTypeface()
        ok.typeface=appTypeface()

        ok.setOnClickListener(EditorDismissListener(this,dialog))
        dialog.show()
    }
    /**
     * The colour goes to every active child, so if several are active they all receive it. If
     * canvasLayout is null, nothing changes.
     */
    fun applyColorToViews(i: Int) {
        (canvasLayout?.childCount)?.let {
            for (i2 in 0 until it) {
                val childAt = canvasLayout!!.getChildAt(i2)
                if (childAt is TextStickerView) {
                    if (childAt.isTextActive()) {
                        // For an active text sticker, the colour also becomes the default for new
                        // text and the picker's selection.
                        childAt.setTvTextColor(i)
                        defaultTextColor = i
                        colorPicker!!.setSelectedColor(i)
                    }
                }

                if (childAt is StickerView) {
                    val k: StickerView = childAt as StickerView
                    if (k.isStickerActive()) {
                         // For an active image sticker, the colour is stored in frameIndex and
                         // mirrored in shadowPicker.
                         k.setStColor(i)
                        frameIndex = i
                        shadowPicker!!.setSelectedColor(i)
                    }

                }
            }
        }
    }

    fun readSavedPath(): String? = savedPath

    fun readControlPanel(): ControlPanel? = controlFragment

    fun readFontName(): String = fontName

    fun readCurrentColorName(): String = currentColorName

    fun readColorExtra(): String? = colorExtra

    /**
     * selectedIndex is set only here and read elsewhere.
     */
    fun updateSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * The drag handle switches back to the up arrow, and bottomBar2 is hidden before the layout
     * pass is requested.
     */
    fun hideOptionsPanel() {
        showColorPicker!!.animate().setDuration(500).start()
        showColorPicker!!.setBackgroundResource(R.drawable.social_text_drag_up)
        adsLayout!!.startAnimation(slideOutAnimation)
        bottomBar2!!.visibility = View.GONE
        adsLayout!!.requestLayout()
        adsLayout!!.postInvalidate()
        // OptionsPanelRunnable is posted so it runs after the relayout and invalidate requested
        // above.
        adsLayout!!.post(OptionsPanelRunnable(this))
    }

    /**
     * The font control label takes the selected colour, and every other tab label is reset to
     * normal.
     */
    fun highlightFirstTab() {
        d.a.b.a.a_2.a(this, R.color.tabtextcolor_selected, fontControlLabel!!)
        d.a.b.a.a_2.a(this, R.color.tabtextcolor_normal, fontStyleLabel!!)
        d.a.b.a.a_2.a(this, R.color.tabtextcolor_normal, fontCurveLabel!!)
        d.a.b.a.a_2.a(this, R.color.tabtextcolor_normal, colorControlLabel!!)
        d.a.b.a.a_2.a(this, R.color.tabtextcolor_normal, labelBlur!!)
        d.a.b.a.a_2.a(this, R.color.tabtextcolor_normal, labelAlign!!)
        d.a.b.a.a_2.a(this, R.color.tabtextcolor_normal, bgControlLabel!!)
    }

    var enable = true
    var anchorView: View? = null
    var lastColorCode = "0"
    var fontName = ""
    var currentColorName = ""
    var colorExtra: String? = null


    var colorPalette: Array<String>? = null


    var frameIndex: Int = 0

    var shadowProgress:Int=0
    var selectedIndex:Int=0
    var shadowLayout: RelativeLayout? = null
    var shadowText:TextView?=null
    var shadowPicker: LineColorPicker? = null
    var showColorPicker: ImageButton? = null
}
