package com.telrebex.postermaker.socialpostplanner.social_activity

import android.app.ProgressDialog
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import b.l.a.E
import b.l.a.a_2
import b.l.a.i_2
import b.l.a.o
import b.l.a.w
import b.w.O
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdView
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_Co
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_StickerInfo
import com.telrebex.postermaker.socialpostplanner.post_builder.Social_TextInfo
import com.telrebex.postermaker.socialpostplanner.post_views.Post_SaparateLine
import postermaker.planner.app.core.adapters.FontAdapter
import postermaker.planner.app.core.adapters.OverlayAdapter
import postermaker.planner.app.core.adapters.TextBackgroundAdapter
import postermaker.planner.app.core.bitmap.BitmapScaler
import postermaker.planner.app.core.common.ControlFragment
import postermaker.planner.app.core.common.FragmentEventCallback
import postermaker.planner.app.core.common.ImageHelper
import postermaker.planner.app.core.common.SelectionEventCallback
import postermaker.planner.app.core.data.HistoryDatabase
import postermaker.planner.app.core.data.PosterRecord
import postermaker.planner.app.core.data.RepeatTouchListener
import postermaker.planner.app.core.fragments.BackgroundCategoryFragment
import postermaker.planner.app.core.fragments.StickerMainFragment
import postermaker.planner.app.core.layout.LayoutChangeListener
import postermaker.planner.app.core.layout.LayoutChangeObserver
import postermaker.planner.app.core.listeners.BlurSeekClickListener
import postermaker.planner.app.core.listeners.EffectsPanelClickListener
import postermaker.planner.app.core.listeners.FirstRunHintRunnable
import postermaker.planner.app.core.listeners.FontSelectListener
import postermaker.planner.app.core.listeners.HideToolbarRunnable
import postermaker.planner.app.core.listeners.LetterSpacingClickListener
import postermaker.planner.app.core.listeners.LineSpacingClickListener
import postermaker.planner.app.core.listeners.LoadUserDesignRunnable
import postermaker.planner.app.core.listeners.MoveDownAction
import postermaker.planner.app.core.listeners.MoveLeftAction
import postermaker.planner.app.core.listeners.MoveRightAction
import postermaker.planner.app.core.listeners.MoveUpAction
import postermaker.planner.app.core.listeners.OverlayItemClickListener
import postermaker.planner.app.core.listeners.ResetClickListener
import postermaker.planner.app.core.listeners.ScrollTouchListener
import postermaker.planner.app.core.listeners.SecondSeekBarClickListener
import postermaker.planner.app.core.listeners.SeekClickListener
import postermaker.planner.app.core.listeners.SeekbarContainerClickListener
import postermaker.planner.app.core.listeners.SeekbarHandleClickListener
import postermaker.planner.app.core.listeners.ShadowBlurClickListener
import postermaker.planner.app.core.listeners.ShadowSeekClickListener
import postermaker.planner.app.core.listeners.StickerMoveDownAction
import postermaker.planner.app.core.listeners.StickerMoveLeftAction
import postermaker.planner.app.core.listeners.StickerMoveRightAction
import postermaker.planner.app.core.listeners.StickerMoveUpAction
import postermaker.planner.app.core.listeners.SystemUiVisibilityListener
import postermaker.planner.app.core.listeners.TextBackgroundItemClickListener
import postermaker.planner.app.core.listeners.TextEditPanelClickListener
import postermaker.planner.app.core.listeners.ThirdSeekBarClickListener
import postermaker.planner.app.core.listeners.TutorialClickListener
import postermaker.planner.app.core.prefs.LastShownStore
import postermaker.planner.app.core.sticker.StickerView
import postermaker.planner.app.core.text.TextStickerView
import postermaker.planner.app.core.touch.EditActionListener
import postermaker.planner.app.core.touch.RecyclerItemClickListener
import postermaker.planner.app.core.touch.ViewTouchCallback
import java.lang.ref.WeakReference
import unnamed.PickerColorListener
import uz.shift.colorpicker.LineColorPicker

/**
 * Poster editing screen. It registers itself as the click, seek-bar and touch listener for most of
 * its controls, so one callback method receives events from many widgets and must tell them apart
 * by the view it is given.
 */
class Post_Editor : Post_Base(), View.OnClickListener, LayoutChangeListener, SeekBar.OnSeekBarChangeListener,
    EditActionListener, FragmentEventCallback, SelectionEventCallback, ViewTouchCallback,
    StickerView.TouchEventListener, TextStickerView.TouchEventListener {
    var blurSeekBar: SeekBar? = null
    var backgroundBlurImage: ImageView? = null
    var canvasHeight = 0f
    var bottomPanelLayout: LinearLayout? = null
    var controlFragment: ControlFragment? = null
    var backgroundColorPicker: LineColorPicker? = null
    var colorPicker: LineColorPicker? = null
    var seekBar3: SeekBar? = null
    var alphaSeekBar2: SeekBar? = null
    var canvasLayout2: RelativeLayout? = null
    var photoView: ImageView? = null
    var cameraStickerButton: ImageView? = null
    var backgroundLayout: LinearLayout? = null
    var alphaSeekBar: SeekBar? = null
    var blackColorLayout: RelativeLayout? = null
    var hueSeekBar: SeekBar? = null
    var doneText: TextView? = null
    var bottomLayout: RelativeLayout? = null
    var currentColorName: String = ""
    var shadowPicker: LineColorPicker? = null
    var bottomBarLayout: RelativeLayout? = null
    lateinit var logoPreference1: LastShownStore
    var prefs: SharedPreferences? = null
    var controlsShowStickerLayout: LinearLayout? = null
    var bgShowLayout: LinearLayout? = null
    var colorShowLayout: LinearLayout? = null
    var colorLayout: RelativeLayout? = null
    var layoutFont: RelativeLayout? = null
    var layoutSticker: RelativeLayout? = null
    var addTextLayout: RelativeLayout? = null
    var adsLayout: RelativeLayout? = null
    var handler: Handler? = null
    var colorOpacityText: TextView? = null
    var tempPath: String? = null
    var fontsShowLayout: LinearLayout? = null
    var duplicateStickerLayout: LinearLayout? = null
    var effectTabLabel: TextView? = null
    var duplicateTextImage: ImageView? = null
    /**
     * Starting alpha values: 90 here, 80 for alphaProgress and 100 for defaultAlpha2.
     */
    var defaultAlpha: Int = 90
    var frameAdapter: OverlayAdapter? = null
    var addStickerLayout: RelativeLayout? = null
    var imageView: ImageView? = null
    var fontStyleLabel: TextView? = null
    var backgroundAdapter: TextBackgroundAdapter? = null
    var fontSpacingLabel: TextView? = null
    var stickerInfos: ArrayList<Post_StickerInfo> = ArrayList()
    var layers: List<PosterRecord> = ArrayList()
    val fragmentRefs: ArrayList<WeakReference<i_2>> = ArrayList()
    var headerTypeface: Typeface? = null
    var bodyTypeface: Typeface? = null
    var fontAdapter: FontAdapter? = null
    var pathValue: String? = null
    var scrollView: ScrollView? = null
    var textInfos: ArrayList<Social_TextInfo> = ArrayList()
    var slideOutAnimation: Animation? = null
    var catId: Int = 0
    var controlTextView: TextView? = null
    var alignTab: LinearLayout? = null
    var aspectRatio: String? = null
    var progressDialog: ProgressDialog? = null
    var actionButton2: ImageButton? = null
    var colorPalette: Array<String>? = null
    var textShadowProgress: Int = 0
    var effectSeekBar: SeekBar? = null
    var alphaProgress: Int = 80
    var labelColor: TextView? = null
    var slideInAnimation: Animation? = null
    var canvasWidth2: Float = 0f
    var lastX: Int = 0
    var fontsCurveLayout: LinearLayout? = null
    var colorSeekBar: SeekBar? = null
    /**
     * Text starts white, and colorPicker is set to this color in onCreate.
     */
    var defaultTextColor: Int = Color.parseColor("#ffffff")
    var anchorView: View? = null
    var colorOpacityLinear: LinearLayout? = null
    var curveText: TextView? = null
    val decodeOptions = BitmapFactory.Options()
    var defaultRatioCode: String? = null
    var imageTabLabel: TextView? = null
    var footerLayout: LinearLayout? = null
    var opacityBar: SeekBar? = null
    var bottomLayout3: LinearLayout? = null
    var bottomBar: LinearLayout? = null
    var generalSeekBar: SeekBar? = null
    var defaultAlpha2: Int = 100
    var blurProgress: Int = 0
    var bottomBar2: LinearLayout? = null
    var loadingLayout: LinearLayout? = null
    var bottomLayout2: RelativeLayout? = null
    var backgroundImage: ImageView? = null
    var bgTabLabel: TextView? = null
    var loadingAnimation: AnimationDrawable? = null
    var bgControlLabel: TextView? = null
    var editImage: ImageView? = null
    var llOptions: LinearLayout? = null
    var effectsLayout: LinearLayout? = null
    var controlStickerLayout: RelativeLayout? = null
    var filterLayout: RelativeLayout? = null
    var colorExtra: String? = null
    var shadowSeekBar: SeekBar? = null
    var alphaSeekBar3: SeekBar? = null
    var seekBarStroke: SeekBar? = null
    var btnFlip: ImageButton? = null
    var colorValue = 0
    var aspectRatioLine: Post_SaparateLine? = null
    var colorOpacityLayout: RelativeLayout? = null
    var btnRedo: ImageButton? = null
    var shadowColorPicker: LineColorPicker? = null
    var backgroundButton: ImageView? = null
    var editToolbar: RelativeLayout? = null
    var bgTab: LinearLayout? = null
    var frameIndex: Int = 0
    var layoutTemplate: RelativeLayout? = null
    var colorBackgroundView: ImageView? = null
    var actionButton: ImageButton? = null
    var mediaPlayer: MediaPlayer? = null
    var hideToolbarRunnable: Runnable? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. Passing the same value as flags and
        // mask turns on only that bit and leaves the other window flags alone.
        this.window.setFlags(1024, 1024)
        this.setContentView(R.layout.social_create_design)
        LayoutChangeObserver(this, this)

        // The decor view is kept because it receives the system UI visibility listener set further
        // down.
        this.anchorView = this.window.decorView

        val adView: AdView = this.findViewById(R.id.adView)
        this.logoPreference1 = LastShownStore(this.applicationContext)
        this.prefs = this.logoPreference1.getPreferences()
        val metrics: DisplayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(metrics)
        this.canvasWidth2 = metrics.widthPixels.toFloat()
        // The canvas takes the full screen width but loses 105dp of height. For example, if dpToPx
        // gives 315 for 105dp at density 3, a 1920-pixel-high screen leaves 1605.
        this.canvasHeight = (metrics.heightPixels - BitmapScaler.dpToPx(this, 105.0f)).toFloat()
        this.bodyTypeface = ImageHelper.loadBodyTypeface(this)
        frameContainer = this.findViewById(R.id.lay_container)
        footerLayout = this.findViewById(R.id.footer)
        // The footer background has to be an AnimationDrawable in the layout, or this cast throws.
        loadingAnimation = this.footerLayout?.background as AnimationDrawable
        // Each frame fades in over 1.5 s and out over 1 s.
        loadingAnimation!!.setEnterFadeDuration(1500)
        loadingAnimation!!.setExitFadeDuration(1000)
        this.actionButton2 = this.findViewById(R.id.edit_reset)
        this.btnFlip = this.findViewById(R.id.edit_video_tutorial)
        this.bottomLayout2 = this.findViewById(R.id.center_rel)
        this.cameraStickerButton = this.findViewById(R.id.btnImgCameraSticker)
        this.backgroundButton = this.findViewById(R.id.btnImgBackground)
        this.photoView = this.findViewById(R.id.btnTakePicture)
        this.colorBackgroundView = this.findViewById(R.id.btnColorBackgroundPic)
        this.layoutTemplate = this.findViewById(R.id.lay_remove)
        this.adsLayout = this.findViewById(R.id.lay_TextMain)
        this.editToolbar = this.findViewById(R.id.lay_StkrMain)
        this.btnRedo = this.findViewById(R.id.btn_up_down)
        this.actionButton = this.findViewById(R.id.btn_up_down1)
        this.canvasLayout2 = this.findViewById(R.id.main_rel)
        this.imageView = this.findViewById(R.id.background_img)
        this.backgroundBlurImage = this.findViewById(R.id.background_blur)
        textStickerLayout = this.findViewById(R.id.txt_stkr_rel)
        this.bottomBarLayout = this.findViewById(R.id.select_artwork)
        this.layoutSticker = this.findViewById(R.id.select_backgnd)
        this.layoutFont = this.findViewById(R.id.select_effect)
        this.addStickerLayout = this.findViewById(R.id.add_sticker)
        this.addTextLayout = this.findViewById(R.id.add_text)
        this.effectsLayout = this.findViewById(R.id.lay_effects)
        this.loadingLayout = this.findViewById(R.id.lay_sticker)
        this.backgroundLayout = this.findViewById(R.id.lay_background)
        this.bottomLayout = this.findViewById(R.id.lay_handletails)
        this.bottomPanelLayout = this.findViewById(R.id.seekbar_container)
        this.alignTab = this.findViewById(R.id.seekbar_handle)
        val shapeLayout: RelativeLayout = this.findViewById(R.id.shape_rel)
        this.effectSeekBar = this.findViewById(R.id.seek_tailys)
        this.alphaSeekBar = this.findViewById(R.id.alpha_seekBar)
        this.seekBar3 = this.findViewById(R.id.seekBar3)
        this.shadowSeekBar = this.findViewById(R.id.seekBar_shadow)
        this.seekBarStroke = this.findViewById(R.id.seekTextCurve)
        this.hueSeekBar = this.findViewById(R.id.hue_seekBar)
        this.alphaSeekBar3 = this.findViewById(R.id.seekShadowBlur)
        this.backgroundImage = this.findViewById(R.id.trans_img)
        this.alphaSeekBar?.setOnSeekBarChangeListener(this)
        this.seekBar3?.setOnSeekBarChangeListener(this)
        this.shadowSeekBar?.setOnSeekBarChangeListener(this)
        this.hueSeekBar?.setOnSeekBarChangeListener(this)
        this.effectSeekBar?.setOnSeekBarChangeListener(this)
        this.generalSeekBar = this.findViewById(R.id.seek)
        this.filterLayout = this.findViewById(R.id.lay_filter)
        this.duplicateTextImage = this.findViewById(R.id.lay_dupliText)
        this.duplicateStickerLayout = this.findViewById(R.id.lay_dupliStkr)
        this.editImage = this.findViewById(R.id.lay_edit)
        this.duplicateTextImage?.setOnClickListener(this)
        this.duplicateStickerLayout?.setOnClickListener(this)
        this.editImage?.setOnClickListener(this)
        this.blurSeekBar = this.findViewById(R.id.seek_blur)
        this.llOptions = this.findViewById(R.id.logo_ll)
        this.doneText = this.findViewById(R.id.btn_done)
        previewImage = this.findViewById(R.id.btn_layControls)
        // Shakes the controls button for 1.2 s per run, with a repeat count of 2.
        YoYo.with(Techniques.Shake)
            .duration(1200L)
            .repeat(2)
            .playOn(previewImage)
        this.bottomBar2 = this.findViewById(R.id.lay_textEdit)
        this.alphaSeekBar2 = this.findViewById(R.id.seekBar2)
        this.colorPicker = this.findViewById(R.id.picker)
        this.shadowPicker = this.findViewById(R.id.picker1)
        this.shadowColorPicker = this.findViewById(R.id.pickerShadow)
        this.backgroundColorPicker = this.findViewById(R.id.pickerBg)
        this.colorLayout = this.findViewById(R.id.lay_color)
        this.blackColorLayout = this.findViewById(R.id.lay_hue)
        this.controlTextView = this.findViewById(R.id.txtControlText)
        this.colorOpacityText = this.findViewById(R.id.txtColorOpacity)
        this.opacityBar = this.findViewById(R.id.seekLetterSpacing)
        this.colorSeekBar = this.findViewById(R.id.seekLineSpacing)
        this.hueSeekBar!!.progress = 1
        // This bar runs from 0 to 255, the same range as an alpha channel, and starts at 80.
        generalSeekBar?.max = 255
        generalSeekBar?.progress = 80
        blurSeekBar!!.max = 255
        this.shadowSeekBar!!.progress = 0
        // Starting at 255 puts this bar at the top of the default 0 to 100 range unless its max is
        // raised elsewhere.
        seekBar3!!.progress = 255
        this.blurSeekBar!!.progress = this.blurProgress
        // ImageView alpha runs from 0 to 255, so the starting alphaProgress of 80 draws the image
        // at about 31% opacity (80 / 255).
        this.backgroundImage!!.imageAlpha = this.alphaProgress
        // This bar runs from 0 to 290 and starts at 90.
        this.effectSeekBar?.max = 290
        this.effectSeekBar?.progress = 90
        generalSeekBar?.setOnSeekBarChangeListener(this)
        this.blurSeekBar!!.setOnSeekBarChangeListener(this)
        doneText!!.setOnClickListener(this)
        previewImage?.setOnClickListener(this)
        this.bottomBarLayout!!.setOnClickListener(this)
        this.layoutSticker!!.setOnClickListener(this)
        this.layoutFont!!.setOnClickListener(this)
        this.addStickerLayout!!.setOnClickListener(this)
        this.addTextLayout!!.setOnClickListener(this)
        this.layoutTemplate!!.setOnClickListener(this)
        this.bottomLayout2!!.setOnClickListener(this)
        this.slideInAnimation = ImageHelper.loadSlideInAnimation(this)
        this.slideOutAnimation = ImageHelper.loadSlideOutAnimation(this)
        this.alphaSeekBar2?.setOnSeekBarChangeListener(this)
        this.cameraStickerButton!!.setOnClickListener(this)
        this.backgroundButton!!.setOnClickListener(this)
        this.colorBackgroundView!!.setOnClickListener(this)
        this.photoView!!.setOnClickListener(this)
        val overlayImages: IntArray = ImageHelper.overlayImages()
        this.frameAdapter = OverlayAdapter(this, overlayImages)
        val frameRecyclerView: RecyclerView = this.findViewById(R.id.overlay_recylr)
        // 0 is RecyclerView.HORIZONTAL, so the overlays scroll sideways in normal order.
        frameRecyclerView.layoutManager = LinearLayoutManager(this, 0, false)
        frameRecyclerView.setHasFixedSize(true)
        frameRecyclerView.adapter = this.frameAdapter
        frameRecyclerView.addOnItemTouchListener(RecyclerItemClickListener(this, OverlayItemClickListener(this)))
        val fm: o = this.v()
        val ft: E = a_2(fm as w)
        val prev: StickerMainFragment? = fm.a("sticker_main") as StickerMainFragment?
        if (prev != null) {
            ft.c(prev)
        }
        val newFragment2: StickerMainFragment = StickerMainFragment.newInstance()
        // Held weakly, so this list alone does not keep the fragment in memory.
        this.fragmentRefs.add(WeakReference<i_2>(newFragment2))
        ft.a(R.id.frameContainerSticker, newFragment2, "sticker_main", 1)
        // An exception here is only printed, and onCreate carries on without this fragment.
        try {
            ft.b()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val fm2: o = this.v()
        val ft2: E = a_2(fm2 as w)
        val prev2: BackgroundCategoryFragment? = fm2.a("inback_category_frgm") as BackgroundCategoryFragment?
        if (prev2 != null) {
            ft2.c(prev2)
        }
        val newFragment3: BackgroundCategoryFragment = BackgroundCategoryFragment.newInstance()
        this.fragmentRefs.add(WeakReference<i_2>(newFragment3))
        ft2.a(R.id.frameContainerBackground, newFragment3, "inback_category_frgm", 1)
        // Failure is handled the same way as for the sticker fragment above.
        try {
            ft2.b()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.effectsLayout!!.setOnClickListener(EffectsPanelClickListener)
        this.bottomBar2!!.setOnClickListener(TextEditPanelClickListener)
        this.bottomPanelLayout!!.setOnClickListener(SeekbarContainerClickListener)
        this.alignTab!!.setOnClickListener(SeekbarHandleClickListener)
        this.opacityBar!!.setOnClickListener(LetterSpacingClickListener)
        this.colorSeekBar!!.setOnClickListener(LineSpacingClickListener)
        this.alphaSeekBar2?.setOnClickListener(SecondSeekBarClickListener)
        this.shadowSeekBar!!.setOnClickListener(ShadowSeekClickListener)
        this.alphaSeekBar3!!.setOnClickListener(ShadowBlurClickListener)
        this.seekBar3!!.setOnClickListener(ThirdSeekBarClickListener)
        this.blurSeekBar!!.setOnClickListener(BlurSeekClickListener)
        generalSeekBar?.setOnClickListener(SeekClickListener)
        this.opacityBar!!.setOnSeekBarChangeListener(this)
        this.colorSeekBar!!.setOnSeekBarChangeListener(this)
        this.seekBarStroke!!.setOnSeekBarChangeListener(this)
        this.alphaSeekBar3!!.setOnSeekBarChangeListener(this)

        this.fontsShowLayout = this.findViewById(R.id.fontsShow)
        this.bottomLayout3 = this.findViewById(R.id.fontsSpacing)

        this.fontsCurveLayout = this.findViewById(R.id.fontsCurve)
        this.colorShowLayout = this.findViewById(R.id.colorShow)
        this.bgTab = this.findViewById(R.id.sadowShow)
        this.bgShowLayout = this.findViewById(R.id.bgShow)
        this.bottomBar = this.findViewById(R.id.controlsShow)
        val fontArray: Array<String> = this.resources.getStringArray(R.array.fonts_array)
        this.fontAdapter = FontAdapter(this, fontArray)
        fontAdapter!!.notifyDataSetChanged()
        val fontGridView: GridView = this.findViewById<View>(R.id.font_gridview) as GridView
        fontGridView.adapter = this.fontAdapter
        this.fontAdapter?.fontClickListener = FontSelectListener(this)
        val textBackgrounds: IntArray = ImageHelper.textBackgroundImages()
        this.backgroundAdapter = TextBackgroundAdapter(this, textBackgrounds)
        val backgroundRecyclerView: RecyclerView = this.findViewById<View>(R.id.txtBg_recylr) as RecyclerView
        // This list also scrolls horizontally, like the overlay list.
        backgroundRecyclerView.layoutManager = LinearLayoutManager(this, 0, false)
        backgroundRecyclerView.setHasFixedSize(true)
        backgroundRecyclerView.adapter = this.backgroundAdapter
        backgroundRecyclerView.addOnItemTouchListener(
            RecyclerItemClickListener(this, TextBackgroundItemClickListener(this))
        )

        colorOpacityLayout = findViewById(R.id.lay_colorOpacity)
        controlStickerLayout = findViewById(R.id.lay_controlStkr)
        colorOpacityLinear = findViewById(R.id.lay_colorOacity)
        controlsShowStickerLayout = findViewById(R.id.controlsShowStkr)
        colorOpacityLayout!!.setOnClickListener(this)
        controlStickerLayout!!.setOnClickListener(this)
        controlFragment = ControlFragment()
        this.v().a().apply {
            a(R.id.lay_container, controlFragment!!, "fragment", 2)
            a()
        }
        this.actionButton2?.setOnClickListener(ResetClickListener(this))
        btnFlip?.setOnClickListener(TutorialClickListener(this))

        // System UI is set up before its change listener is attached.
        setupSystemUi()
        this.anchorView!!.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))

        // The intro sound and controls hint run only on the first launch
        if (this.logoPreference1.getInt(ImageHelper.editorHintKey(), 0) == 0) {
            // A failure to create or start the sound is only printed, so setup of the editor
            // continues. MediaPlayer.create returns null on failure, which the safe call skips.
            try {
                this.mediaPlayer = MediaPlayer.create(this, R.raw.post_editor)
                this.mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The flag is stored before the hint runs, so the sound and hint never play on a later
            // launch, even if playback failed.
            this.logoPreference1.putInt(ImageHelper.editorHintKey(), 1)
            // The hint shows 2 seconds after the controls button is posted to.
            previewImage?.postDelayed(FirstRunHintRunnable(this), 2000L)
        }
        O.a(this.applicationContext)
        instance = this

        // BitmapFactory would otherwise scale decoded resources by screen density; with inScaled
        // off, bitmaps decoded with these options keep their stored pixel size.
        this.decodeOptions.inScaled = false
        headerTypeface = ImageHelper.loadHeaderTypeface(this)
        // The asset "font/NexaBold.otf" must exist, or createFromAsset throws.
        val nexaBold: Typeface = Typeface.createFromAsset(this.assets, "font/NexaBold.otf")
        val headerTextView: TextView = this.findViewById<View>(R.id.txtheader) as TextView
        headerTextView.typeface = nexaBold
        // A missing cat_id gives 0, which selects one of the non-template paths below.
        this.catId = this.intent.getIntExtra("cat_id", 0)
        // A missing pos_id leaves lastX at 0.
        this.lastX = this.intent.getIntExtra("pos_id", 0)

        // A nonzero cat_id opens a template. Otherwise loadUserFrame selects a user frame, and if
        // neither is set a design saved in history is loaded by position.
        if (this.catId != 0) {
            val parcelableTemplate: Parcelable? = this.intent.getParcelableExtra("template")
            this.textInfos = this.intent.getParcelableArrayListExtra("mText")
            this.stickerInfos = this.intent.getParcelableArrayListExtra("sticker")
            this.tempPath = this.intent.getStringExtra("profile")
            val template: Post_Co = parcelableTemplate as Post_Co
            // Both pathValue and currentColorName take the template's imagePath, and both fall
            // back to "" when it is null.
            this.pathValue = template.imagePath ?: ""
            // The template must carry a colorValue; a null value throws here.
            this.colorValue = template.colorValue!!.toInt()
            this.currentColorName = template.imagePath ?: ""
            this.aspectRatio = template.ratio
            this.progressDialog = ProgressDialog(this)
            this.progressDialog?.setMessage(this.resources.getString(R.string.plzwait))
            // The dialog cannot be dismissed by the user, so it stays up until loading code closes
            // it.
            this.progressDialog?.setCancelable(false)
            this.progressDialog?.show()
            // defaultRatioCode is never set on this branch, so it is still null when passed.
            this.loadTempImage(this.aspectRatio, this.defaultRatioCode, this.tempPath, "created")
        } else if (this.intent.getBooleanExtra("loadUserFrame", false)) {
            // This branch reads all of its values from the extras, so launching it without extras
            // throws.
            val extras: Bundle = this.intent.extras!!
            // The ratio "cropImg" marks a cropped image. Any other ratio, including a missing one,
            // loads a profile from the extras.
            if (extras.getString("ratio") != "cropImg") {
                this.aspectRatio = extras.getString("ratio")
                this.defaultRatioCode = extras.getString("position")
                this.tempPath = extras.getString("profile")
                this.colorExtra = extras.getString("hex")
                this.loadProfile(
                    this.aspectRatio,
                    this.defaultRatioCode,
                    this.tempPath,
                    "nonCreated"
                )
            } else if (extras.getString("ratio") == "cropImg") {
                this.aspectRatio = ""
                this.defaultRatioCode = "1"
                this.tempPath = "Temp_Path"
                this.colorExtra = ""
                val cropBitmap = ImageHelper.cropBitmap()
                // The cropped bitmap is fitted to the canvas computed above: full width, and
                // height minus 105dp.
                val scaledBitmap = BitmapScaler.scaleBitmap(
                    cropBitmap, this.canvasWidth2.toInt(),
                    this.canvasHeight.toInt()
                )
                this.setBitmapAndRefresh(scaledBitmap, "nonCreated")
            }
        } else {
            val bundle: Bundle = this.intent.extras!!
            bundle.getString("Temp_Type")
            val historyDb: HistoryDatabase =
                HistoryDatabase.getInstance(this.applicationContext)
            // Only records of type "USER" are read. The database is closed right away, and layers
            // keeps the returned list.
            this.layers = historyDb.getRecords("USER")
            historyDb.close()
            val position: Int = this.intent.getIntExtra("position", 0)
            // Posting defers the load until after onCreate has returned, so views can be measured
            // before the design is placed.
            this.bottomLayout2!!.post(LoadUserDesignRunnable(this, position))
        }
        // colorPalette must be filled before this point, and every entry must be a string
        // Color.parseColor accepts, such as "#ffffff". An empty array gives an empty colorArray,
        // and the colorArray[5] lookups below then throw.
        val colorArray: IntArray = IntArray(this.colorPalette!!.size) { index ->
            Color.parseColor(this.colorPalette!![index])
        }
        this.colorPicker!!.setColors(colorArray)
        this.shadowPicker!!.setColors(colorArray)
        this.shadowColorPicker!!.setColors(colorArray)
        this.backgroundColorPicker!!.setColors(colorArray)
        this.colorPicker!!.setSelectedColor(this.defaultTextColor)
        this.shadowPicker!!.setSelectedColor(this.frameIndex)
        // Reading colorArray[5] needs a palette of at least six colors. Both the shadow and
        // background pickers start on that sixth entry.
        this.shadowColorPicker!!.setSelectedColor(colorArray[5])
        this.backgroundColorPicker!!.setSelectedColor(colorArray[5])
        val mainColor: Int = this.colorPicker!!.getColor()
        val secondColor: Int = this.shadowPicker!!.getColor()
        val shadowColor: Int = this.shadowColorPicker!!.getColor()
        val bgColor: Int = this.backgroundColorPicker!!.getColor()
        // The start colors are applied by hand here, because no color listener is registered yet
        // to apply them.
        this.applyPickerColor(mainColor)
        this.applyPickerColor(secondColor)
        this.applyAlphaToChildren(shadowColor)
        this.setChildBackground(bgColor)
        // The first argument identifies which picker fired: 0 for shadowPicker, 1 for colorPicker,
        // 2 for shadowColorPicker and 3 for backgroundColorPicker. The listeners are attached only
        // after the initial selections above, so setting the start colors cannot reach
        // PickerColorListener.
        this.shadowPicker!!.setOnColorChangedListener(PickerColorListener(0, this))
        this.colorPicker!!.setOnColorChangedListener(PickerColorListener(1, this))
        this.shadowColorPicker!!.setOnColorChangedListener(PickerColorListener(2, this))
        this.backgroundColorPicker!!.setOnColorChangedListener(PickerColorListener(3, this))
        val viewAllLayout: FrameLayout = this.findViewById<View>(R.id.viewall_layout) as FrameLayout

        this.aspectRatioLine = this.findViewById<View>(R.id.guidelines) as Post_SaparateLine
        val bgRelLayout: RelativeLayout = this.findViewById<View>(R.id.rellative) as RelativeLayout

        this.scrollView = this.findViewById<View>(R.id.lay_scroll) as ScrollView
        this.scrollView!!.setOnTouchListener(ScrollTouchListener(this))
        val gestureParams: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(-1, -2)
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, so a scroll view shorter than its parent
        // sits centered.
        gestureParams.addRule(13)
        this.scrollView!!.layoutParams = gestureParams

        this.scrollView!!.postInvalidate()
        this.scrollView!!.requestLayout()
        val btnRight: ImageView = this.findViewById<View>(R.id.btnRight) as ImageView
        val btnUp: ImageView = this.findViewById<View>(R.id.btnUp) as ImageView
        val btnDown: ImageView = this.findViewById<View>(R.id.btnDown) as ImageView
        val btnStkLeft: ImageButton = this.findViewById<View>(R.id.btnLeftS) as ImageButton
        val btnStkRight: ImageButton = this.findViewById<View>(R.id.btnRightS) as ImageButton
        val btnStkUp: ImageButton = this.findViewById<View>(R.id.btnUpS) as ImageButton
        val btnStkDown: ImageButton = this.findViewById<View>(R.id.btnDownS) as ImageButton
        // The first four arrows move the current selection; the buttons ending in S use the
        // sticker move actions. All eight share the same timing values and guideline view.
        val btnLeft: View = this.findViewById(R.id.btnLeft)
        // Arrow buttons keep moving the selection while held down
        btnLeft.setOnTouchListener(
            RepeatTouchListener(
                200,
                100,
                this.aspectRatioLine!!,
                MoveLeftAction(this)
            )
        )
        btnUp.setOnTouchListener(RepeatTouchListener(200, 100, this.aspectRatioLine!!, MoveUpAction(this)))
        btnRight.setOnTouchListener(RepeatTouchListener(200, 100, this.aspectRatioLine!!, MoveRightAction(this)))
        btnDown.setOnTouchListener(RepeatTouchListener(200, 100, this.aspectRatioLine!!, MoveDownAction(this)))
        btnStkLeft.setOnTouchListener(RepeatTouchListener(200, 100, this.aspectRatioLine!!, StickerMoveLeftAction(this)))
        btnStkRight.setOnTouchListener(RepeatTouchListener(200, 100, this.aspectRatioLine!!, StickerMoveRightAction(this)))
        btnStkUp.setOnTouchListener(RepeatTouchListener(200, 100, this.aspectRatioLine!!, StickerMoveUpAction(this)))
        btnStkDown.setOnTouchListener(RepeatTouchListener(200, 100, this.aspectRatioLine!!, StickerMoveDownAction(this)))
        // A Handler created here is bound to the main thread's Looper, because onCreate runs on
        // that thread.
        this.handler = Handler()
        this.hideToolbarRunnable = HideToolbarRunnable(this)
        // Runs last, once every view and listener above is in place.
        showLogoHintOnce()
    }

    /**
     * These fields are static. They are shared by every instance, and each onCreate overwrites
     * them with its own views.
     */
    companion object {
        @JvmField
        var textStickerLayout: RelativeLayout? = null

        @JvmField
        val logTag: String = Post_Editor::class.java.simpleName

        /**
         * Set near the end of onCreate, after the views it exposes have been looked up.
         */
        @JvmField
        var instance: Post_Editor? = null

        @JvmField
        var previewImage: ImageView? = null

        @JvmField
        var frameContainer: FrameLayout? = null
    }
}
