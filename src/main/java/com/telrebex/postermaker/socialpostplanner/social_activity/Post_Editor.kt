package com.telrebex.postermaker.socialpostplanner.social_activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.poster.ads.AdConfig
import app.poster.ads.AdManager
import app.poster.bitmap.BitmapScaler
import app.poster.database.HistoryDatabase
import app.poster.database.PosterRecord
import app.poster.editor.core.base.ItemClickListener
import app.poster.editor.core.base.PurchaseListener
import app.poster.editor.core.billing.PurchaseChecker
import app.poster.editor.core.fragments.BackgroundCategoryFragment
import app.poster.editor.core.fragments.BackgroundListFragment
import app.poster.editor.core.fragments.EditingFragment
import app.poster.editor.core.fragments.StickerListFragment
import app.poster.editor.core.fragments.StickerMainFragment
import app.poster.editor.core.source.ImageSourceListener
import app.poster.editor.core.tasks.BlurTask
import app.poster.handlers.AddTextCancelListener
import app.poster.handlers.AddTextConfirmListener
import app.poster.handlers.BackgroundSaveListener
import app.poster.handlers.ButtonClickListener
import app.poster.handlers.CameraPermissionErrorListener
import app.poster.handlers.CameraPermissionListener
import app.poster.handlers.CameraPickListener
import app.poster.handlers.CancelDialogListener
import app.poster.handlers.CapturePermissionErrorListener
import app.poster.handlers.CapturePermissionListener
import app.poster.handlers.CloseActivityListener
import app.poster.handlers.ColorPickerEventListener
import app.poster.handlers.ColorPickerSelectListener
import app.poster.handlers.DismissDialogListener
import app.poster.handlers.EditorCleanupRunnable
import app.poster.handlers.EditorDismissListener
import app.poster.handlers.EditorLayoutResetRunnable
import app.poster.handlers.FirstRunHintRunnable
import app.poster.handlers.FontSelectListener
import app.poster.handlers.GalleryPermissionErrorListener
import app.poster.handlers.GalleryPermissionListener
import app.poster.handlers.GalleryPickListener
import app.poster.handlers.GotoSettingsListener
import app.poster.handlers.HideGuidelinesRunnable
import app.poster.handlers.ImageLoadCallback
import app.poster.handlers.ImageMaskTransformation
import app.poster.handlers.ImageSaveListener
import app.poster.handlers.LayoutChangeObserver
import app.poster.handlers.LoadUserDesignRunnable
import app.poster.handlers.LogoHintRunnable
import app.poster.handlers.MoveDownAction
import app.poster.handlers.MoveLeftAction
import app.poster.handlers.MoveRightAction
import app.poster.handlers.MoveUpAction
import app.poster.handlers.NoOpViewClickListener
import app.poster.handlers.OptionsPanelRunnable
import app.poster.handlers.OverlayItemClickListener
import app.poster.handlers.PanelLayoutRunnable
import app.poster.handlers.PickerColorListener
import app.poster.handlers.PosterSaveTask
import app.poster.handlers.RecyclerItemClickListener
import app.poster.handlers.RepeatTouchListener
import app.poster.handlers.ResetClickListener
import app.poster.handlers.ResetDialogListener
import app.poster.handlers.ScrollCenterRunnable
import app.poster.handlers.ScrollResetRunnable
import app.poster.handlers.ScrollTouchListener
import app.poster.handlers.ShadowColorDialogListener
import app.poster.handlers.ShadowTabClickListener
import app.poster.handlers.StickerDragRunnable
import app.poster.handlers.StickerMoveDownAction
import app.poster.handlers.StickerMoveLeftAction
import app.poster.handlers.StickerMoveRightAction
import app.poster.handlers.StickerMoveUpAction
import app.poster.handlers.StoragePermissionErrorListener
import app.poster.handlers.StoragePermissionListener
import app.poster.handlers.SystemUiVisibilityListener
import app.poster.handlers.TextBackgroundItemClickListener
import app.poster.handlers.TextDialogListener
import app.poster.handlers.TutorialClickListener
import app.poster.handlers.ViewRevealRunnable
import app.poster.helpers.ImageHelper
import app.poster.panels.ControlPanel
import app.poster.prefs.LastShownStore
import app.poster.sticker.StickerView
import app.poster.text.TextStickerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.karumi.dexter.Dexter
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.adapter.FontAdapter
import com.telrebex.postermaker.socialpostplanner.adapter.OverlayAdapter
import com.telrebex.postermaker.socialpostplanner.adapter.TextBackgroundAdapter
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_BGImg
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_Co
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_StickerInfo
import com.telrebex.postermaker.socialpostplanner.post_builder.Social_TextInfo
import com.telrebex.postermaker.socialpostplanner.post_common.IdGenerator
import com.telrebex.postermaker.socialpostplanner.post_customlistener.TextComponentInfo
import com.telrebex.postermaker.socialpostplanner.post_model.ComponentInfo
import com.telrebex.postermaker.socialpostplanner.post_views.Post_AutoFitET
import com.telrebex.postermaker.socialpostplanner.post_views.Post_SaparateLine
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.model.AspectRatio
import postermaker.planner.app.core.layout.LayoutChangeListener
import uz.shift.colorpicker.LineColorPicker
import yuku.ambilwarna.AmbilWarnaDialog
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Locale

/**
 * The editor implements these callbacks itself, so it is passed directly as the listener for
 * panels, stickers, seek bars and color selection.
 *
 * Editor screen for a poster. A single onClick dispatches on view id. Text and image stickers on
 * canvasLayout report touches back through StickerView.StickerListener and
 * TextStickerView.TextListener.
 *
 * Poster editing screen. It registers itself as the click, seek-bar and touch listener for most of
 * its controls, so one callback method receives events from many widgets and must tell them apart
 * by the view it is given.
 *
 * Poster editor screen: slider handling for stickers, text and background,
 * scroll adjustment around a moved view, and profile image loading.
 *
 * Poster editor screen that places text and sticker views on the shared canvasLayout and persists
 * them as layers through HistoryDatabase.
 *
 * Editor screen that reacts to stickers and auto-fit text views placed on the shared canvas,
 * mirroring the selected view's settings into the panel controls.
 *
 * Poster editing screen that acts as the listener for its own pickers, seek bars, sliders, tools
 * and sticker callbacks; most text operations apply only to TextStickerView children that report
 * isBorderVisible().
 */
class Post_Editor : Post_Base(), View.OnClickListener, SeekBar.OnSeekBarChangeListener, StickerView.StickerListener,
    TextStickerView.TextListener, LayoutChangeListener, PurchaseListener, ItemClickListener, ImageSourceListener {

    /**
     * These fields are shared by every Post_Editor instance. Other classes can read them without a
     * reference to the activity, and they stay set after the activity is gone.
     *
     * These fields are static. They are shared by every instance, and each onCreate overwrites
     * them with its own views.
     */
    companion object {
        // Holds the text and sticker views placed on the poster
        @JvmField
        var canvasLayout: RelativeLayout? = null

        /**
         * Side panel (lay_container) that holds the ControlPanel fragment. btn_layControls slides
         * it in and out by animating translationX over 200 ms, and hideSidePanel and onBackPressed
         * slide it out to the left in the same way.
         */
        @JvmField
        var frameContainer: FrameLayout? = null

        /**
         * The btn_layControls view. onCreate shakes it with YoYo for 1200 ms with repeat(2). It is
         * hidden while the layer panel opens and shown again when a picker item is chosen or the
         * sticker picker is closed with back.
         */
        @JvmField
        var layersButton: ImageView? = null

        /**
         * Assigned in onCreate after the pickers, fragments and first-run hint are set up.
         * onDestroy does not reset it.
         */
        @JvmStatic
        var instance: Post_Editor? = null

        /**
         * The class's simple name, used as the log tag in updateViewColor.
         */
        @JvmField
        val logTag: String = Post_Editor::class.java.simpleName

        /**
         * btn_done sets this to the freshly captured canvas, before bitmap is replaced by
         * BitmapScaler.overlay's watermarked result.
         */
        @JvmStatic
        var backgroundBitmap: Bitmap? = null

        /**
         * Written only through setSharedBitmap. Nothing in this class reads it back.
         */
        @JvmField
        var sharedBitmap: Bitmap? = null

        @JvmStatic
        fun setSharedBitmap(bitmap: Bitmap?) {
            sharedBitmap = bitmap
        }

        /** The poster canvas (main_rel) that is captured and sized to the background. */
        @JvmStatic
        fun getMainLayout(editor: Post_Editor): RelativeLayout = editor.mainLayout!!

        /** btn_bck1: its click scrolls back to scrollDelta. */
        @JvmStatic
        fun getImageButton(editor: Post_Editor): ImageButton = editor.backButton!!
    }

    /**
     * Background picker panel (lay_background). select_backgnd toggles it, and it is closed
     * whenever a crop, a picked image or a solid color is applied as the background.
     */
    var backgroundLayout: LinearLayout? = null
    /**
     * Footer view whose background onCreate casts to AnimationDrawable, so its layout background
     * must be an animation list.
     */
    var footerLayout: LinearLayout? = null
    /**
     * One of the five bottom-tab labels. applyTabLabelColors resets them all to white, and then
     * the tapped tab is set to color_add_btn.
     */
    var imageTabLabel: TextView? = null
    /**
     * Background image button (btnImgBackground). A click goes through requestStoragePermissions
     * before anything is loaded.
     */
    var backgroundButton: ImageView? = null
    var bgTabLabel: TextView? = null
    var effectLabel: TextView? = null
    /**
     * Text editing panel (lay_TextMain). It slides in when a text sticker is released or a text
     * result arrives, and it is hidden by the tabs, by btn_done and by showToolbars.
     */
    var textPanelLayout: RelativeLayout? = null
    /**
     * Sticker picker panel (lay_sticker). add_sticker opens it, and onItemChosen, loadProfile,
     * loadTempImage and the back button hide it.
     */
    var stickerPickerLayout: LinearLayout? = null
    /**
     * onCreate sets inScaled to false on these options, so any decode that uses them skips density
     * scaling.
     */
    val decodeOptions = BitmapFactory.Options()
    /**
     * Switches between the two shadow panels. Its clicks go to ShadowTabClickListener, which
     * findViews attaches.
     */
    var shadowTabSwitchButton: ImageView? = null
    /**
     * The sticker or text view last reported through the border callbacks. showViewProperties sets
     * it, getStickerView and getToolbarView return it, and the panel toggles copy it into
     * selectedView.
     */
    var overlayView: View? = null
    /**
     * Blurred layer drawn over the background. BlurTask renders into it from currentBitmap, and
     * its imageAlpha follows the seek_blur value.
     */
    var backgroundBlurImage: ImageView? = null
    var removeLayout: RelativeLayout? = null
    var addTextLayout: RelativeLayout? = null
    var backgroundTabLayout: RelativeLayout? = null
    /**
     * File the camera writes to, set by launchCamera. Request 805 shares it with the cropper
     * through the FileProvider, so it must still be set when that result arrives.
     */
    var outputFile: File? = null
    var takePictureButton: ImageView? = null
    var controlsShowStickerLayout: LinearLayout? = null
    /**
     * The rendered poster. btn_done fills it with captureView's result and then, unless the
     * watermark is turned off, with the overlaid version. canSave sizes its memory check from it.
     */
    var bitmap: Bitmap? = null
    /**
     * Last text alpha read from a text sticker or a text result. 100 is the fallback
     * onActivityResult uses when the extra is absent.
     */
    var textAlphaProgress = 100
    /**
     * Guide overlay that draws the canvas center lines. showCenterLines(x, y) turns each axis on
     * or off, and btn_done hides it before the capture.
     */
    var separatorLine: Post_SaparateLine? = null
    var imageView: ImageView? = null
    var fontsSpacingLayout: LinearLayout? = null
    /**
     * Holds either a file path or a marker string. loadProfile tests it as a file,
     * readIntentExtras compares it with "no" and "Texture", and several background flows set it to
     * "Temp_Path".
     */
    var tempPath: String? = null
    /**
     * Palette for the text shadow color. Its changes arrive as PickerColorListener(2, this).
     */
    var shadowColorPicker: LineColorPicker? = null
    var effectTabLayout: RelativeLayout? = null
    /**
     * showViewProperties resets this to 0 whenever a view is reported, so size steps start fresh
     * for each selection.
     */
    var textSizeDelta: Int = 0
    var cameraStickerButton: ImageView? = null
    var effectsLayout: LinearLayout? = null
    var fontCurveLabel: TextView? = null
    var bgControlLabel: TextView? = null
    /**
     * Color mode given to the next sticker. "white" shows colorLayout and any other value shows
     * hueLayout, and the value is copied into the new ComponentInfo.colorType.
     */
    var backgroundMode: String? = null
    /* Animation */
    @JvmField var slideOutAnimation: Animation? = null
    @JvmField var slideInAnimation: Animation? = null
    /**
     * Screen y of the scroll view's top edge, refreshed by dragStickerView and overwritten by
     * setScrollTop.
     */
    var dragX = 0f
    var fontControlLabel: TextView? = null
    var scrollView: ScrollView? = null
    var backgroundColorPicker: LineColorPicker? = null
    /**
     * Blur strength of the background layer. seek_blur stores only nonzero values here, and
     * setBitmapAndRefresh shows the blur layer only while this is nonzero.
     */
    var blurProgress: Int = 0
    /**
     * Background file path of the loaded design or template. loadTempImage loads exactly this
     * path, and getPendingPath returns it to StickerLoadTask.
     */
    var pathValue: String? = null
    /**
     * Last seekBar2 progress, the text alpha. showPanelForView pushes it back into
     * textAlphaSeekBar when it is nonzero.
     */
    var mode: Int = 0
    /**
     * Strip of text background drawables. Its selectedPosition follows the number after "btxt" in
     * the selected text's drawable name.
     */
    var backgroundAdapter: TextBackgroundAdapter? = null
    var fontAdapter: FontAdapter? = null
    var textAlphaSeekBar: SeekBar? = null
    var fontSpacingLabel: TextView? = null
    var htmlTemp: String = ""
    /**
     * Opacity bar for image stickers (alpha_seekBar). Its progress is written into stAlphaProg of
     * each selected StickerView.
     */
    var alphaSeekBar: SeekBar? = null
    var fontsCurveLayout: LinearLayout? = null
    var resetButton: ImageButton? = null
    /**
     * Ratio text such as "1:1" or "4:5", or "" for none. applyAspectRatio and the background crop
     * in onItemChosen both parse it, and both need it to be non-null.
     */
    var aspectRatio: String? = null
    /**
     * When true, showToolbars also shows textureLayout. readIntentExtras sets it for the "Texture"
     * path.
     */
    var hasCroppedImage = false
    /**
     * Starting alpha values: 90 here, 80 for overlayAlpha and 100 for textAlphaProgress.
     */
    /**
     * Starting value returned by getOverlayAlpha() until something assigns a new one.
     */
    var defaultAlpha: Int = 90
    var textPanelToggleButton: ImageButton? = null
    @JvmField var shadowBlurSeekBar: SeekBar? = null
    var colorBackgroundView: ImageView? = null
    var filterLayout: RelativeLayout? = null
    /**
     * Path of the saved poster file. When catId is nonzero, PostLoader passes it to loadProfile
     * through getSavedPath.
     */
    @JvmField var savedPath: String? = null
    var effectViewLayout: LinearLayout? = null
    var outputDirectory = ""
    var controlTextView: TextView? = null
    var filterViewLayout: LinearLayout? = null
    /**
     * Tab in the sticker toolbar that shows the move controls (lay_controlStkr). lay_colorOpacity
     * is its counterpart.
     */
    var controlStickerLayout: RelativeLayout? = null
    var shadowSettingsPanel: RelativeLayout? = null
    /**
     * The background bitmap currently shown. Each seek_tailys change filters it and stores the
     * result back here, and BlurTask blurs it.
     */
    var currentBitmap: Bitmap? = null
    var effectSeekBar: SeekBar? = null
    /**
     * Counts the layers added while a design is loading. LoadComponentsTask and ImageElementLoader
     * increment it and compare it with stickerMap's size to tell when loading is complete.
     */
    @JvmField var selectedPosition: Int = 0
    var fontStyleLabel: TextView? = null
    /**
     * Template stickers from the "sticker" extra, with positions and sizes in percent.
     * ElementsLoader converts them into pixel-based ComponentInfo objects when catId is nonzero.
     */
    var stickerInfos: ArrayList<Post_StickerInfo> = ArrayList()
    /** Weak references to the sticker and background list fragments that were added. */
    val fragmentRefs = ArrayList<WeakReference<Fragment>>()
    /**
     * Footer background animation. onCreate gives it a 1.5 s enter fade and a 1 s exit fade,
     * onResume starts it and onPause stops it.
     */
    var loadingAnimation: AnimationDrawable? = null
    /**
     * Template texts from the "mText" extra, in percent units. ElementsLoader turns them into
     * TextComponentInfo objects when catId is nonzero.
     */
    @JvmField var textInfos: ArrayList<Social_TextInfo> = ArrayList()
    var centerLayout: RelativeLayout? = null
    // Views
    var mainLayout: RelativeLayout? = null
    var buttonIndex = 0
    var fontsShowLayout: LinearLayout? = null
    var selectionBox: RelativeLayout? = null
    lateinit var backLayout: RelativeLayout
    /**
     * Hue bar for image stickers. It starts at 1 and is reset to 1 for every new sticker.
     */
    var hueSeekBar: SeekBar? = null
    var stickerLayer: RelativeLayout? = null
    /**
     * Text color palette. Its changes arrive as PickerColorListener(1, this).
     */
    var colorPicker: LineColorPicker? = null
    /**
     * Main-thread handler created at the end of onCreate. onTouchCancel removes a pending
     * hideGuidelinesRunnable from it.
     */
    var handler: Handler? = null
    var colorShowLayout: LinearLayout? = null
    var bottomPanelLayout: LinearLayout? = null
    /**
     * Overlay image (trans_img) drawn over the background. Its imageAlpha is overlayAlpha, and
     * showPreviewImage loads the chosen overlay into it.
     */
    var backgroundImage: ImageView? = null
    var imageTabLayout: RelativeLayout? = null
    var editImage: ImageView? = null
    var fontsLayout: RelativeLayout? = null
    var defaultRatioCode: String? = null
    var bgShowLayout: LinearLayout? = null
    /**
     * Letter spacing bar (seekLetterSpacing). onProgressChanged maps its progress to a third of
     * its value.
     */
    var opacityBar: SeekBar? = null
    var checkStoragePermissionCamera = false
    var textCurveSeekBar: SeekBar? = null
    var sizeSeekBar: SeekBar? = null
    var textureLayout: RelativeLayout? = null
    var colorControlLabel: TextView? = null
    /**
     * Move-controls row (controlsShow) of the text panel. Only lay_controls_control makes it
     * visible.
     */
    var bottomBar: LinearLayout? = null
    var interstitialAd: InterstitialAd? = null
    /**
     * Last text background alpha. 255 is the fallback in onActivityResult, and showViewProperties
     * reloads it from each selected text.
     */
    @JvmField var textBgAlphaProgress = 0
    /**
     * Written through setSaving and read through getSaving.
     */
    var isDirty = false
    var alphaProgress3: Int = 80
    var colorOpacityLinear: LinearLayout? = null
    var textTabLabel: TextView? = null
    var shadowSeekBar: SeekBar? = null
    /**
     * Text background drawable name, or "0" for none. showViewProperties strips "btxt" from a
     * non-"0" value and parses the rest, so such a value must be "btxt" followed by digits.
     */
    @JvmField var lastColorCode: String = "0"
    var colorOpacityText: TextView? = null
    /**
     * Set by openLastTextLayer. While it is true, a request-808 text result rewrites the last
     * canvas child instead of adding a new text view, and a cancelled 808 result clears it.
     */
    var isEditingText = false
    /**
     * Alpha of backgroundImage, from 0 to 255. The seek bar with id seek writes it on every
     * change.
     */
    @JvmField var overlayAlpha: Int = 80
    var colorExtra: String? = null
    var moveControlLabel: TextView? = null
    lateinit var shadowLabel: TextView
    var doneText: TextView? = null
    var isAspectOpen = false
    /**
     * Seek bar with id seek. onCreate gives it a range of 0 to 255 and a starting value of 80, and
     * it drives overlayAlpha.
     */
    var overlayAlphaSeekBar: SeekBar? = null
    var curveView: ImageView? = null
    /**
     * colorLayout and hueLayout are two alternatives inside the sticker toolbar. The "white" color
     * mode shows colorLayout and every other mode shows hueLayout.
     */
    var colorLayout: RelativeLayout? = null
    var duplicateStickerLayout: LinearLayout? = null
    /**
     * Options section of the text panel. Whether it is showing decides if btn_up_down1 collapses
     * or expands it, and whether back closes it or asks about unsaved work.
     */
    var textEditLayout: LinearLayout? = null
    var shadowLayout: RelativeLayout? = null
    lateinit var colorListLayout: LinearLayout
    var tutorialButton: ImageButton? = null
    /**
     * How far the scroll view was shifted so a dragged view clears the bottom panel. btn_bck1
     * scrolls back to it, and removePositionScrollView sets it back to 0.
     */
    var scrollDelta = 0
    var stickerPanelToggleButton: ImageButton? = null
    /**
     * Starting color of every AmbilWarna dialog opened from this editor.
     */
    val accentColor = Color.parseColor("#4149b6")
    @JvmField var defaultTextColor: Int = Color.parseColor("#ffffff")
    var isFirst = true
    var seekbarHandle: LinearLayout? = null
    /**
     * Upper bound for background sizes. At start it is the screen width, and updateViewColor and
     * the 809 result replace it with the image view's width.
     */
    var canvasWidth = 0f
    @JvmField var progressDialog: ProgressDialog? = null
    /**
     * At start this is the screen height less 105dp; for example, if 105dp is 315px, 2340 - 315
     * gives 2025. Later backgrounds replace it with the image view's height.
     */
    var canvasHeight = 0f
    /**
     * Set through setPendingUpdate and cleared by onTouchCancel. onViewTouchBorderHide hides the
     * sticker picker only while it is true.
     */
    var borderShown = false
    /**
     * Zoom scale handed to restored stickers through getZoomScale. It stays 1.0 unless something
     * assigns it.
     */
    var scaleFactor = 1.0f
    var saveMaxProgress: Int = 0
    var blurSeekBar: SeekBar? = null
    var textOpacitySeekBar: SeekBar? = null
    /**
     * Sound played on the first launch only. onDestroy pauses it.
     */
    var mediaPlayer: MediaPlayer? = null
    lateinit var colorTabLabel: TextView
    val maxLayerCount = 50
    /**
     * The panel toggles set it to overlayView before they reset the selection.
     */
    var selectedView: View? = null
    var stickerColor: Int = 0
    // Variables
    var canvasOffset = 0
    @JvmField var fontName: String = ""
    /**
     * ElementsLoader reads it through getGridSize as the key for saved components. In the template
     * path it comes from the template's colorValue string, which must parse as an Int.
     */
    @JvmField var colorValue: Int = 0
    var shadowControlLabel: TextView? = null
    /**
     * Set by setMaxAlpha and returned by getOutlineWidth.
     */
    var maxProgress = 0
    val hideGuidelinesDelay = 500
    /**
     * True only between choosing a background in onItemChosen and that crop's result.
     * handleCropResult uses it to apply the crop as the background instead of opening
     * EditingFragment.
     */
    var isCropPending: Boolean = false
    /**
     * The ControlPanel placed in lay_container by onCreate. Its refreshControls runs just before
     * the layer panel slides in.
     */
    var controlFragment: ControlPanel? = null
    lateinit var fontsTabLabel: TextView
    lateinit var items: Array<String>
    var initialX = 0F
    var initialY = 0F
    /**
     * Touch x handed to restored stickers through getTouchX, alongside getZoomScale.
     */
    var offsetX = 0F
    /**
     * Set by setScrollBaseY. centerScrollView places the scroll view 50dp above this value.
     */
    var offsetY = 0F

    /**
     * Asks for camera and storage write access together through Dexter, checking on the calling
     * thread. CameraPermissionListener and its error listener receive the outcome.
     */
    fun requestCameraPermissions() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(CameraPermissionListener(this))
            .withErrorListener(CameraPermissionErrorListener(this))
            .onSameThread()
            .check()
    }

    /**
     * Asks for the same two permissions as requestCameraPermissions. Only the listeners differ, so
     * which of the three request methods runs decides what happens after the grant.
     */
    fun requestCapturePermissions() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(CapturePermissionListener(this))
            .withErrorListener(CapturePermissionErrorListener(this))
            .onSameThread()
            .check()
    }

    /**
     * Same permission pair again, with the gallery listeners handling the grant and any error.
     */
    fun requestGalleryPermissions() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(GalleryPermissionListener(this))
            .withErrorListener(GalleryPermissionErrorListener(this))
            .onSameThread()
            .check()
    }

    /**
     * Opens the add-text dialog, which can only be closed through its buttons. It is prefilled
     * with textInfo's text when editing, and AddTextConfirmListener gets the field, the original
     * info (null for a new text) and the dialog.
     */
    fun showAddTextDialog(textInfo: TextComponentInfo?) {
        val dialog = Dialog(this, R.style.ThemeWithCorners)
        dialog.setContentView(R.layout.post_dialog_add_text)
        dialog.setCancelable(false)
        val txtTitle = dialog.findViewById<TextView>(R.id.txtTitle)
        val editText = dialog.findViewById<Post_AutoFitET>(R.id.auto_fit_edit_text)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancelDialog)
        val btnAdd = dialog.findViewById<Button>(R.id.btnAddTextSDialog)
        editText.setText(if (textInfo != null) textInfo.text else "")
        // The title uses the body typeface, while the field and both buttons use the header
        // typeface.
        txtTitle.typeface = bodyTypeface
        editText.typeface = headerTypeface
        btnCancel.typeface = headerTypeface
        btnAdd.typeface = headerTypeface
        btnCancel.setOnClickListener(AddTextCancelListener(this, dialog))
        btnAdd.setOnClickListener(AddTextConfirmListener(this, editText, textInfo, dialog))
        dialog.show()
    }

    /**
     * Stores the font name and applies it to every selected text sticker. If there is no canvas
     * yet, only the name is stored.
     */
    fun applyTextFont(name: String) {
        fontName = name
        val layout = canvasLayout
        if (layout != null) {
            val childCount = layout.childCount
            for (index in 0 until childCount) {
                val sticker = canvasLayout!!.getChildAt(index)
                if (sticker is TextStickerView && sticker.isBorderVisible()) {
                    sticker.setTextFont(name)
                }
            }
        }
    }

    // Handles the uCrop result: either applies it as the poster image or opens it in the editing fragment.
    public fun handleCropResult(data: Intent) {
        // The background panel is closed and the done label restored first, whichever branch runs
        // below.
        backgroundLayout!!.setVisibility(View.GONE)
        doneText!!.setVisibility(View.VISIBLE)
        // Pops one back-stack entry, which closes an open list fragment before the crop is used.
        if (supportFragmentManager.getBackStackEntryCount() >= 1) {
            supportFragmentManager.popBackStack()
        }
        // This is the same output-URI key that onItemChosen writes. A missing URI skips all
        // handling and leaves isCropPending unchanged.
        val resultUri = data.getParcelableExtra<Uri?>("com.yalantis.ucrop.OutputUri")
        if (resultUri != null) {
            // isCropPending separates a background crop started from onItemChosen from a crop of a
            // picked or captured image started in onActivityResult.
            if (isCropPending) {
                tempPath = "no"
                if (tempPath == "no") {
                    hasCroppedImage = false
                    // These are the same resets that readIntentExtras and the 809 result use
                    // before a plain image becomes the background.
                    defaultRatioCode = "1"
                    tempPath = "Temp_Path"
                    colorExtra = ""
                    try {
                        // The bottom panel slides back in only if it was hidden, so the animation
                        // does not replay on a visible panel.
                        if (bottomPanelLayout!!.visibility == View.GONE) {
                            bottomPanelLayout!!.visibility = View.VISIBLE
                            bottomPanelLayout!!.startAnimation(slideInAnimation)
                        }
                        // The image is scaled to the larger canvas side, e.g. canvasWidth 1080
                        // and canvasHeight 720 give 1080. A null aspectRatio throws here, and an
                        // IOException from scaling, after the panel is already shown, asks for the
                        // picture again.
                        applyAspectRatio(
                            aspectRatio!!,
                            tempPath,
                            BitmapScaler.decodeScaled(
                                resultUri,
                                this@Post_Editor,
                                (if (canvasWidth > canvasHeight) canvasWidth else canvasHeight).toInt()
                            ), "nonCreated"
                        )
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(this, R.string.picUpImg, Toast.LENGTH_SHORT).show()
                    }
                }
            } else {

                // Otherwise the crop opens in a new EditingFragment. An earlier one is hidden, not
                // removed, and the back-stack entry lets back close the new one.
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                val foundFragment =
                    supportFragmentManager.findFragmentByTag("editing_frgm") as EditingFragment?
                if (foundFragment != null) {
                    fragmentTransaction.hide(foundFragment)
                }
                val newFragment = EditingFragment.create(resultUri)
                fragmentRefs.add(WeakReference<Fragment>(newFragment))
                fragmentTransaction.add(
                    R.id.frameContainerEditing,
                    newFragment,
                    "editing_frgm"
                )
                fragmentTransaction.addToBackStack("editing_frgm")

                // commit can throw, for example after the activity state has been saved. The
                // exception is only logged, and the fragment is then not shown.
                try {
                    fragmentTransaction.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Cleared in both branches once a result URI is present, so the next crop starts in
            // the non-background mode unless onItemChosen sets it again.
            isCropPending = false
        }
    }


    fun showColorDialog(show: Boolean) {
        // This opens an AmbilWarna color picker starting at accentColor. show is passed as the
        // dialog's alpha-support flag, and ColorPickerEventListener receives the chosen color.
        AmbilWarnaDialog(this@Post_Editor, accentColor, show, ColorPickerEventListener(this@Post_Editor)).show()
    }

    /**
     * Down and move only update the seek bars and hide the covering panels while the finger is on
     * the view. The panel itself is chosen on release in showPanelForView.
     */
    override fun onTouchDown(stickerView: View, motionEvent: MotionEvent) {
        syncSeekBars(stickerView, motionEvent)
    }

    override fun onTouchMove(stickerView: View, motionEvent: MotionEvent) {
        syncSeekBars(stickerView, motionEvent)
    }

    /**
     * Release picks the panel that matches the touched view and shows it.
     */
    override fun onTouchUp(stickerView: View, motionEvent: MotionEvent) {
        showPanelForView(stickerView, motionEvent)
    }

    /**
     * Only a cancel clears borderShown and drops a pending guidelines hide before the panel is shown.
     * Up and leave go straight to the panel.
     */
    override fun onTouchCancel(stickerView: View, motionEvent: MotionEvent) {
        borderShown = false
        handler?.removeCallbacks(hideGuidelinesRunnable)
        showPanelForView(stickerView, motionEvent)
    }

    override fun onTouchLeave(stickerView: View, motionEvent: MotionEvent) {
        showPanelForView(stickerView, motionEvent)
    }

    /**
     * Asks for storage read and write access. StoragePermissionListener handles the grant for the
     * background image button.
     */
    fun requestStoragePermissions() {
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(StoragePermissionListener(this))
            .withErrorListener(StoragePermissionErrorListener(this))
            .onSameThread()
            .check()
    }
    /**
     * Sticker editing toolbar (lay_StkrMain). It slides in for a selected image sticker, and every
     * successful activity result and every tab switch hides it.
     */
    var editToolbar: RelativeLayout? = null
    var isFreeCrop: Boolean = false
    /**
     * Last text shadow progress. It is recorded only when a selected text takes a seekBar_shadow
     * value, or when a text result or selection loads it.
     */
    var textShadowProgress: Int = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are handled here, apart from the cancelled text edit at the very
        // end.
        if (resultCode == Activity.RESULT_OK) {
            // The sticker toolbar is hidden for every successful result before the request code is
            // examined.
            editToolbar!!.visibility = View.GONE
            // Requests 805 and 4 are let through even without data, because 805 reads the camera
            // file in outputFile instead. Any other result with no data falls to the picUpImg
            // message.
            if (data != null || requestCode == 805 || requestCode == 4 || requestCode == 808) {
                var extras: Bundle? = null
                // Result of the text editor: update the last text view or add a new one
                if (requestCode == 808) {
                    extras = data!!.extras

                    // The text editor's extras are copied into a TextComponentInfo, each with its
                    // own default when the key is missing. Width and height fall back to 200dp,
                    // for example 600px if 200dp is 600px.
                    val textComponentInfo = TextComponentInfo()
                    textComponentInfo.posX = extras!!.getFloat("X", 0f)
                    textComponentInfo.posY = extras!!.getFloat("Y", 0f)
                    textComponentInfo.width = extras!!.getInt("wi", BitmapScaler.dpToPx(this, 200f))
                    textComponentInfo.height = extras!!.getInt("he", BitmapScaler.dpToPx(this, 200f))
                    textComponentInfo.text = extras!!.getString("mText", "")
                    textComponentInfo.fontName = extras!!.getString("font_Name", "")
                    textComponentInfo.textColor = extras!!.getInt("textColor", Color.parseColor("#4149b6"))
                    textComponentInfo.textAlpha = extras!!.getInt("textAlpha", 100)
                    textComponentInfo.shadowColor = extras!!.getInt("textShadowColor", Color.parseColor("#7641b6"))
                    textComponentInfo.shadowProg = extras!!.getInt("textShadowProg", 5)
                    textComponentInfo.bgColor = extras!!.getInt("backgroundColor", 0)
                    textComponentInfo.bgDrawable = extras!!.getString("backgroundDrawable", "0")
                    textComponentInfo.bgAlpha = extras!!.getInt("backgroundAlpha", 255)
                    textComponentInfo.rotation = extras!!.getFloat("rotate", 0f)
                    textComponentInfo.styleFlags = extras!!.getString("field_two", "")

                    Log.e("double tab 22", extras!!.getFloat("X", 0f).toString() + " ," + extras!!.getFloat("Y", 0f))

                    // The same extras are also copied into the editor fields that seed the panel
                    // controls. Here the shadow progress defaults to 0, while on the info above it
                    // defaults to 5.
                    fontName = extras!!.getString("font_Name", "")
                    extras!!.getInt("textColor", Color.parseColor("#4149b6"))
                    extras!!.getInt("textShadowColor", Color.parseColor("#7641b6"))
                    textShadowProgress = extras!!.getInt("textShadowProg", 0)
                    textAlphaProgress = extras!!.getInt("textAlpha", 100)
                    lastColorCode = extras!!.getString("backgroundDrawable", "0")
                    textBgAlphaProgress = extras!!.getInt("backgroundAlpha", 255)
                    extras!!.getFloat("rotate", 0f)
                    extras!!.getInt("backgroundColor", 0)
                    if (isEditingText) {
                        // When isEditingText is set, the text being edited must be the topmost child
                        // of canvasLayout, because the last child is cast to TextStickerView and
                        // the cast throws for any other view.
                        val view = canvasLayout!!.getChildAt(canvasLayout!!.childCount - 1) as TextStickerView
                        view.setTextInfo(textComponentInfo, false)
                        (canvasLayout!!.getChildAt(canvasLayout!!.childCount - 1) as TextStickerView).setBorderVisibility(true)
                        // Cleared after one update, so the next text result adds a new view unless
                        // openLastTextLayer sets the flag again.
                        isEditingText = false
                    } else {
                        // A new text starts with the panel bars at text alpha 100, no shadow and
                        // background alpha 255.
                        textAlphaSeekBar?.progress = 100
                        shadowSeekBar!!.progress = 0
                        textBgAlphaSeekBar!!.progress = 255
                        val textStickerView = TextStickerView(this)
                        // The new view is added on top, which is what lets a later edit with
                        // isEditingText find it as the last child.
                        canvasLayout!!.addView(textStickerView)
                        // setTVFromAddText(true) marks a freshly added text. Layers restored by
                        // LoadComponentsTask pass false instead.
                        textStickerView.setTVFromAddText(true)
                        textStickerView.setTextInfo(textComponentInfo, false)
                        // The size comes from mainLayout, not from canvasLayout, which the view
                        // is added to.
                        textStickerView.setParentSize(mainLayout!!.width.toFloat(), mainLayout!!.height.toFloat())
                        // Every view placed on the canvas gets its id from IdGenerator.nextId, as
                        // duplicates and restored layers do too.
                        textStickerView.id = IdGenerator.nextId()
                        // Registering the editor here is what routes this view's touches into
                        // onTouchDown, showPanelForView and the border callbacks.
                        textStickerView.setOnTouchCallbackListener(this)
                        // The new text is shown selected, so the panel's bars and buttons act on
                        // it right away.
                        textStickerView.setBorderVisibility(true)
                    }
                    // The text panel slides in only when it is hidden, so repeated results do not
                    // replay the animation.
                    if (textPanelLayout!!.visibility == View.GONE) {
                        textPanelLayout!!.visibility = View.VISIBLE
                        textPanelLayout!!.startAnimation(slideInAnimation)
                    }
                }

                // Picked image: open the cropper on it
                if (requestCode == 807) {
                    // openGalleryPicker starts this request. The picked URI is cropped into a new
                    // PNG in the cache directory, named with the current time so every crop gets
                    // its own file.
                    try {
                        doneText!!.visibility = View.VISIBLE
                        val destinationFileName = "SampleCropImage" + System.currentTimeMillis() + ".png"
                        val destinationUri = Uri.fromFile(File(cacheDir, destinationFileName))
                        Log.e("downaload", "====" + data!!.data!!.path)
                        Log.e("downaload", "====" + destinationUri.path)

                        val options = Bundle()
                        // The crop screen is set up with plain UCrop keys: toolbar color, eight
                        // ratio presets with 1:1 preselected, free-style cropping and PNG output.
                        options.putInt("com.yalantis.ucrop.ToolbarColor", resources.getColor(R.color.colorPrimary))

                        val ratioList = arrayOf(
                            AspectRatio("1:1", 1f, 1f),
                            AspectRatio("3:2", 3f, 2f),
                            AspectRatio("2:3", 2f, 3f),
                            AspectRatio("4:3", 4f, 3f),
                            AspectRatio("3:4", 3f, 4f),
                            AspectRatio("16:9", 16f, 9f),
                            AspectRatio("5:4", 5f, 4f),
                            AspectRatio("4:5", 4f, 5f)
                        )
                        val defaultIndex = 0
                        if (ratioList.size < 0) {
                            throw IllegalArgumentException(String.format(Locale.US, "Index [selectedByDefault = %d] cannot be higher than aspect ratio options count [count = %d].", defaultIndex, ratioList.size))
                        } else {
                            options.putInt("com.yalantis.ucrop.AspectRatioSelectedByDefault", 0)
                            options.putParcelableArrayList("com.yalantis.ucrop.AspectRatioOptions", ArrayList(Arrays.asList(*ratioList)))
                        }
                        // Free-style cropping lets the user leave the preset ratios, unlike the
                        // background crop in onItemChosen, which fixes a single ratio.
                        options.putBoolean("com.yalantis.ucrop.FreeStyleCrop", true)


                        options.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.PNG.name)


                        // UCropActivity is started by class name, with the input URI, output URI
                        // and every option carried together in one extras bundle.
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putParcelable(UCrop.EXTRA_INPUT_URI, data!!.data!!)
                        bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, destinationUri)
                        bundle.putAll(options)

                        intent.setClass(this, UCropActivity::class.java)
                        intent.putExtras(bundle)
                        // UCrop.REQUEST_CROP is the crop request code, so the crop result returns to this
                        // method and reaches handleCropResult.
                        startActivityForResult(intent, UCrop.REQUEST_CROP)

                    } catch (e: Exception) {
                        // Any failure, such as a null picked URI, is only logged and no crop
                        // screen opens.
                        e.printStackTrace()
                    }

                }
                // Image written to outputFile: open the cropper on it through the file provider
                if (requestCode == 805) {
                    try {
                        // launchCamera starts this request, and the photo is already in
                        // outputFile, so only the destination file is new here.
                        doneText!!.visibility = View.VISIBLE
                        val timeStamp = System.currentTimeMillis()
                        val destinationFileName = "SampleCropImage$timeStamp.png"
                        val destinationUri = Uri.fromFile(File(cacheDir, destinationFileName))
                        Log.e("downaload", "====" + destinationUri.path)
                        val options = Bundle()
                        options.putInt("com.yalantis.ucrop.ToolbarColor", resources.getColor(R.color.colorPrimary))

                        val ratioList = arrayOf(
                            AspectRatio("1:1", 1f, 1f),
                            AspectRatio("3:2", 3f, 2f),
                            AspectRatio("2:3", 2f, 3f),
                            AspectRatio("4:3", 4f, 3f),
                            AspectRatio("3:4", 3f, 4f),
                            AspectRatio("16:9", 16f, 9f),
                            AspectRatio("5:4", 5f, 4f),
                            AspectRatio("4:5", 4f, 5f)
                        )
                        val defaultIndex = 0
                        if (ratioList.size < 0) {
                            throw IllegalArgumentException(String.format(Locale.US, "Index [selectedByDefault = %d] cannot be higher than aspect ratio options count [count = %d].", defaultIndex, ratioList.size))
                        } else {
                            options.putInt("com.yalantis.ucrop.AspectRatioSelectedByDefault", 0)
                            options.putParcelableArrayList("com.yalantis.ucrop.AspectRatioOptions", ArrayList(Arrays.asList(*ratioList)))
                        }
                        options.putBoolean("com.yalantis.ucrop.FreeStyleCrop", true)

                        options.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.PNG.name)
                        val uri: Uri
                        val file = outputFile!!
                        val cintext = applicationContext
                        val cpackage = cintext.packageName
                        val authority = "$cpackage.provider"
                        // The camera file is exposed under the "<package>.provider" authority, the
                        // same one launchCamera used, so the cropper receives a content URI
                        // instead of a file path.
                        uri = FileProvider.getUriForFile(this, authority, file)
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putParcelable(UCrop.EXTRA_INPUT_URI, uri)
                        bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, destinationUri)
                        bundle.putAll(options)
                        intent.setClass(this, UCropActivity::class.java)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, UCrop.REQUEST_CROP)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // Picked image used as the background
                if (requestCode == 809) {
                    try {
                        // openImagePicker starts this request. The image becomes the background
                        // directly, with no crop step.
                        if (backgroundLayout!!.visibility == View.VISIBLE) {
                            backgroundLayout!!.startAnimation(slideOutAnimation)
                            backgroundLayout!!.visibility = View.GONE
                        }

                        doneText!!.visibility = View.VISIBLE

                        // The canvas limits are taken from the image view's current size, for
                        // example 1080 by 1500, and the image is loaded with those limits and then
                        // passed to BitmapScaler.scale at the same size.
                        canvasWidth = imageView!!.width.toFloat()
                        canvasHeight = imageView!!.height.toFloat()

                        ImageHelper.bitmap = BitmapScaler.scale(ImageHelper.loadBitmap(this, data!!.data!!, canvasWidth, canvasHeight)!!, canvasWidth.toInt(), canvasHeight.toInt())
                        isFreeCrop = false
                        defaultRatioCode = "1"
                        tempPath = "Temp_Path"
                        colorExtra = ""
                        setBitmapAndRefresh(ImageHelper.bitmap, "nonCreated")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // Every crop comes back under UCrop.REQUEST_CROP, whichever request opened it, and
                // handleCropResult then decides what to do with it.
                if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                    handleCropResult(data!!)
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    val cropError = data!!.getSerializableExtra(UCrop.EXTRA_ERROR) as Throwable
                }

                // Request 4 resets the background through readIntentExtras with the result's
                // intent.
                if (requestCode == 4) {
                    readIntentExtras(extras, data)
                }
            } else {
                // A successful result with no data, outside requests 805, 4 and 808, shows the
                // picUpImg message in a device-default dialog.
                val alertDialogBuilder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog)

                alertDialogBuilder.setMessage(ImageHelper.getStyledText(this, Typeface.DEFAULT, R.string.picUpImg)).setPositiveButton(ImageHelper.getStyledText(this, Typeface.DEFAULT, R.string.ok), { dialog, _ -> dialog.dismiss() }).create().show()
            }
        } else if (requestCode == 808) {
            // A cancelled text edit clears isEditingText, so the next text result adds a new view
            // instead of overwriting the last child.
            isEditingText = false
        }
    }
    var lineSpacingSeekBar: SeekBar? = null
    var textSpacingSeekBar: SeekBar? = null
    /**
     * Overlay strip adapter. OverlayItemClickListener handles taps on its items.
     */
    var frameAdapter: OverlayAdapter? = null
    var effectTabLabel: TextView? = null
    var stickerTabLabel: TextView? = null

    /**
     * One click handler for every view that registered the editor. Each id runs its own branch,
     * and ids without a branch are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // lay_edit reopens the topmost text layer in the add-text dialog.
            R.id.lay_edit -> {
                openLastTextLayer()
            }

            // The sticker toolbar's two tabs switch between the move controls and the color and
            // opacity controls, and swap their label colors.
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

            // The text style buttons act only on selected text stickers, through
            // forEachSelectedText or alignAllViews.
            R.id.btnCenterFont -> {
                onCenterFontClicked()
            }

            // btnLayoutFilter and btnLayoutEffect switch between effectViewLayout and filterViewLayout,
            // and swap the selected and normal label colors.
            R.id.btnLayoutFilter -> {
                effectViewLayout!!.visibility = View.GONE
                filterViewLayout!!.visibility = View.VISIBLE
                effectLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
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
                effectViewLayout!!.visibility = View.VISIBLE
                filterViewLayout!!.visibility = View.GONE
                effectLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
                filterLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
            }

            // The three color buttons open AmbilWarna dialogs with alpha support off. Each dialog
            // has its own listener that receives the chosen color.
            R.id.btnEditControlColor -> {
                showColorDialog(false)
            }

            R.id.btnEditControlShadowColor -> {
                showShadowColorDialog(false)
            }

            R.id.btnEditControlBg -> {
                showTextDialog(false)
            }

            R.id.btnColorBackgroundPic -> {
                showBackgroundColorPicker(false)
            }

            // The on-screen back arrow clears the selection first and then runs the same handling
            // as the system back button.
            R.id.btn_bckprass -> {
                hideAllControls()
                onBackPressed()
            }

            R.id.btn_bck1 -> {
                scrollView!!.smoothScrollTo(0, scrollDelta)
            }

            // Both camera buttons go through requestCapturePermissions, and its listener decides
            // what runs once access is granted.
            R.id.btnTakePicture -> {
                requestCapturePermissions()
            }

            R.id.btnImgCameraSticker -> {
                requestCapturePermissions()
            }

            // The four shadow arrows shift the shadow of each selected text by 2 in their
            // direction.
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

            // The background image button asks for storage access before anything is loaded.
            R.id.btnImgBackground -> {
                requestStoragePermissions()
            }

            // add_text clears the selection, closes every panel, highlights the text tab and opens
            // an empty add-text dialog.
            R.id.add_text -> {
                hideAllControls()
                deselectAllViews()
                hideSidePanel()
                if (bottomPanelLayout!!.visibility == View.VISIBLE) {
                    bottomPanelLayout!!.startAnimation(slideOutAnimation)
                    bottomPanelLayout!!.visibility = View.GONE
                }
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                textPanelLayout!!.visibility = View.GONE
                stickerPickerLayout!!.visibility = View.GONE
                applyTabLabelColors()
                textTabLabel!!.setTextColor(resources.getColor(R.color.color_add_btn))
                showAddTextDialog(null)
            }

            // On every path through the two checks below, stickerPickerLayout ends VISIBLE. doneText is
            // VISIBLE only when the bottom panel was hidden and stickerPickerLayout was already visible.
            R.id.add_sticker -> {
                hideAllControls()
                deselectAllViews()
                hideSidePanel()
                if (bottomPanelLayout!!.visibility == View.VISIBLE) {
                    bottomPanelLayout!!.startAnimation(slideOutAnimation)
                    bottomPanelLayout!!.visibility = View.GONE
                    stickerPickerLayout!!.visibility = View.GONE
                    doneText!!.visibility = View.GONE
                } else {
                    doneText!!.visibility = View.VISIBLE
                }
                if (stickerPickerLayout!!.visibility == View.GONE) {
                    stickerPickerLayout!!.visibility = View.VISIBLE
                    doneText!!.visibility = View.GONE
                } else {
                    doneText!!.visibility = View.VISIBLE
                }
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                textPanelLayout!!.visibility = View.GONE
                applyTabLabelColors()
                stickerTabLabel!!.setTextColor(resources.getColor(R.color.color_add_btn))
            }

            // select_artwork closes every panel, clears the selection and opens the gallery or
            // camera choice dialog.
            R.id.select_artwork -> {
                hideAllControls()
                deselectAllViews()
                hideSidePanel()
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                textPanelLayout!!.visibility = View.GONE
                stickerPickerLayout!!.visibility = View.GONE
                showImageSourceDialog()
                applyTabLabelColors()
                imageTabLabel!!.setTextColor(resources.getColor(R.color.color_add_btn))
            }

            // select_backgnd toggles the background panel without clearing the selection, unlike
            // the other tabs. The done label is hidden while the panel is open.
            R.id.select_backgnd -> {
                hideSidePanel()
                backgroundLayout!!.apply {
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
                textPanelLayout!!.visibility = View.GONE
                stickerPickerLayout!!.visibility = View.GONE
                applyTabLabelColors()
                bgTabLabel!!.setTextColor(resources.getColor(R.color.color_add_btn))
            }

            // select_effect clears the selection and then toggles the effects panel.
            R.id.select_effect -> {
                hideAllControls()
                deselectAllViews()
                hideSidePanel()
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
                textPanelLayout!!.visibility = View.GONE
                stickerPickerLayout!!.visibility = View.GONE
                applyTabLabelColors()
                effectTabLabel!!.setTextColor(resources.getColor(R.color.color_add_btn))
            }

            // selectedView is pointed at overlayView before the reset, then textEditLayout is
            // collapsed or expanded depending on its current visibility.
            R.id.btn_up_down1 -> {
                this.selectedView = overlayView
                hideAllControls()
                textPanelLayout!!.apply {
                    requestLayout()
                    postInvalidate()
                }
                if (View.VISIBLE == textEditLayout!!.visibility) hideOptionsPanel() else showBottomPanel()
            }

            // btn_up_down collapses the sticker toolbar's bottom panel when it is showing and
            // expands it otherwise.
            R.id.btn_up_down -> {
                this.selectedView = overlayView
                hideAllControls()
                editToolbar!!.apply {
                    requestLayout()
                    postInvalidate()
                }
                if (View.VISIBLE == bottomPanelLayout!!.visibility) collapseTopPanel() else expandBottomPanel()
            }

            // Finishes editing and renders the poster. Panels, selections and separatorLine are
            // cleared first, and only then is mainLayout captured.
            R.id.btn_done -> {
                hideSidePanel()
                hideAllControls()
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                textPanelLayout!!.visibility = View.GONE
                stickerPickerLayout!!.visibility = View.GONE
                deselectAllViews()
                if (View.VISIBLE == bottomPanelLayout!!.visibility) {
                    bottomPanelLayout!!.startAnimation(slideOutAnimation)
                    bottomPanelLayout!!.visibility = View.GONE
                }
                if (View.VISIBLE == textPanelLayout!!.visibility) {
                    textPanelLayout!!.startAnimation(slideOutAnimation)
                    textPanelLayout!!.visibility = View.GONE
                }
                if (View.VISIBLE == editToolbar!!.visibility) {
                    editToolbar!!.startAnimation(slideOutAnimation)
                    editToolbar!!.visibility = View.GONE
                }
                // Hiding the guides here keeps the center lines out of the captured bitmap.
                separatorLine!!.visibility = View.GONE
                // captureView draws mainLayout into a new ARGB_8888 bitmap of its current size;
                // for example, 1080 by 1080 takes 4,665,600 bytes.
                bitmap = captureView(mainLayout!!)

                // logoLayout is made visible just long enough to take its drawing cache. It is then
                // set INVISIBLE rather than GONE, so it keeps its place in the layout.
                logoLayout!!.visibility = View.VISIBLE
                logoLayout!!.isDrawingCacheEnabled = true
                val watermarkBitmap = Bitmap.createBitmap(logoLayout!!.drawingCache)
                logoLayout!!.isDrawingCacheEnabled = false
                logoLayout!!.visibility = View.INVISIBLE
                backgroundBitmap = bitmap

                // The watermark is skipped when either stored flag, isAdsDisabled or
                // removeWatermark, is true. Otherwise bitmap becomes BitmapScaler.overlay's result
                // with the logo bitmap.
                if (logoPreference.getBoolean(
                        "isAdsDisabled", false
                    ) || logoPreference.getBoolean(
                        "removeWatermark", false
                    )
                ) {
                } else {
                    bitmap = BitmapScaler.overlay(bitmap!!, watermarkBitmap)
                }
                // showSaveProgress(true) shows the spinner and starts PosterSaveTask on a worker
                // thread to write bitmap.
                showSaveProgress(true)
            }

            // Opens or closes the layer side panel. prepareLayerControls first closes the effects,
            // background and sticker panels, which would overlap it.
            R.id.btn_layControls -> {
                prepareLayerControls()
                hideAllControls()
                deselectAllViews()
                if (textPanelLayout!!.visibility == View.VISIBLE) {
                    textPanelLayout!!.startAnimation(slideOutAnimation)
                    textPanelLayout!!.visibility = View.GONE
                }
                if (editToolbar!!.visibility == View.VISIBLE) {
                    editToolbar!!.startAnimation(slideOutAnimation)
                    editToolbar!!.visibility = View.GONE
                }
                if (frameContainer?.visibility == View.GONE) {
                    layersButton?.visibility = View.GONE
                    // controlFragment must be non-null here even though frameContainer and
                    // layersButton use safe calls.
                    controlFragment!!.refreshControls()
                    frameContainer?.visibility = View.VISIBLE
                    frameContainer?.apply {
                        // Slides the panel to a translationX equal to its own left coordinate over
                        // 200 ms, decelerating.
                        animate()?.translationX(left.toFloat())?.setDuration(200)?.setInterpolator(
                            DecelerateInterpolator()
                        )?.start()
                    }
                } else {
                    frameContainer?.visibility = View.VISIBLE
                    frameContainer?.apply {
                        // Slides it left by its right coordinate over 200 ms, and the delayed post
                        // then hides it once the animation has had time to finish.
                        animate()?.translationX(-right.toFloat())?.setDuration(200)?.setInterpolator(
                            AccelerateInterpolator()
                        )?.start()
                    }
                    // hide the frame once it has slid out
                    Handler().postDelayed({ frameContainer?.visibility = View.GONE }, 200L)
                }
            }

            // Tapping the empty remove area or the canvas center closes the tool panels and
            // returns to the main toolbars through showToolbars.
            R.id.lay_remove -> {
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                separatorLine!!.visibility = View.GONE
                stickerPickerLayout!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                showToolbars()
            }

            R.id.center_rel -> {
                effectsLayout!!.visibility = View.GONE
                editToolbar!!.visibility = View.GONE
                separatorLine!!.visibility = View.GONE
                stickerPickerLayout!!.visibility = View.GONE
                backgroundLayout!!.visibility = View.GONE
                showToolbars()
            }

            // Duplicates the selected text. deselectAllViews runs on the first copy, so only the
            // first selected text in child order is copied. childCount is read once, so the copy
            // added at the end is never visited in this loop.
            R.id.lay_dupliText -> {
                val layout = canvasLayout
                if (layout != null) {
                    val childCount = layout.childCount
                    for (i in 0 until childCount) {
                        val childAt = canvasLayout!!.getChildAt(i)
                        if (childAt is TextStickerView) {
                            val source = childAt as TextStickerView
                            if (source.isBorderVisible()) {
                                val newTextView = TextStickerView(this)
                                canvasLayout!!.addView(newTextView)
                                deselectAllViews()
                                newTextView.setTextInfo(source.textInfo, false)
                                // The copy is sized to mainLayout, not canvasLayout.
                                newTextView.setParentSize(
                                    mainLayout!!.width.toFloat(),
                                    mainLayout!!.height.toFloat()
                                )
                                newTextView.id = IdGenerator.nextId()
                                newTextView.setOnTouchCallbackListener(this)
                                newTextView.setBorderVisibility(true)
                            }
                        }
                    }
                }
            }

            // Duplicates selected image stickers with the source's component info.
            // deselectAllViews clears only text borders, so every selected sticker is copied and
            // each source stays selected next to its copy.
            R.id.lay_dupliStkr -> {
                val layout = canvasLayout
                if (layout != null) {
                    val childCount = layout.childCount
                    for (i in 0 until childCount) {
                        val childAt = canvasLayout!!.getChildAt(i)
                        if (childAt is StickerView) {
                            val source = childAt as StickerView
                            if (source.isBorderVisible()) {
                                val stickerView = StickerView(this)
                                stickerView.set_STView_ComponentInfo(source.get_ST_ComponentInfo())
                                stickerView.id = IdGenerator.nextId()
                                stickerView.setParentSize(
                                    mainLayout!!.width.toFloat(),
                                    mainLayout!!.height.toFloat()
                                )
                                canvasLayout!!.addView(stickerView)
                                deselectAllViews()
                                stickerView.setOnTouchCallbackListener(this)
                                stickerView.setBorderVisibility(true)
                            }
                        }
                    }
                }
            }

            // Each text-panel tab shows its own content layout and hides the rest. bottomBar, the
            // move controls, is shown only for lay_controls_control, and lay_fonts_style hides
            // everything and only recolors the labels.
            R.id.lay_backgnd_control -> {
                fontsShowLayout!!.visibility = View.GONE
                fontsSpacingLayout!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                shadowShowLayout!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.VISIBLE
                bottomBar!!.visibility = View.GONE
                showBackgroundControls()
            }

            R.id.lay_shadow_control -> {
                fontsShowLayout!!.visibility = View.GONE
                fontsSpacingLayout!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                shadowShowLayout!!.visibility = View.VISIBLE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                selectShadowTab()
            }

            R.id.lay_colors_control -> {
                fontsShowLayout!!.visibility = View.GONE
                fontsSpacingLayout!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.VISIBLE
                shadowShowLayout!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                selectColorTab()
            }

            R.id.lay_fonts_control -> {
                fontsShowLayout!!.visibility = View.VISIBLE
                fontsSpacingLayout!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                shadowShowLayout!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                selectFontTab()
            }

            R.id.lay_fonts_Curve -> {
                fontsShowLayout!!.visibility = View.GONE
                fontsSpacingLayout!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.VISIBLE
                colorShowLayout!!.visibility = View.GONE
                shadowShowLayout!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                selectCurveTab()
            }

            R.id.lay_fonts_Spacing -> {
                fontsShowLayout!!.visibility = View.GONE
                fontsSpacingLayout!!.visibility = View.VISIBLE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                shadowShowLayout!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                showSpacingControls()
            }

            R.id.lay_fonts_style -> {
                fontsShowLayout!!.visibility = View.GONE
                fontsSpacingLayout!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                shadowShowLayout!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.GONE
                selectStyleTab()
            }

            R.id.lay_controls_control -> {
                fontsShowLayout!!.visibility = View.GONE
                fontsSpacingLayout!!.visibility = View.GONE
                fontsCurveLayout!!.visibility = View.GONE
                colorShowLayout!!.visibility = View.GONE
                shadowShowLayout!!.visibility = View.GONE
                bgShowLayout!!.visibility = View.GONE
                bottomBar!!.visibility = View.VISIBLE
                selectMoveTab()
            }
        }
    }
    /**
     * Row of shadow controls in the text panel. Only lay_shadow_control shows it.
     */
    var shadowShowLayout: LinearLayout? = null
    /**
     * Watermark layout. btn_done renders it through its drawing cache and overlays the result on
     * the poster.
     */
    var logoLayout: LinearLayout? = null
    var filterLabel: TextView? = null
    var addStickerLayout: RelativeLayout? = null
    /**
     * Preference store for the first-run hint flags and the ad and watermark flags.
     */
    lateinit var logoPreference: LastShownStore
    var textBgAlphaSeekBar: SeekBar? = null
    var hueLayout: RelativeLayout? = null
    var currentColorName: String = ""
    var stickerColorPicker: LineColorPicker? = null
    var prefs: SharedPreferences? = null
    var duplicateTextImage: ImageView? = null
    /**
     * USER records read from HistoryDatabase in onCreate's saved-design branch. PostLoader picks
     * one of them by index.
     */
    @JvmField var layers: MutableList<PosterRecord> = ArrayList()
    /**
     * Typeface for dialog titles and buttons, loaded in onCreate after most views are bound.
     */
    var headerTypeface: Typeface? = null
    var bodyTypeface: Typeface? = null
    /**
     * Template category from the intent. Nonzero means a template built from textInfos and
     * stickerInfos, while 0 means a design saved in history.
     */
    var catId: Int = 0
    /**
     * Shared palette for all four LineColorPickers. Index 5 is the starting shadow and text
     * background color.
     */
    var colorPalette: Array<String>? = arrayOf(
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
    /**
     * Template position from the intent. ElementsLoader passes it as the first argument of every
     * component it builds from a template.
     */
    var posId: Int = 0
    /**
     * The window's decor view, which receives the immersive flags.
     */
    var anchorView: View? = null
    var colorOpacityLayout: RelativeLayout? = null
    /**
     * Created at the end of onCreate. onTouchCancel removes it from handler if it is still
     * pending.
     */
    var hideGuidelinesRunnable: Runnable? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the same value as both flags and mask turns on just that one window flag and
        // leaves the others as they were.
        this.window.setFlags(1024, 1024)
        this.setContentView(R.layout.social_create_design)
        LayoutChangeObserver(this, this)
        // findViews binds the tab labels and the back button, so it must run before anything
        // colors those labels or clicks that button.
        findViews()

        this.anchorView = this.window.decorView

        val adView: AdView = this.findViewById(R.id.adView)
        AdManager.getInstance().init(this)
        this.logoPreference = LastShownStore(this.applicationContext)
        this.prefs = this.logoPreference.getPreferences()
        val metrics: DisplayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(metrics)
        this.canvasWidth = metrics.widthPixels.toFloat()
        this.canvasHeight = (metrics.heightPixels - BitmapScaler.dpToPx(this, 105.0f)).toFloat()
        this.bodyTypeface = ImageHelper.loadBodyTypeface(this)
        frameContainer = this.findViewById(R.id.lay_container)
        footerLayout = this.findViewById(R.id.footer)
        // The footer's background must be an AnimationDrawable or this cast throws. onResume
        // starts it and onPause stops it.
        loadingAnimation = this.footerLayout?.background as AnimationDrawable
        loadingAnimation!!.setEnterFadeDuration(1500)
        loadingAnimation!!.setExitFadeDuration(1000)
        this.resetButton = this.findViewById(R.id.edit_reset)
        this.tutorialButton = this.findViewById(R.id.edit_video_tutorial)
        this.centerLayout = this.findViewById(R.id.center_rel)
        this.cameraStickerButton = this.findViewById(R.id.btnImgCameraSticker)
        this.backgroundButton = this.findViewById(R.id.btnImgBackground)
        this.takePictureButton = this.findViewById(R.id.btnTakePicture)
        this.colorBackgroundView = this.findViewById(R.id.btnColorBackgroundPic)
        this.removeLayout = this.findViewById(R.id.lay_remove)
        this.textPanelLayout = this.findViewById(R.id.lay_TextMain)
        this.editToolbar = this.findViewById(R.id.lay_StkrMain)
        this.stickerPanelToggleButton = this.findViewById(R.id.btn_up_down)
        this.textPanelToggleButton = this.findViewById(R.id.btn_up_down1)
        this.mainLayout = this.findViewById(R.id.main_rel)
        this.imageView = this.findViewById(R.id.background_img)
        this.backgroundBlurImage = this.findViewById(R.id.background_blur)
        canvasLayout = this.findViewById(R.id.txt_stkr_rel)
        this.imageTabLayout = this.findViewById(R.id.select_artwork)
        this.backgroundTabLayout = this.findViewById(R.id.select_backgnd)
        this.effectTabLayout = this.findViewById(R.id.select_effect)
        this.addStickerLayout = this.findViewById(R.id.add_sticker)
        this.addTextLayout = this.findViewById(R.id.add_text)
        this.effectsLayout = this.findViewById(R.id.lay_effects)
        this.stickerPickerLayout = this.findViewById(R.id.lay_sticker)
        this.backgroundLayout = this.findViewById(R.id.lay_background)
        this.textureLayout = this.findViewById(R.id.lay_handletails)
        this.bottomPanelLayout = this.findViewById(R.id.seekbar_container)
        this.seekbarHandle = this.findViewById(R.id.seekbar_handle)
        val shapeLayout: RelativeLayout = this.findViewById(R.id.shape_rel)
        this.effectSeekBar = this.findViewById(R.id.seek_tailys)
        this.alphaSeekBar = this.findViewById(R.id.alpha_seekBar)
        this.textBgAlphaSeekBar = this.findViewById(R.id.seekBar3)
        this.shadowSeekBar = this.findViewById(R.id.seekBar_shadow)
        this.textCurveSeekBar = this.findViewById(R.id.seekTextCurve)
        this.hueSeekBar = this.findViewById(R.id.hue_seekBar)
        this.shadowBlurSeekBar = this.findViewById(R.id.seekShadowBlur)
        this.backgroundImage = this.findViewById(R.id.trans_img)
        // The editor listens to every seek bar itself, and onProgressChanged tells them apart by
        // id.
        this.alphaSeekBar?.setOnSeekBarChangeListener(this)
        this.textBgAlphaSeekBar?.setOnSeekBarChangeListener(this)
        this.shadowSeekBar?.setOnSeekBarChangeListener(this)
        this.hueSeekBar?.setOnSeekBarChangeListener(this)
        this.effectSeekBar?.setOnSeekBarChangeListener(this)
        this.overlayAlphaSeekBar = this.findViewById(R.id.seek)
        this.filterLayout = this.findViewById(R.id.lay_filter)
        this.duplicateTextImage = this.findViewById(R.id.lay_dupliText)
        this.duplicateStickerLayout = this.findViewById(R.id.lay_dupliStkr)
        this.editImage = this.findViewById(R.id.lay_edit)
        this.duplicateTextImage?.setOnClickListener(this)
        this.duplicateStickerLayout?.setOnClickListener(this)
        this.editImage?.setOnClickListener(this)
        this.blurSeekBar = this.findViewById(R.id.seek_blur)
        this.logoLayout = this.findViewById(R.id.logo_ll)
        this.doneText = this.findViewById(R.id.btn_done)
        layersButton = this.findViewById(R.id.btn_layControls)
        // Shakes the layers button for 1200 ms with repeat(2) as soon as it is bound.
        YoYo.with(Techniques.Shake)
            .duration(1200L)
            .repeat(2)
            .playOn(layersButton)
        this.textEditLayout = this.findViewById(R.id.lay_textEdit)
        this.textAlphaSeekBar = this.findViewById(R.id.seekBar2)
        this.colorPicker = this.findViewById(R.id.picker)
        this.stickerColorPicker = this.findViewById(R.id.picker1)
        this.shadowColorPicker = this.findViewById(R.id.pickerShadow)
        this.backgroundColorPicker = this.findViewById(R.id.pickerBg)
        this.colorLayout = this.findViewById(R.id.lay_color)
        this.hueLayout = this.findViewById(R.id.lay_hue)
        this.controlTextView = this.findViewById(R.id.txtControlText)
        this.colorOpacityText = this.findViewById(R.id.txtColorOpacity)
        this.opacityBar = this.findViewById(R.id.seekLetterSpacing)
        this.lineSpacingSeekBar = this.findViewById(R.id.seekLineSpacing)
        // Starting positions of the bars: hue 1, overlay alpha 80 out of 255, blur at blurProgress
        // with a maximum of 255, no text shadow and full text background alpha.
        this.hueSeekBar!!.progress = 1
        overlayAlphaSeekBar?.max = 255
        overlayAlphaSeekBar?.progress = 80
        blurSeekBar!!.max = 255
        this.shadowSeekBar!!.progress = 0
        textBgAlphaSeekBar!!.progress = 255
        this.blurSeekBar!!.progress = this.blurProgress
        // ImageView alpha runs from 0 to 255, so the starting overlayAlpha of 80 draws the image
        // at about 31% opacity (80 / 255).
        this.backgroundImage!!.imageAlpha = this.overlayAlpha
        // The effect bar runs from 0 to 290 and starts at 90, which is also the starting
        // defaultAlpha.
        this.effectSeekBar?.max = 290
        this.effectSeekBar?.progress = 90
        overlayAlphaSeekBar?.setOnSeekBarChangeListener(this)
        this.blurSeekBar!!.setOnSeekBarChangeListener(this)
        doneText!!.setOnClickListener(this)
        layersButton?.setOnClickListener(this)
        this.imageTabLayout!!.setOnClickListener(this)
        this.backgroundTabLayout!!.setOnClickListener(this)
        this.effectTabLayout!!.setOnClickListener(this)
        this.addStickerLayout!!.setOnClickListener(this)
        this.addTextLayout!!.setOnClickListener(this)
        this.removeLayout!!.setOnClickListener(this)
        this.centerLayout!!.setOnClickListener(this)
        this.slideInAnimation = ImageHelper.loadSlideInAnimation(this)
        this.slideOutAnimation = ImageHelper.loadSlideOutAnimation(this)
        this.textAlphaSeekBar?.setOnSeekBarChangeListener(this)
        this.cameraStickerButton!!.setOnClickListener(this)
        this.backgroundButton!!.setOnClickListener(this)
        this.colorBackgroundView!!.setOnClickListener(this)
        this.takePictureButton!!.setOnClickListener(this)
        val overlayImages: IntArray = ImageHelper.overlayImages()
        this.frameAdapter = OverlayAdapter(this, overlayImages)
        val frameRecyclerView: RecyclerView = this.findViewById(R.id.overlay_recylr)
        // The overlays scroll sideways in normal order.
        frameRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        frameRecyclerView.setHasFixedSize(true)
        frameRecyclerView.adapter = this.frameAdapter
        frameRecyclerView.addOnItemTouchListener(RecyclerItemClickListener(this, OverlayItemClickListener(this)))
        // A sticker_main fragment that the fragment manager already holds is removed in the same
        // transaction, so only one ends up in frameContainerSticker.
        val fm = this.supportFragmentManager
        val ft = fm.beginTransaction()
        val prev: StickerMainFragment? = fm.findFragmentByTag("sticker_main") as StickerMainFragment?
        if (prev != null) {
            ft.remove(prev)
        }
        val stickerMainFragment: StickerMainFragment = StickerMainFragment.newInstance()
        this.fragmentRefs.add(WeakReference<Fragment>(stickerMainFragment))
        ft.add(R.id.frameContainerSticker, stickerMainFragment, "sticker_main")
        try {
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The same removal for the background category fragment, so only one sits in
        // frameContainerBackground.
        val backgroundTransaction = fm.beginTransaction()
        val oldBackgroundFragment: BackgroundCategoryFragment? = fm.findFragmentByTag("inback_category_frgm") as BackgroundCategoryFragment?
        if (oldBackgroundFragment != null) {
            backgroundTransaction.remove(oldBackgroundFragment)
        }
        val backgroundCategoryFragment: BackgroundCategoryFragment = BackgroundCategoryFragment.newInstance()
        this.fragmentRefs.add(WeakReference<Fragment>(backgroundCategoryFragment))
        backgroundTransaction.add(R.id.frameContainerBackground, backgroundCategoryFragment, "inback_category_frgm")
        try {
            backgroundTransaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Giving these panels and bars a click listener that does nothing makes them consume taps,
        // so a tap on them does not reach the views beneath.
        this.effectsLayout!!.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.textEditLayout!!.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.bottomPanelLayout!!.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.seekbarHandle!!.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.opacityBar!!.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.lineSpacingSeekBar!!.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.textAlphaSeekBar?.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.shadowSeekBar!!.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.shadowBlurSeekBar!!.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.textBgAlphaSeekBar!!.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.blurSeekBar!!.setOnClickListener(NoOpViewClickListener.INSTANCE)
        overlayAlphaSeekBar?.setOnClickListener(NoOpViewClickListener.INSTANCE)
        this.opacityBar!!.setOnSeekBarChangeListener(this)
        this.lineSpacingSeekBar!!.setOnSeekBarChangeListener(this)
        this.textCurveSeekBar!!.setOnSeekBarChangeListener(this)
        this.shadowBlurSeekBar!!.setOnSeekBarChangeListener(this)

        this.fontsShowLayout = this.findViewById(R.id.fontsShow)
        this.fontsSpacingLayout = this.findViewById(R.id.fontsSpacing)

        this.fontsCurveLayout = this.findViewById(R.id.fontsCurve)
        this.colorShowLayout = this.findViewById(R.id.colorShow)
        this.shadowShowLayout = this.findViewById(R.id.sadowShow)
        this.bgShowLayout = this.findViewById(R.id.bgShow)
        this.bottomBar = this.findViewById(R.id.controlsShow)
        // The font grid lists the fonts_array names, and FontSelectListener handles a tapped font.
        val fontArray: Array<String> = this.resources.getStringArray(R.array.fonts_array)
        this.fontAdapter = FontAdapter(this, fontArray)
        fontAdapter!!.notifyDataSetChanged()
        val fontGridView: GridView = this.findViewById(R.id.font_gridview)
        fontGridView.adapter = this.fontAdapter
        this.fontAdapter?.fontClickListener = FontSelectListener(this)
        val textBackgrounds: IntArray = ImageHelper.textBackgroundImages()
        this.backgroundAdapter = TextBackgroundAdapter(this, textBackgrounds)
        val backgroundRecyclerView: RecyclerView = this.findViewById(R.id.txtBg_recylr)
        backgroundRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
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
        // The ControlPanel replaces whatever lay_container holds, under the tag "fragment".
        controlFragment = ControlPanel()
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.lay_container, controlFragment!!, "fragment")
            commit()
        }
        this.resetButton?.setOnClickListener(ResetClickListener(this))
        tutorialButton?.setOnClickListener(TutorialClickListener(this))

        // The immersive flags are applied now and reapplied when the system UI visibility changes
        // or the window regains focus.
        setupSystemUi()
        this.anchorView!!.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))

        // The intro sound and controls hint run only on the first launch
        if (this.logoPreference.getInt(ImageHelper.editorHintKey(), 0) == 0) {
            try {
                this.mediaPlayer = MediaPlayer.create(this, R.raw.post_editor)
                this.mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            this.logoPreference.putInt(ImageHelper.editorHintKey(), 1)
            // The first-run hint is posted on the layers button and runs 2 s later.
            layersButton?.postDelayed(FirstRunHintRunnable(this), 2000L)
        }
        instance = this

        this.decodeOptions.inScaled = false
        headerTypeface = ImageHelper.loadHeaderTypeface(this)
        val nexaBold: Typeface = Typeface.createFromAsset(this.assets, "font/NexaBold.otf")
        val headerTextView: TextView = this.findViewById<View>(R.id.txtheader) as TextView
        headerTextView.typeface = nexaBold
        this.catId = this.intent.getIntExtra("cat_id", 0)
        // A missing pos_id leaves posId at 0.
        this.posId = this.intent.getIntExtra("pos_id", 0)

        // There are three ways into the editor: a template when catId is nonzero, a user frame or
        // crop when loadUserFrame is set, or otherwise a design saved in history.
        if (this.catId != 0) {
            val parcelableTemplate: Parcelable? = this.intent.getParcelableExtra("template")
            this.textInfos = this.intent.getParcelableArrayListExtra("mText") ?: ArrayList()
            this.stickerInfos = this.intent.getParcelableArrayListExtra("sticker") ?: ArrayList()
            this.tempPath = this.intent.getStringExtra("profile")
            // The template extra must be a Post_Co, and its colorValue must parse as an Int, since
            // it becomes the grid key.
            val template: Post_Co = parcelableTemplate as Post_Co
            this.pathValue = template.imagePath ?: ""
            this.colorValue = template.colorValue!!.toInt()
            this.currentColorName = template.imagePath ?: ""
            this.aspectRatio = template.ratio
            // This dialog stays up until LoadComponentsTask or ImageElementLoader dismisses it,
            // once the layers are in.
            this.progressDialog = ProgressDialog(this)
            this.progressDialog?.setMessage(this.resources.getString(R.string.plzwait))
            this.progressDialog?.setCancelable(false)
            this.progressDialog?.show()
            // tempPath is passed as the feature mode, but the file that gets loaded is pathValue,
            // the template's image path.
            this.loadTempImage(this.aspectRatio, this.defaultRatioCode, this.tempPath, "created")
        } else if (this.intent.getBooleanExtra("loadUserFrame", false)) {
            val extras: Bundle = this.intent.extras!!
            // A ratio of "cropImg" takes the bitmap from ImageHelper.cropBitmap and scales it to
            // the canvas limits. Any other ratio loads the profile image through loadProfile.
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
                val scaledBitmap = BitmapScaler.scale(
                    cropBitmap, this.canvasWidth.toInt(),
                    this.canvasHeight.toInt()
                )
                this.setBitmapAndRefresh(scaledBitmap, "nonCreated")
            }
        } else {
            // Saved design: every USER record is read, and LoadUserDesignRunnable is posted on
            // centerLayout with the position extra, so it runs after the layout pass.
            val bundle: Bundle = this.intent.extras!!
            bundle.getString("Temp_Type")
            val historyDb: HistoryDatabase =
                HistoryDatabase.getInstance(this.applicationContext)
            this.layers = historyDb.getRecords("USER")
            historyDb.close()
            val position: Int = this.intent.getIntExtra("position", 0)
            this.centerLayout!!.post(LoadUserDesignRunnable(this, position))
        }
        // Each palette string is parsed to a color int once, and that one array feeds all four
        // pickers.
        val colorArray: IntArray = IntArray(this.colorPalette!!.size) { index ->
            Color.parseColor(this.colorPalette!![index])
        }
        this.colorPicker!!.setColors(colorArray)
        this.stickerColorPicker!!.setColors(colorArray)
        this.shadowColorPicker!!.setColors(colorArray)
        this.backgroundColorPicker!!.setColors(colorArray)
        this.colorPicker!!.setSelectedColor(this.defaultTextColor)
        this.stickerColorPicker!!.setSelectedColor(this.stickerColor)
        this.shadowColorPicker!!.setSelectedColor(colorArray[5])
        this.backgroundColorPicker!!.setSelectedColor(colorArray[5])
        val mainColor: Int = this.colorPicker!!.getColor()
        val secondColor: Int = this.stickerColorPicker!!.getColor()
        val shadowColor: Int = this.shadowColorPicker!!.getColor()
        val bgColor: Int = this.backgroundColorPicker!!.getColor()
        // Each color goes through a method that acts on the currently selected views.
        // applyColorToViews handles text and image stickers alike, so the second call wins for any
        // selected view.
        this.applyColorToViews(mainColor)
        this.applyColorToViews(secondColor)
        this.applyShadowColor(shadowColor)
        this.setChildBackground(bgColor)
        // The first argument identifies which picker fired: 0 for stickerColorPicker, 1 for colorPicker,
        // 2 for shadowColorPicker and 3 for backgroundColorPicker. The listeners are attached only
        // after the initial selections above, so setting the start colors cannot reach
        // PickerColorListener.
        this.stickerColorPicker!!.setOnColorChangedListener(PickerColorListener(0, this))
        this.colorPicker!!.setOnColorChangedListener(PickerColorListener(1, this))
        this.shadowColorPicker!!.setOnColorChangedListener(PickerColorListener(2, this))
        this.backgroundColorPicker!!.setOnColorChangedListener(PickerColorListener(3, this))
        val viewAllLayout: FrameLayout = this.findViewById<View>(R.id.viewall_layout) as FrameLayout

        this.separatorLine = this.findViewById<View>(R.id.guidelines) as Post_SaparateLine
        val bgRelLayout: RelativeLayout = this.findViewById<View>(R.id.rellative) as RelativeLayout

        this.scrollView = this.findViewById<View>(R.id.lay_scroll) as ScrollView
        this.scrollView!!.setOnTouchListener(ScrollTouchListener(this))
        // The scroll view fills the width and wraps its height (-1 and -2 are MATCH_PARENT and
        // WRAP_CONTENT), and rule 13, CENTER_IN_PARENT, centers it.
        val gestureParams: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(-1, -2)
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
        val btnLeft: View = this.findViewById(R.id.btnLeft)
        // Arrow buttons keep moving the selection while held down
        btnLeft.setOnTouchListener(
            RepeatTouchListener(
                200,
                100,
                this.separatorLine!!,
                MoveLeftAction(this)
            )
        )
        // The text arrows use the Move actions and the sticker arrows the StickerMove actions.
        // Each arrow gets the same 200 and 100 timing arguments and separatorLine.
        btnUp.setOnTouchListener(RepeatTouchListener(200, 100, this.separatorLine!!, MoveUpAction(this)))
        btnRight.setOnTouchListener(RepeatTouchListener(200, 100, this.separatorLine!!, MoveRightAction(this)))
        btnDown.setOnTouchListener(RepeatTouchListener(200, 100, this.separatorLine!!, MoveDownAction(this)))
        btnStkLeft.setOnTouchListener(RepeatTouchListener(200, 100, this.separatorLine!!, StickerMoveLeftAction(this)))
        btnStkRight.setOnTouchListener(RepeatTouchListener(200, 100, this.separatorLine!!, StickerMoveRightAction(this)))
        btnStkUp.setOnTouchListener(RepeatTouchListener(200, 100, this.separatorLine!!, StickerMoveUpAction(this)))
        btnStkDown.setOnTouchListener(RepeatTouchListener(200, 100, this.separatorLine!!, StickerMoveDownAction(this)))
        // The handler and hideGuidelinesRunnable are created last in onCreate, and onTouchCancel
        // relies on both.
        this.handler = Handler()
        this.hideGuidelinesRunnable = HideGuidelinesRunnable(this)
        showLogoHintOnce()
    }
    var lineSpacing = 0f
    var letterSpacing = 0f
    /**
     * Filter applied to the background, with 0 meaning none. seek_tailys refilters currentBitmap
     * only when this is nonzero.
     */
    var filterIndex = 0
    var textCurve: Int = 0
    var adjustSeekBar: SeekBar? = null
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    /**
     * The blur is recomputed only when the finger leaves the effect or blur bar, not on every
     * progress step. BlurTask gets currentBitmap and the blur view and runs with a single empty
     * argument.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar.id == R.id.seek_tailys || seekBar.id == R.id.seek_blur) {
            val visibility = if (this.blurProgress != 0) View.VISIBLE else View.GONE
            this.backgroundBlurImage!!.visibility = visibility
            val blurTask = BlurTask(this, this.currentBitmap, this.backgroundBlurImage!!)
            val params = arrayOf("")
            blurTask.execute(*params)
        }
    }

    /**
     * Loads a profile background. If the tempPath field, not the bgImagePath argument, names an
     * existing file, it is decoded, cropped to the ratio and applied at once. Otherwise Glide
     * loads bgImagePath and BackgroundSaveListener receives the bitmap along with the ratio and
     * state.
     */
    fun loadProfile(str: String?, str2: String?, bgImagePath: String?, str4: String) {
        Log.e("##", bgImagePath)
        this.stickerPickerLayout!!.visibility = View.GONE
        val file = File(this.tempPath)
        if (file.exists()) {
            try {
                val uri = Uri.parse(this.tempPath)
                // Decoding targets the longer canvas side; for example, 1080 by 2025 gives 2025.
                val longerSide = if (canvasWidth > canvasHeight) canvasWidth else canvasHeight
                // The ratio argument must be non-null here. An IOException is only logged and
                // leaves the background unchanged.
                applyAspectRatio(str!!, bgImagePath, BitmapScaler.decodeScaled(uri, this, longerSide.toInt()), str4)
                return
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
        }
        try {
            val request = Glide.with(applicationContext).asBitmap()
            request.load(bgImagePath)
            // Skipping the memory cache makes Glide decode the file again on every call instead of
            // reusing a cached bitmap.
            request.apply(RequestOptions().skipMemoryCache(true))

            request.listener(BackgroundSaveListener(this, str, str4))
            // submit starts the load without a view target, so the result arrives only through the
            // listener.
            request.submit()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * The three mid callbacks light the matching center guides when a dragged view reaches the
     * canvas center, and onXY turns both guides off.
     */
    override fun onMidX(view: View) {
        this.separatorLine!!.showCenterLines(true, false)
    }

    override fun onMidXY(view: View) {
        this.separatorLine!!.showCenterLines(true, true)
    }

    override fun onMidY(view: View) {
        this.separatorLine!!.showCenterLines(false, true)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Each bar writes only to the selected children, those whose border is visible. With
        // nothing selected, most bars change only the stored field.
        when (seekBar.id) {
            // Sticker opacity goes straight into stAlphaProg of every selected image sticker.
            R.id.alpha_seekBar -> {
                var index:Int = 0
                while (index < canvasLayout!!.childCount) {
                    val child = canvasLayout!!.getChildAt(index)
                    if (child is StickerView && child.isBorderVisible()) {
                        child.stAlphaProg = progress
                    }
                    index++
                }
            }
            R.id.seek -> {
                this.overlayAlpha = progress
                this.backgroundImage!!.imageAlpha = this.overlayAlpha
            }
            R.id.seekBar2 -> {
                // mode remembers the text alpha so that showPanelForView can put the bar back
                // later.
                this.mode = progress
                var index = 0
                while (index < canvasLayout!!.childCount) {
                    val child = canvasLayout!!.getChildAt(index)
                    if (child is TextStickerView && child.isBorderVisible()) {
                        child.setTvTextAlpha(progress)
                    }
                    index++
                }
            }
            R.id.seekBar3 -> for (index in 0 until canvasLayout!!.childCount) {
                val child = canvasLayout!!.getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.setTvBgAlpha(progress)
                    this.textBgAlphaProgress = progress
                }
            }
            R.id.seekBar_shadow -> for (index in 0 until canvasLayout!!.childCount) {
                val child = canvasLayout!!.getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.setTvTextShadowProg(progress)
                    // Like textBgAlphaProgress, this is recorded only when an active text sticker takes
                    // the value.
                    this.textShadowProgress = progress
                }
            }
            R.id.seekLetterSpacing -> {
                // Letter spacing is a third of the progress with integer division; for example, 10
                // gives 3.0 and 2 gives 0.0.
                this.letterSpacing = (progress / 3).toFloat()
                if (canvasLayout != null) {

                    var index = 0
                    while (index < canvasLayout!!.childCount) {
                        val child = canvasLayout!!.getChildAt(index)
                        if (child is TextStickerView && child.isBorderVisible()) {
                            child.applyLetterSpacing( this.letterSpacing)
                        }
                        index++
                    }
                }
            }
            R.id.seekLineSpacing -> {
                // Line spacing is half the progress, truncated; for example, 7 gives 3.0.
                this.lineSpacing = (progress / 2).toFloat()
                if (canvasLayout != null) {

                    var index = 0
                    while (index < canvasLayout!!.childCount) {
                        val child = canvasLayout!!.getChildAt(index)
                        if (child is TextStickerView && child.isBorderVisible()) {
                            child.applyLineSpacing( this.lineSpacing)
                        }
                        index++
                    }
                }
            }
            R.id.seekShadowBlur -> for (index in 0 until canvasLayout!!.childCount) {
                val child = canvasLayout!!.getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.applyShadowBlur( progress)
                }
            }
            R.id.seekTextCurve -> {
                // The curve bar is offset by 360, so progress 300 gives -60 and 720 gives 360.
                // Because the snap below includes 0, progress 360 gives -8, not 0.
                this.textCurve = seekBar.progress - 360
                // Curve values just below zero snap to -8
                if (this.textCurve <= 0 && this.textCurve >= -8) {
                    this.textCurve = -8
                }
                for (index in 0 until canvasLayout!!.childCount) {
                    val child = canvasLayout!!.getChildAt(index)
                    if (child is TextStickerView && child.isBorderVisible()) {
                        child.updateCurve(this.textCurve)
                    }
                }
            }
            R.id.seek_blur -> {
                // A nonzero blur value shows the blur layer with that value as its alpha. A value
                // of 0 hides the layer and leaves blurProgress at its previous value.
                if (progress != 0) {
                    this.backgroundBlurImage!!.visibility = View.VISIBLE
                    this.blurProgress = progress
                    this.backgroundBlurImage!!.imageAlpha = this.blurProgress
                    return
                }
                this.backgroundBlurImage!!.visibility = View.GONE
            }
            R.id.seek_tailys -> {
                // Moving the effect bar hides the blur layer, refilters currentBitmap with the
                // current filter and resizes mainLayout to the filtered bitmap's size.
                this.backgroundBlurImage!!.visibility = View.GONE
                this.defaultAlpha = progress
                if (this.filterIndex != 0) {
                    val filteredBitmap =
                        ImageHelper.applyFilter(this, this.filterIndex, this.currentBitmap!!, this.effectSeekBar!!)
                    this.mainLayout!!.layoutParams.width = filteredBitmap.width
                    this.mainLayout!!.layoutParams.height = filteredBitmap.height
                    this.mainLayout!!.postInvalidate()
                    this.mainLayout!!.requestLayout()
                    this.imageView!!.setImageBitmap(filteredBitmap)
                    this.currentBitmap = filteredBitmap
                }
            }
            // The hue value goes to every selected image sticker.
            R.id.hue_seekBar -> {

                var index = 0
                while (index < canvasLayout!!.childCount) {
                    val child = canvasLayout!!.getChildAt(index)
                    if (child is StickerView && child.isBorderVisible()) {
                        child.set_Sticker_HueProg(progress)
                    }
                    index++
                }
            }
        }
    }

    override fun onXY(view: View) {
        this.separatorLine!!.showCenterLines(false, false)
    }

    // Scrolls up when the rotated bounds of the view rise above the scroll view's top edge
    fun removePositionScrollView(view: View) {
        val location = IntArray(2)
        this.scrollView!!.getLocationOnScreen(location)
        val scrollTop = location[1].toFloat()
        val width = view.width.toFloat()
        val height = view.height.toFloat()
        val x = view.x
        // The view's y is moved into screen coordinates by adding the scroll view's top and taking
        // away the scrollDelta shift applied while dragging.
        val y = view.y + scrollTop - this.scrollDelta
        val rotation = view.rotation
        val matrix = Matrix()
        val rectF = RectF(x, y, x + width, y + height)
        // Rotating the bounds around the view's center gives the box the rotated view actually
        // covers; for example, a 100 by 100 view turned 45 degrees spans about 141px.
        matrix.postRotate(rotation, width / 2.0f + x, height / 2.0f + y)
        matrix.mapRect(rectF)
        if (scrollTop > Math.min(rectF.top, rectF.bottom)) {
            // overlap is how far the top of that box rises above the scroll view's top edge,
            // truncated to whole pixels.
            val overlap = (scrollTop - Math.min(rectF.top, rectF.bottom)).toInt().toFloat()
            try {
                val currentScroll = this.scrollView!!.scrollY.toFloat()
                if (currentScroll > 0.0f) {
                    // Scrolls back by a quarter of the overlap; for example, scrollY 200 with an
                    // overlap of 80 goes to 180.
                    val targetY = currentScroll - overlap.toInt() / 4
                    if (targetY >= 0.0f) {
                        this.scrollView!!.smoothScrollTo(0, targetY.toInt())
                        // The scroll view's height is then raised by a quarter of the view's
                        // adjusted y.
                        this.scrollView!!.layoutParams.height = (y / 4.0f + this.scrollView!!.height).toInt()
                        this.scrollView!!.postInvalidate()
                        this.scrollView!!.requestLayout()
                    } else {
                        // If that would scroll past the top, the recorded shift is dropped and the
                        // scroll view goes back to full-width, wrap-content parameters.
                        this.scrollDelta = 0
                        this.scrollView!!.layoutParams = RelativeLayout.LayoutParams(-1, -2)
                        this.scrollView!!.postInvalidate()
                        this.scrollView!!.requestLayout()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    var horizontalListView: RelativeLayout? = null
    /**
     * Both border callbacks pass a label to showViewProperties. Only "hideboder" also clears every
     * border first.
     */
    override fun onViewTouchBorderHide(view: View, motionEvent: MotionEvent) {
        showViewProperties(view, "hideboder")
        if (borderShown) {
            // Posted to editToolbar so the sticker picker is hidden after the current touch event
            // has been handled.
            editToolbar!!.post { stickerPickerLayout!!.visibility = GONE }
        }
    }

    override fun onViewTouchBorderShow(view: View, motionEvent: MotionEvent) {
        showViewProperties(view, "viewboder")
    }

    /**
     * Color dialog for the text background, with the choice going to TextDialogListener.
     */
    fun showTextDialog(isFromTextDialog: Boolean) {
        AmbilWarnaDialog(this, accentColor, isFromTextDialog, TextDialogListener(this)).show()
    }

    override fun onViewTouchBorderShowAgain(view: View, motionEvent: MotionEvent) {
        showViewProperties(view, "viewboder")
    }

    fun setFontName(str: String) {
        fontName = str
    }

    /**
     * This only stores the name in currentColorName and changes no view. getBackgroundColor
     * returns it for the history record.
     */
    fun setBackgroundColor(str: String) {
        currentColorName = str
    }

    fun setLastColorCode(str: String) {
        lastColorCode = str
    }

    /**
     * Sticker starts as a 140dp square centred on mainLayout, e.g. width 1080 at density 3
     * gives posX = 540 - 210 = 330 and a 420px side.
     */
    fun addStickerView(str: String, str2: String, drawable: Bitmap?) {
        // The sticker toolbar slides in with its animation only if it was closed.
        if (editToolbar!!.visibility == GONE) {
            editToolbar!!.visibility = VISIBLE
            editToolbar!!.startAnimation(slideInAnimation)
        }
        // Only the exact value "white" selects colorLayout; null or any other mode shows
        // hueLayout.
        if (backgroundMode == "white") {
            colorLayout!!.visibility = VISIBLE
            hueLayout!!.visibility = GONE
        } else {
            colorLayout!!.visibility = GONE
            hueLayout!!.visibility = VISIBLE
        }
        // Hue restarts at 1 for each new sticker, and the component below stores that value.
        hueSeekBar!!.progress = 1
        // Existing borders are cleared, so the new sticker ends up as the only selected view.
        hideAllControls()

        val componentInfo = ComponentInfo()
        componentInfo.posX = (mainLayout!!.width / 2 - BitmapScaler.dpToPx(this, 70.0f)).toFloat()
        componentInfo.posY = (mainLayout!!.height / 2 - BitmapScaler.dpToPx(this, 70.0f)).toFloat()
        componentInfo.width = BitmapScaler.dpToPx(this, 140.0f)
        componentInfo.height = BitmapScaler.dpToPx(this, 140.0f)
        componentInfo.rotation = 0f
        // resName receives the name built by applyBackgroundStyle, and stickerPath a file path
        // from onItemChosen or loadImageFromUri. Each caller fills one and passes "" for the
        // other.
        componentInfo.resName = str
        componentInfo.bitmap = drawable
        componentInfo.colorType = backgroundMode
        componentInfo.type = "STICKER"
        // A new sticker starts at opacity 255, with color 0 and offset "0,0".
        componentInfo.opacity = 255
        componentInfo.color = 0
        componentInfo.stickerPath = str2
        componentInfo.hue = hueSeekBar!!.progress
        componentInfo.offsetXY = "0,0"
        val stickerView = StickerView(this)
        // setMainLayoutWH receives the canvas limits, while setParentSize receives mainLayout's
        // actual size.
        stickerView.setMainLayoutWH(canvasWidth, canvasHeight)
        stickerView.setParentSize(mainLayout!!.width.toFloat(), mainLayout!!.height.toFloat())
        stickerView.setFromAddText(true)
        stickerView.set_STView_ComponentInfo(componentInfo)
        stickerView.id = IdGenerator.nextId()
        // New stickers pass true here, while restored layers pass false to the same calls.
        stickerView.setMultiTouchEnabled(stickerView.setTouchDragEnabled(true))
        // Sizes come from mainLayout, but the view is added to the shared static canvasLayout.
        canvasLayout!!.addView(stickerView)
        stickerView.setOnTouchCallbackListener(this)
        stickerView.setBorderVisibility(true)
    }

    /**
     * Applies a background drawable to each selected text, together with the alpha currently on
     * textBgAlphaSeekBar, and records the view's drawable and that alpha as the last used.
     */
    fun applyTvBackground(str: String) {
        if (canvasLayout != null) {
            for (i in 0 until canvasLayout!!.childCount) {
                val childAt = canvasLayout!!.getChildAt(i)
                if (childAt is TextStickerView) {
                    if (childAt.isBorderVisible()) {
                        childAt.setTvBgDrawable(str)
                        childAt.setTvBgAlpha(textBgAlphaSeekBar!!.progress)
                        // The name is also stored on textInfo, which is what duplicates copy and
                        // what saveTextLayers writes.
                        childAt.textInfo.bgDrawable = str
                        lastColorCode = childAt.getTvBgDrawable()
                        textBgAlphaProgress = textBgAlphaSeekBar!!.progress
                    }
                }
            }
        }
    }

    fun showShadowColorDialog(isFromTextDialog: Boolean) {
        AmbilWarnaDialog(this, accentColor, isFromTextDialog, ShadowColorDialogListener(this)).show()
    }

    /**
     * Nudges every selected text or sticker one step in the named direction ("incrX", "decX",
     * "incrY" or "decY"; any other text moves nothing), then updates the center guides.
     */
    fun moveSelectedView(str: String) {

        for (i in 0 until canvasLayout!!.childCount) {
            val childAt =
                canvasLayout!!.getChildAt(i)
            if (childAt is TextStickerView) {
                if (childAt.isBorderVisible()) {
                    if (str == "incrX") {
                        childAt.incrX()
                    }
                    if (str == "decX") {
                        childAt.decX()
                    }
                    if (str == "incrY") {
                        childAt.incrY()
                    }
                    if (str == "decY") {
                        childAt.decY()
                    }
                }
            }
            if (childAt is StickerView) {
                if (childAt.isBorderVisible()) {
                    if (str == "incrX") {
                        childAt.incrX()
                    }
                    if (str == "decX") {
                        childAt.decX()
                    }
                    if (str == "incrY") {
                        childAt.incrY()
                    }
                    if (str == "decY") {
                        childAt.decY()
                    }
                }
            }
            // The guide check runs for every child, selected or not, so the last child in the
            // layout decides what the guides show.
            val h = mainLayout!!.height.toFloat()
            val centerX = (childAt.x + childAt.width / 2).toInt()
            val centerY = (childAt.y + childAt.height / 2).toInt()
            // Non-null when the view's center lies within 1px of the canvas center on that axis
            val centeredX = if (centerX.toFloat() <= mainLayout!!.width / 2f - 1.0f || centerX.toFloat() >= mainLayout!!.width / 2f + 1.0f) null else 1
            val centeredY = if (centerY.toFloat() <= h / 2.0f - 1.0f || centerY.toFloat() >= h / 2.0f + 1.0f) null else 1
            // For example, on a 1080-wide canvas a center x of 540 counts as centered, because it
            // lies strictly between 539 and 541.
            if (centeredX != null && centeredY != null) {
                separatorLine!!.showCenterLines(true, true)
            } else if (centeredX != null) {
                separatorLine!!.showCenterLines(true, false)
            } else if (centeredY != null) {
                separatorLine!!.showCenterLines(false, true)
            } else {
                separatorLine!!.showCenterLines(false, false)
            }
        }
    }

    /**
     * Center-crops the bitmap to widthRatio:heightRatio by trimming whichever side is too long.
     * For 1080 by 1920 at 1:1, croppedHeight is 1080, so 420 rows are cut from both the top and
     * the bottom.
     */
    fun cropBitmapToRatio(bitmap: Bitmap, widthRatio: Int, heightRatio: Int): Bitmap? {
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        // Height matching the ratio at the full width, and width matching it at the full height
        val croppedHeight = heightRatio.toFloat() * width / widthRatio.toFloat()
        val croppedWidth = widthRatio.toFloat() * height / heightRatio.toFloat()

        // Crop the sides when the bitmap is wider than the ratio
        val horizontalCrop = if (croppedWidth < width)
            Bitmap.createBitmap(bitmap, ((width - croppedWidth) / 2.0f).toInt(), 0, croppedWidth.toInt(), height.toInt())
        else null
        // Crop top and bottom when the bitmap is taller than the ratio
        val croppedBitmap = if (croppedHeight < height)
            Bitmap.createBitmap(bitmap, 0, ((height - croppedHeight) / 2.0f).toInt(), width.toInt(), croppedHeight.toInt())
        else horizontalCrop

        // When both computed sizes equal the bitmap's own, the same bitmap object is returned and
        // no crop is made.
        return if (croppedWidth != width || croppedHeight != height) croppedBitmap else bitmap
    }

    /**
     * Loads pathValue, whatever the arguments say, through Glide with a square override of the
     * longer canvas side, for example 2025 by 2025 for a 1080 by 2025 canvas. ImageSaveListener
     * receives ratio, featureMode and the state to finish. A missing file loads nothing.
     */
    fun loadTempImage(ratio: String?, position: String?, featureMode: String?, backgroundState: String) {
        // Hidden first, so the sticker picker goes away even when the file is missing and nothing
        // is loaded.
        stickerPickerLayout!!.visibility = GONE
        if (File(pathValue).exists()) {
            val requestBuilder = Glide.with(applicationContext).asBitmap()
            requestBuilder.load(pathValue)
            val requestOptions = RequestOptions().override(
                (if (canvasWidth > canvasHeight) canvasWidth else canvasHeight).toInt(),
                (if (canvasWidth > canvasHeight) canvasWidth else canvasHeight).toInt()
            ).skipMemoryCache(true)
            requestBuilder.apply(requestOptions)

            requestBuilder.listener(
                ImageSaveListener(
                    this, ratio, featureMode, backgroundState
                )
            )
            requestBuilder.submit()
        }
    }

    /**
     * Shows a spinner that cannot be cancelled and starts PosterSaveTask with it on a new thread,
     * then attaches EditorDismissListener to the dialog.
     */
    fun showSaveProgress(isFromDownload: Boolean) {
        val progressDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        val progressHelper = progressDialog.progressHelper
        progressHelper.barColor = Color.parseColor("#D81B60")
        progressDialog.setTitleText(resources.getString(R.string.plzwait))
        progressDialog.setCancelable(false)
        progressDialog.show()
        // PosterSaveTask runs on a plain thread, so any work it does on views must be posted back
        // to the main thread.
        Thread(PosterSaveTask(this, isFromDownload, progressDialog)).start()
        progressDialog.setOnDismissListener(EditorDismissListener(this))
    }

    /**
     * Writes every canvas child under templateId. Text views become TEXT rows in TEXT_INFO_TABLE,
     * and all other children go through saveStickerToDb. The child index becomes each row's order.
     */
    fun saveTextLayers(templateId: Long, mHistoryDatabase: HistoryDatabase?) {
        for (i in 0 until canvasLayout!!.childCount) {
            val childAt = canvasLayout!!.getChildAt(i)
            if (childAt is TextStickerView) {
                val logoTVInfo = childAt.textInfo
                // The Long template id is narrowed to Int for the info object.
                logoTVInfo.templateId = templateId.toInt()
                logoTVInfo.order = i
                logoTVInfo.type = "TEXT"
                // A writable database is opened and closed again for every text row.
                val writableDatabase = mHistoryDatabase!!.writableDatabase
                val contentValues = ContentValues()
                contentValues.put(HistoryDatabase.TEMPLATE_ID, logoTVInfo.templateId)
                contentValues.put(HistoryDatabase.TEXT, logoTVInfo.text)
                contentValues.put(HistoryDatabase.FONT_NAME, logoTVInfo.fontName)
                contentValues.put(HistoryDatabase.TEXT_COLOR, logoTVInfo.textColor)
                contentValues.put(HistoryDatabase.TEXT_ALPHA, logoTVInfo.textAlpha)
                contentValues.put(HistoryDatabase.SHADOW_COLOR, logoTVInfo.shadowColor)
                contentValues.put(HistoryDatabase.SHADOW_PROG, logoTVInfo.shadowProg)
                contentValues.put(HistoryDatabase.BG_DRAWABLE, logoTVInfo.bgDrawable)
                contentValues.put(HistoryDatabase.BG_COLOR, logoTVInfo.bgColor)
                contentValues.put(HistoryDatabase.BG_ALPHA, logoTVInfo.bgAlpha)
                contentValues.put(HistoryDatabase.POS_X, logoTVInfo.posX)
                contentValues.put(HistoryDatabase.POS_Y, logoTVInfo.posY)
                contentValues.put(HistoryDatabase.WIDTH, logoTVInfo.width)
                contentValues.put(HistoryDatabase.HEIGHT, logoTVInfo.height)
                contentValues.put(HistoryDatabase.ROTATION, logoTVInfo.rotation)
                contentValues.put(HistoryDatabase.TYPE, logoTVInfo.type)
                contentValues.put(HistoryDatabase.ORDER, logoTVInfo.order)
                // Shadow offsets and letter spacing go into the X, Y and Z ROTATE_PROG columns,
                // and alignment, style flags and line spacing into FIELD_ONE to FIELD_THREE.
                contentValues.put(HistoryDatabase.X_ROTATE_PROG, logoTVInfo.shadowDx)
                contentValues.put(HistoryDatabase.Y_ROTATE_PROG, logoTVInfo.shadowDy)
                contentValues.put(HistoryDatabase.Z_ROTATE_PROG, logoTVInfo.letterSpacing)
                contentValues.put(HistoryDatabase.CURVE_PROG, logoTVInfo.curveProg)
                contentValues.put(HistoryDatabase.FIELD_ONE, logoTVInfo.alignment)
                contentValues.put(HistoryDatabase.FIELD_TWO, logoTVInfo.styleFlags)
                contentValues.put(HistoryDatabase.FIELD_THREE, logoTVInfo.lineSpacing)
                contentValues.put(HistoryDatabase.FIELD_FOUR, logoTVInfo.fieldFour)
                val sb = StringBuilder()
                sb.append("TEXT ID ")
                sb.append(writableDatabase.insert(HistoryDatabase.TEXT_INFO_TABLE, null, contentValues))
                writableDatabase.close()
            } else {
                // Every non-text child is handed to saveStickerToDb, which casts it to
                // StickerView.
                saveStickerToDb(templateId, i, 8072, mHistoryDatabase!!)
            }
        }
    }
    var toolImage: ImageView? = null
    /**
     * Set by checkPurchases and returned by getStickerMode.
     */
    var isPurchased = false

    /** Stores the sticker at the given canvas index in the database. */
    fun saveStickerToDb(stickerId: Long, viewIndex: Int, pageIndex: Int, database: HistoryDatabase) {
        val stickerView = canvasLayout!!.getChildAt(viewIndex) as StickerView
        val info = stickerView.get_ST_ComponentInfo()
        // The id, type and canvas index are set on the info returned by the view before the row is
        // built from it.
        info.setStickerId(stickerId.toInt())
        info.setType("STICKER")
        info.setIndex(viewIndex)

        val db = database.writableDatabase
        val values = ContentValues()
        values.put(HistoryDatabase.COL_STICKER_ID, info.getStickerId())
        values.put(HistoryDatabase.COL_POS_X, info.getPosX())
        values.put(HistoryDatabase.COL_POS_Y, info.getPosY())
        values.put(HistoryDatabase.COL_WIDTH, info.getWidth())
        values.put(HistoryDatabase.COL_HEIGHT, info.getHeight())
        values.put(HistoryDatabase.COL_ROTATION, info.getRotation())
        values.put(HistoryDatabase.COL_SCALE, info.getScale())
        values.put(HistoryDatabase.COL_RES_NAME, info.getResName())
        values.put(HistoryDatabase.COL_TYPE, info.getType())
        values.put(HistoryDatabase.COL_INDEX, info.getIndex())
        values.put(HistoryDatabase.COL_COLOR, info.getColor())
        values.put(HistoryDatabase.COL_OPACITY, info.getOpacity())
        values.put(HistoryDatabase.COL_X_ROTATE_PROG, info.getXRotateProg())
        values.put(HistoryDatabase.COL_Y_ROTATE_PROG, info.getYRotateProg())
        values.put(HistoryDatabase.COL_BORDER_WIDTH, info.getBorderWidth())
        values.put(HistoryDatabase.COL_BORDER_COLOR, info.getBorderColor())
        values.put(HistoryDatabase.COL_FILTER, info.getFilter())
        // A sticker without a color type is saved as "colored".
        val color = info.getColorType()
        if (color != null) {
            values.put(HistoryDatabase.COL_COLOR_TYPE, color)
        } else {
            values.put(HistoryDatabase.COL_COLOR_TYPE, "colored")
        }
        values.put(HistoryDatabase.COL_HUE, info.getHue())
        values.put(HistoryDatabase.COL_SHADOW, info.getShadow())
        values.put(HistoryDatabase.COL_STICKER_PATH, info.getStickerPath())
        values.put(HistoryDatabase.COL_OFFSET_XY, info.getOffsetXY())
        values.put(HistoryDatabase.COL_PATH, info.getPath())

        Log.e(
            "insert sticker",
            "" + info.getPosX() + " ," + info.getPosY() + " ," + info.getWidth() + " ," + info.getHeight() + " ," + info.getRotation() + " ," + info.getScale() + " ," + info.getResName()
        )
        val insertedId = db.insert(HistoryDatabase.COMPONENT_INFO_TABLE, null, values)
        Log.e("insert id", "$insertedId")
        db.close()
    }

    /**
     * Crops the bitmap to ratioText, where an empty text skips the crop, scales it to the canvas
     * limits, applies the current filter when featureMode is "Texture", and hands the result to
     * setBitmapAndRefresh.
     */
    fun applyAspectRatio(
        ratioText: String,
        featureMode: String?,
        bitmap: Bitmap?,
        backgroundImageFeatureState: String
    ) {
        var cropped = bitmap
        var finalBitmap: Bitmap?
        if (ratioText != "") {
            if (ratioText == "1:1") {
                cropped = cropBitmapToRatio(cropped!!, 1, 1)
            } else if (ratioText == "16:9") {
                cropped = cropBitmapToRatio(cropped!!, 16, 9)
            } else if (ratioText == "9:16") {
                cropped = cropBitmapToRatio(cropped!!, 9, 16)
            } else if (ratioText == "4:3") {
                cropped = cropBitmapToRatio(cropped!!, 4, 3)
            } else if (ratioText == "3:4") {
                cropped = cropBitmapToRatio(cropped!!, 3, 4)
            } else {
                // Other ratios are split on the colon; for example, "4:5" gives 4 and 5. Text
                // without a colon, or with parts that are not integers, throws.
                val ratioArray = ratioText.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                Log.e("ratioArray", "===" + ratioArray.size)
                cropped = cropBitmapToRatio(cropped!!, ratioArray[0].toInt(), ratioArray[1].toInt())
            }
        }
        finalBitmap = BitmapScaler.scale(cropped, canvasWidth.toInt(), canvasHeight.toInt())
        var parameter = ""
        // Only the exact word "created" is passed on. Any other state becomes "nonCreated", and
        // that decides whether setBitmapAndRefresh starts StickerLoadTask.
        if (backgroundImageFeatureState == "created") {
            parameter = "created"
            if (featureMode == "Texture") {
                finalBitmap = ImageHelper.applyFilter(
                        this@Post_Editor,
                        filterIndex,
                        finalBitmap!!,
                        effectSeekBar!!
                    )
            }
        } else {
            parameter = "nonCreated"
            if (featureMode == "Texture") {
                finalBitmap = ImageHelper.applyFilter(
                        this@Post_Editor,
                        filterIndex,
                        finalBitmap!!,
                        effectSeekBar!!
                    )
            }
        }
        setBitmapAndRefresh(finalBitmap, parameter)
    }

    /**
     * PurchaseChecker decides from the purchase list, and getStickerMode exposes its answer.
     */
    override fun checkPurchases(purchases: List<Purchase>) {
        isPurchased = PurchaseChecker.hasPurchases(purchases)
    }

    override fun onItemChosen(position: Int, type: Int, path: String, colorType: String) {
        // The sticker picker is hidden, the layers button is shown and the text panel slides out
        // before any selection is handled, including a crop.
        stickerPickerLayout!!.visibility = View.GONE
        if (layersButton != null) layersButton!!.visibility = View.VISIBLE
        if (textPanelLayout!!.visibility == View.VISIBLE) {
            textPanelLayout!!.startAnimation(slideOutAnimation)
            textPanelLayout!!.visibility = View.GONE
        }

        // Type 104 opens the crop screen and returns early, so none of the sticker or background
        // branches below run for it. aspectRatio must be non-null; "4:5" gives ratio 4 by 5, and
        // without an "X:Y" the crop takes the poster's current width:height.
        if (type == BackgroundCategoryFragment.TYPE_BACKGROUND) {
            // Opens UCrop on the chosen image with the current aspect ratio.
            isCropPending = true
            val sourceUri = Uri.fromFile(File(path))
            val destinationUri =
                Uri.fromFile(File(cacheDir, "SampleCropImage" + System.currentTimeMillis() + ".png"))
            // For example, with no ratio a mainLayout of 1080 by 1350 gives "1080:1350", which is
            // passed as 1080 and 1350.
            val ratio = if (aspectRatio!!.contains(":")) aspectRatio!! else "${mainLayout!!.width}:${mainLayout!!.height}"
            val ratioArray = ratio.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val ratioX = ratioArray[0].toInt()
            val ratioY = ratioArray[1].toInt()
            val options = Bundle()
            options.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.PNG.name)
            options.putInt("com.yalantis.ucrop.ToolbarColor", resources.getColor(R.color.colorPrimary))
            options.putInt("com.yalantis.ucrop.UcropColorWidgetActive", resources.getColor(R.color.colorPrimary))
            // Free-style cropping is off here, so the user has to keep the poster's ratio.
            options.putBoolean("com.yalantis.ucrop.FreeStyleCrop", false)
            val intent = Intent()
            val extras = Bundle()
            extras.putParcelable("com.yalantis.ucrop.InputUri", sourceUri)
            extras.putParcelable("com.yalantis.ucrop.OutputUri", destinationUri)
            extras.putAll(options)
            extras.putFloat("com.yalantis.ucrop.AspectRatioX", ratioX.toFloat())
            extras.putFloat("com.yalantis.ucrop.AspectRatioY", ratioY.toFloat())
            intent.setClass(this, UCropActivity::class.java)
            intent.putExtras(extras)
            // The crop result comes back to onActivityResult with UCrop.REQUEST_CROP, so the result
            // handler must check for that same code.
            startActivityForResult(intent, UCrop.REQUEST_CROP)
            return
        }

        // A non-empty path takes precedence over every type check below. One back stack entry is
        // popped to close the open list, and colorType is stored as the background mode.
        if (path != "") {
            doneText!!.visibility = View.VISIBLE
            val sfm = supportFragmentManager
            if (sfm.backStackEntryCount >= 1) {
                sfm.popBackStack()
            }
            backgroundMode = colorType
            // The downloaded sticker goes in by its path, with no resource name.
            addStickerView("", path, null)
        } else if (type == 33) {
            // Types 33 to 52 map to built-in sticker names with a 1-based index; for example, type
            // 34 at position 0 gives "sticker_sale_1". Type 50 instead uses "shap" names with the
            // white color mode, so position 2 gives "shap3".
            applyBackgroundStyle("colored", "sticker_offer_" + (position + 1))
        } else if (type == 34) {
            applyBackgroundStyle("colored", "sticker_sale_" + (position + 1))
        } else if (type == 35) {
            applyBackgroundStyle("colored", "sticker_banner_" + (position + 1))
        } else if (type == 36) {
            applyBackgroundStyle("colored", "sticker_ribbon_" + (position + 1))
        } else if (type == 37) {
            applyBackgroundStyle("colored", "sticker_sport_" + (position + 1))
        } else if (type == 38) {
            applyBackgroundStyle("colored", "sticker_birthday_" + (position + 1))
        } else if (type == 39) {
            applyBackgroundStyle("colored", "sticker_decoration_" + (position + 1))
        } else if (type == 40) {
            applyBackgroundStyle("colored", "sticker_party_" + (position + 1))
        } else if (type == 41) {
            applyBackgroundStyle("colored", "sticker_love_" + (position + 1))
        } else if (type == 42) {
            applyBackgroundStyle("colored", "sticker_music_" + (position + 1))
        } else if (type == 43) {
            applyBackgroundStyle("colored", "sticker_festival_" + (position + 1))
        } else if (type == 44) {
            applyBackgroundStyle("colored", "sticker_nature_" + (position + 1))
        } else if (type == 45) {
            applyBackgroundStyle("colored", "sticker_car_" + (position + 1))
        } else if (type == 46) {
            applyBackgroundStyle("colored", "sticker_emoji_" + (position + 1))
        } else if (type == 47) {
            applyBackgroundStyle("colored", "sticker_college_" + (position + 1))
        } else if (type == 48) {
            applyBackgroundStyle("colored", "sticker_coffe_" + (position + 1))
        } else if (type == 49) {
            applyBackgroundStyle("colored", "sticker_halloween_" + (position + 1))
        } else if (type == 50) {
            val fileName = "shap" + (position + 1)
            applyBackgroundStyle("white", fileName)
        } else if (type == 51) {
            applyBackgroundStyle("colored", "sticker_animal_" + (position + 1))
        } else if (type == 52) {
            applyBackgroundStyle("colored", "sticker_cartoon_" + (position + 1))
        } else {
            // Any other type only sets the mode to "colored" and adds nothing.
            backgroundMode = "colored"
        }
    }

    /**
     * Adds an image taken from a URI. With useLandmark it goes in directly by file path. Otherwise
     * Glide runs it through ImageMaskTransformation, and ImageLoadCallback receives the result.
     */
    override fun loadImageFromUri(
        imageUri: Uri,
        category: Int,
        resId: Int,
        maxSize: Int,
        flags: Int,
        useLandmark: Boolean
    ) {
        // One back-stack entry is popped first, which closes an open list.
        val sfm = supportFragmentManager
        if (sfm.backStackEntryCount >= 1) {
            sfm.popBackStack()
        }
        if (useLandmark) {
            backgroundMode = "colored"
            addStickerView("", imageUri.path!!, null)
        } else {
            val requestBuilder = Glide.with(this).asBitmap()
            requestBuilder.load(imageUri)
            val transformation =
                ImageMaskTransformation(this@Post_Editor, category, resId, maxSize, flags)

            val requestOptions = RequestOptions().transform(transformation)
            requestBuilder.apply(requestOptions)
            requestBuilder.listener(ImageLoadCallback(this@Post_Editor))
            requestBuilder.submit()
        }
    }

    override fun showStickerOrBackgroundList(
        templateList: ArrayList<Post_BGImg>,
        listType: Int,
        colorType: String
    ) {
        // A listType of 0 shows the sticker list, and any other value shows the background list.
        if (listType == 0) {
            val fragmentManager = supportFragmentManager
            val beginTransaction = fragmentManager.beginTransaction()
            // An earlier list with the same tag is removed in the same transaction, so only one
            // list of each kind is attached at a time.
            var stickerFragment =
                fragmentManager.findFragmentByTag("sticker_list") as StickerListFragment?
            if (stickerFragment != null) {
                beginTransaction.remove(stickerFragment)
            }
            stickerFragment =
                StickerListFragment.newInstance(templateList, colorType)
            fragmentRefs.add(WeakReference<Fragment>(stickerFragment))
            beginTransaction.add(
                R.id.frameContainerSticker,
                stickerFragment,
                "sticker_list"
            )
            // Each list goes on the back stack, so back, or the pop in onItemChosen or
            // loadImageFromUri, closes it.
            beginTransaction.addToBackStack("sticker_list")
            try {
                beginTransaction.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val supportFragmentManager = supportFragmentManager
            val beginTransaction = supportFragmentManager.beginTransaction()
            var backgroundFragment =
                supportFragmentManager.findFragmentByTag("back_category_frgm_2") as BackgroundListFragment?
            if (backgroundFragment != null) {
                beginTransaction.remove(backgroundFragment)
            }
            backgroundFragment =
                BackgroundListFragment.newInstance(templateList)
            fragmentRefs.add(WeakReference<Fragment>(backgroundFragment))
            beginTransaction.add(
                R.id.frameContainerBackground,
                backgroundFragment,
                "back_category_frgm_2"
            )
            beginTransaction.addToBackStack("back_category_frgm_2")
            try {
                beginTransaction.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    var shadowColorPanel: RelativeLayout? = null
    var fontSpacingLayout: LinearLayout? = null
    var backButton: ImageButton? = null
    @JvmField var enabled = true
    var bgTabContainer: LinearLayout? = null
    var ratioTabLayout: LinearLayout? = null

    /**
     * Resets the background to ImageHelper's default, scaled to the canvas limits, and clears the
     * ratio, crop state and color extra.
     */
    fun readIntentExtras(bundle: Bundle?, intent: Intent?) {
        val extras = intent?.extras
        tempPath = "no"
        if (tempPath == "no") {
            hasCroppedImage = false
            aspectRatio = ""
            defaultRatioCode = "1"
            tempPath = "Temp_Path"

            colorExtra = ""
            // The default background is scaled to the canvas size, with canvasWidth and
            // canvasHeight truncated to Int.
            setBitmapAndRefresh(BitmapScaler.scale(ImageHelper.defaultBackground, canvasWidth.toInt(), canvasHeight.toInt()), "nonCreated")
            return
        }
        if (tempPath == "Texture") {
            hasCroppedImage = true
            textureLayout!!.visibility = View.VISIBLE
        } else {
            hasCroppedImage = false
            textureLayout!!.visibility = View.GONE
        }
        aspectRatio = extras!!.getString("ratio")
        val position = extras.getString("position")
        colorExtra = extras.getString("color")
        loadTempImage(aspectRatio, position, tempPath, "nonCreated")
    }

    /**
     * Marks the move tab as selected and the seven other labels as normal. selectControlTab does
     * the same thing in a loop.
     */
    fun selectMoveTab() {
        fontControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        fontStyleLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        colorControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        fontCurveLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        fontSpacingLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        bgControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        shadowControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        moveControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_selected))
    }

    /**
     * Opens the add-text dialog for the topmost canvas child when that child is a text view.
     * isEditingText is set before the check, so it stays true even when no dialog opens.
     */
    fun openLastTextLayer() {
        isEditingText = true
        val viewGroup = canvasLayout
        if (viewGroup != null && viewGroup.getChildAt(viewGroup.childCount - 1) is TextStickerView) {
            val textStickerView = viewGroup.getChildAt(viewGroup.childCount - 1) as TextStickerView
            val textComponentInfo: TextComponentInfo? = textStickerView.textInfo
            effectsLayout!!.visibility = View.GONE
            editToolbar!!.visibility = View.GONE
            textPanelLayout!!.visibility = View.GONE

            if (textComponentInfo != null) {
                showAddTextDialog(textComponentInfo)
            } else {
                showAddTextDialog(null)
            }
        }
    }

    fun applyTabLabelColors() {
        // Color.WHITE is 0xFFFFFFFF, opaque white, so every tab label is reset to white.
        textTabLabel!!.setTextColor(Color.WHITE)
        bgTabLabel!!.setTextColor(Color.WHITE)
        imageTabLabel!!.setTextColor(Color.WHITE)
        effectTabLabel!!.setTextColor(Color.WHITE)
        stickerTabLabel!!.setTextColor(Color.WHITE)
    }

    /**
     * Adds 4 to the shared canvasOffset and gives that total to every selected text; for example,
     * two calls starting from 0 pass 8.
     */
    fun offsetSelectedTexts() {
        val layout = canvasLayout
        if (layout != null) {
            canvasOffset += 4
            val childCount = layout.childCount
            for (i in 0 until childCount) {
                val childAt = canvasLayout!!.getChildAt(i)
                if (childAt is TextStickerView) {
                    if (childAt.isBorderVisible()) {
                        childAt.setOffset(canvasOffset)
                    }
                }
            }
        }
    }

    /**
     * Asks each selected text view to refresh itself.
     */
    fun refreshSelectedTexts() {
        val layout = canvasLayout
        if (layout != null) {
            val childCount = layout.childCount
            for (i in 0 until childCount) {
                val childAt = canvasLayout!!.getChildAt(i)
                if (childAt is TextStickerView) {
                    if (childAt.isBorderVisible()) {
                        childAt.refresh()
                    }
                }
            }
        }
    }

    /**
     * Loads a reported view's settings into the panel controls and makes it the current
     * overlayView.
     */
    fun showViewProperties(view: View?, borderEvent: String?) {
        overlayView = view
        if (borderEvent == "hideboder") {
            hideAllControls()
        }
        // Both step counters restart at 0 for every reported view, so size and spacing steps count
        // from this selection.
        textSizeDelta = 0
        canvasOffset = 0
        overlayView = view
        hideSidePanel()
        if (view is StickerView) {
            effectsLayout!!.visibility = View.GONE
            textPanelLayout!!.visibility = View.GONE
            editToolbar!!.visibility = View.GONE
            val stickerView = view as StickerView

            // For an image sticker, the color picker, the alpha bar and the hue bar take its
            // current values.
            stickerColor = stickerView.getStColor()

            stickerColorPicker!!.setSelectedColor(stickerColor)

            alphaSeekBar!!.progress = stickerView.stAlphaProg
            hueSeekBar!!.progress = stickerView.get_sticker_HueProg()
        }
        if (view is TextStickerView) {
            effectsLayout!!.visibility = View.GONE
            editToolbar!!.visibility = View.GONE
            textPanelLayout!!.visibility = View.GONE

            val textView = view as TextStickerView
            defaultTextColor = textView.getTvTextColor();

            colorPicker!!.setSelectedColor(defaultTextColor)

            fontName = textView.getTextFontName()
            textView.getTvTextColor()
            textView.refreshTextState()
            textShadowProgress = textView.getTvTextShadowProg()
            textAlphaProgress = textView.getTvTextAlpha()
            lastColorCode = textView.getTvBgDrawable()
            textBgAlphaProgress = textView.getTvBgAlpha()
            view.getRotation()
            textView.getTvBgColor()
            // With no background drawable ("0") or a zero alpha, the adapter's selection is set to
            // 500.
            if (lastColorCode == "0" || textBgAlphaProgress == 0) {

                backgroundAdapter?.let {
                    it.selectedPosition = 500
                    it.notifyDataSetChanged()
                }

            } else {

                backgroundAdapter?.let {
                    // Otherwise the digits after "btxt" become the adapter position; for example,
                    // "btxt3" selects 3. A name whose rest is not a number throws
                    // NumberFormatException.
                    it.selectedPosition = Integer.parseInt(
                        lastColorCode.replace("btxt", "")
                    )
                    it.notifyDataSetChanged()
                }
            }
            // The text bars are set last. Setting the progress of a bar that has a listener fires
            // onProgressChanged, which writes the same values back to the selected text.
            textAlphaSeekBar?.progress = textAlphaProgress
            shadowSeekBar!!.progress = textShadowProgress
            textBgAlphaSeekBar!!.progress = textBgAlphaProgress
        }


        if (separatorLine!!.visibility == View.GONE) {
            separatorLine!!.visibility = View.VISIBLE
        }
    }
    /**
     * Loaded layers keyed by their id, holding both ComponentInfo and TextComponentInfo objects.
     * ElementsLoader fills it, and LoadComponentsTask builds the views in ascending key order.
     */
    @JvmField var stickerMap: HashMap<Int, Any>? = null
    @JvmField var textSizeSeekBar: SeekBar? = null

    /**
     * Deselects all selected text sticker views.
     */
    fun deselectAllViews() {
        canvasLayout?.let { layout ->
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                // Image stickers keep their borders here. hideAllControls is the method that
                // clears both kinds.
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.setBorderVisibility(false)
                }
            }
        }
    }

    /**
     * Returns overlayAlphaSeekBar, the bar with id seek.
     */
    fun getRotationSeekBar(): SeekBar? {
        return overlayAlphaSeekBar
    }

    /**
     * Decreases the text size of all selected text sticker views.
     */
    fun decreaseTextSize() {
        // textSizeDelta is one shared delta for all selected text, not a per-view one. It drops by
        // 4 on every call, even when nothing is selected, and is never clamped. For example, 40
        // becomes 36, then 32, and can go negative.
        canvasLayout?.let { layout ->
            textSizeDelta -= 4
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.updateTextSize(textSizeDelta.toFloat())
                }
            }
        }
    }

    /**
     * Returns shadowSeekBar.
     */
    fun getOutlineSeekBar(): SeekBar? {
        return shadowSeekBar
    }

    /**
     * Increases the text size of all selected text sticker views.
     */
    fun increaseTextSize() {
        // Mirror of decreaseTextSize. The shared textSizeDelta rises by 4 per call, so 40 becomes
        // 44, and every active text sticker gets that same value.
        canvasLayout?.let { layout ->
            textSizeDelta += 4
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.updateTextSize(textSizeDelta.toFloat())
                }
            }
        }
    }

    /**
     * Returns blurSeekBar.
     */
    fun getSpacingSeekBar(): SeekBar? {
        return blurSeekBar
    }

    /**
     * Decreases the letter spacing of all selected text sticker views.
     */
    fun decreaseLetterSpacing() {
        // Lowers the shared canvasOffset by 4 and passes the total to updateLetterSpacing on each
        // selected text; for example, 8 becomes 4. It is lowered even when nothing is selected.
        canvasLayout?.let { layout ->
            canvasOffset -= 4
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.updateLetterSpacing(canvasOffset)
                }
            }
        }
    }

    fun getTextSizeSeekBar(): SeekBar? {
        return textSizeSeekBar
    }

    /**
     * Refreshes each selected text view, the same as refreshSelectedTexts.
     */
    fun refreshAllViews() {
        canvasLayout?.apply {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.refresh()
                }
            }
        }
    }

    /**
     * Returns defaultAlpha, which seek_tailys overwrites with the effect bar's progress.
     */
    fun getOverlayAlpha(): Int {
        return defaultAlpha
    }

    /**
     * Resets each selected text view.
     */
    fun resetAllViews() {
        canvasLayout?.apply {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.reset()
                }
            }
        }
    }

    /**
     * Returns the view last reported through the border callbacks.
     */
    fun getToolbarView(): View? {
        return overlayView
    }

    /**
     * Fits each selected text view to the canvas.
     */
    fun fitAllViews() {
        canvasLayout?.let { layout ->
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.fitToCanvas()
                }
            }
        }
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Left-aligns each selected text. btnAlignMentFont uses it through onAlignmentFontClicked.
     */
    fun alignAllViews() {
        canvasLayout?.apply {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.alignLeft()
                }
            }
        }
    }

    fun getOutlineWidth(): Int {
        return maxProgress
    }

    /**
     * Enables each selected text view.
     */
    fun enableAllViews() {
        canvasLayout?.apply {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child is TextStickerView && child.isBorderVisible()) {
                    child.enable()
                }
            }
        }
    }

    /**
     * Returns stickerMap, which ImageElementLoader and ElementsLoader read.
     */
    fun getTagMap(): HashMap<Int, Any>? {
        return stickerMap
    }

    /**
     * Opens a GET_CONTENT chooser for any image. The result returns as request 809 and becomes the
     * background without cropping.
     */
    fun openImagePicker() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = "android.intent.action.GET_CONTENT"
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 809)
    }

    fun getPendingPath(): String? {
        return pathValue
    }

    fun getGridSize(): Int {
        return colorValue
    }

    fun getShadowBlurSeekBar(): SeekBar? {
        return shadowBlurSeekBar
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

        dialog.findViewById<TextView>(R.id.permission_des).typeface = bodyTypeface
        dialogTitle.typeface = headerTypeface

        val adLayout = dialog.findViewById<RelativeLayout>(R.id.rv_lay)
        (dialog.findViewById<View>(R.id.tv_loading) as TextView).typeface = headerTypeface

        // The ad area is hidden when AdConfig has ads turned off, or when the stored isAdsDisabled
        // flag is true.
        if (AdConfig.isEnabled()) {
            if (prefs!!.getBoolean("isAdsDisabled", false)) {
                adLayout.visibility = View.GONE
            }
        } else {
            adLayout.visibility = View.GONE
        }

        // Both pick listeners get the dialog along with the editor.
        galleryOption?.setOnClickListener(GalleryPickListener(this, dialog))
        cameraOption?.setOnClickListener(CameraPickListener(this, dialog))

        dialog.show()
    }

    fun getTouchX(): Float {
        return offsetX
    }

    fun percentToWidth(percent: Float): Float {
        // Percent is measured against mainLayout's current width. For example, 25 on an
        // 800px-wide canvas gives 200.0. Before layout the width is 0, so the result is 0.
        return mainLayout!!.width * percent / 100.0f
    }

    /**
     * Converts the gap between two height percents into pixels, truncated toward zero; for
     * example, 10 and 30 on a 1500px canvas give 300.
     */
    fun percentDiffToHeight(percent1: Float, percent2: Float): Int {
        return ((percent2 - percent1) * mainLayout!!.height / 100.0f).toInt()
    }

    /**
     * Captures a screenshot of the specified view and returns it as a Bitmap.
     *
     * @param view The view to capture.
     * @return A Bitmap representation of the view.
     */
    fun captureView(view: View): Bitmap {
        try {
            return Bitmap.createBitmap(
                view.width,
                view.height,
                Bitmap.Config.ARGB_8888
            ).apply {
                // The view is drawn at its current size. A view that has not been laid out has a
                // width or height of 0, and createBitmap throws for that.
                view.draw(Canvas(this))
            }
        } finally {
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
        canvasLayout?.let {
            for (index in 0 until it.childCount) {
                val childAt = it.getChildAt(index)
                if (childAt is TextStickerView) {
                    childAt.setParentSize(width.toFloat(), height.toFloat())
                }
                if (childAt is StickerView) {
                    childAt.setParentSize(width.toFloat(), height.toFloat())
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
    fun setBitmapAndRefresh(bitmap: Bitmap?, state: String?) {
        // mainLayout takes the bitmap's exact pixel size, so the children's parent size and a
        // later capture follow the background.
        mainLayout!!.layoutParams.width = bitmap?.width ?: 0
        mainLayout!!.layoutParams.height = bitmap?.height ?: 0

        mainLayout!!.postInvalidate()
        mainLayout!!.requestLayout()
        imageView!!.setImageBitmap(bitmap)
        currentBitmap = bitmap
        // Every sticker and text view is told the new canvas size before the panel layout runs.
        notifyViewSizeChanged(bitmap!!.width, bitmap.height)

        // PanelLayoutRunnable is posted, so it runs after the layout pass requested above.
        mainLayout!!.post(PanelLayoutRunnable(this))

        // check if blur is set
        if (blurProgress != 0) {
            backgroundBlurImage!!.visibility = View.VISIBLE
        } else {
            backgroundBlurImage!!.visibility = View.GONE
        }

        // StickerLoadTask starts only for the exact state string "created"; any other value,
        // including null, skips it.
        if (state == "created") {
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
        if (style == "white") {
            colorLayout!!.visibility = View.VISIBLE
            hueLayout!!.visibility = View.GONE
        } else {
            colorLayout!!.visibility = View.GONE
            hueLayout!!.visibility = View.VISIBLE
        }
        effectsLayout!!.visibility = View.GONE
        textPanelLayout!!.visibility = View.GONE
        doneText!!.visibility = View.VISIBLE
        // A null name becomes "", and the name goes in as the sticker's resource name with no
        // path.
        addStickerView(bgImage ?: "", "", null)
    }

    fun setTagMap(map: HashMap<Int, Any>?) {
        stickerMap = map
    }

    /**
     * Expands the bottom panel layout and starts the slide-in animation.
     */
    fun expandBottomPanel() {
        // animate() with only a duration set changes no property, and the arrow switches to the
        // down drawable right away.
        stickerPanelToggleButton!!.animate().setDuration(500L).start()
        stickerPanelToggleButton!!.setBackgroundResource(R.drawable.social_text_drag_down)
        bottomPanelLayout!!.visibility = View.VISIBLE
        editToolbar!!.startAnimation(slideInAnimation)
        editToolbar!!.requestLayout()
        editToolbar!!.postInvalidate()
        // Posted so StickerDragRunnable runs after the panel is made visible and the animation has
        // started.
        editToolbar!!.post(StickerDragRunnable(this))
    }

    /**
     * Returns offsetY, which setScrollBaseY sets.
     */
    fun getTouchY(): Float {
        return offsetY
    }

    /**
     * A percent of mainLayout's current height; for example, 20 on a 1500px canvas gives 300.0.
     */
    fun percentToHeight(percent: Float): Float {
        return mainLayout!!.height * percent / 100.0f
    }

    /**
     * Returns one and a half times the height span, truncated; for example, 10 to 30 on 1000px
     * gives a span of 200, and 100 + 200 = 300.
     */
    fun percentDiffToHeightRounded(percent1: Float, percent2: Float): Int {
        val height = (percent2 - percent1) * mainLayout!!.height / 100.0f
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
        alertDialog.setNegativeButton("Cancel", CancelDialogListener.INSTANCE)
        alertDialog.show()
    }
    /**
     * The scroll view's screen top less 50dp, set by dragStickerView. A scrollDelta below it moves
     * the scroll view, and anything larger shrinks it.
     */
    var scrollOffset = 0f
    @JvmField
    var imagePath = ""
    var titleLabel: TextView? = null

    fun setScrollTop(scrollTop: Float) {
        dragX = scrollTop
    }

    fun setScrollBaseY(scrollBaseY: Float) {
        offsetY = scrollBaseY
    }

    // Converts a percentage span of the canvas width into pixels.
    fun percentToPixels(start: Float, end: Float): Int {
        return ((end - start) * mainLayout!!.getWidth() / 100f).toInt()
    }

    /**
     * Binds the tab labels, effect and filter views, shadow panels and back button. The back
     * button and the shadow tab switch get their listeners here, so findViews must run before
     * either can be clicked.
     */
    fun findViews() {
        backButton = findViewById(R.id.btn_bck1) as ImageButton
        backButton!!.setOnClickListener(this)
        moveControlLabel = findViewById(R.id.txt_text_controls) as TextView
        fontControlLabel = findViewById(R.id.txt_fonts_control) as TextView
        fontStyleLabel = findViewById(R.id.txt_fonts_Style) as TextView
        fontSpacingLayout = findViewById(R.id.lay_fonts_Spacing) as LinearLayout
        fontSpacingLabel = findViewById(R.id.txt_fonts_Spacing) as TextView
        fontCurveLabel = findViewById(R.id.txt_fonts_curve) as TextView
        colorControlLabel = findViewById(R.id.txt_colors_control) as TextView
        shadowControlLabel = findViewById(R.id.txt_shadow_control) as TextView
        bgControlLabel = findViewById(R.id.txt_bg_control) as TextView
        effectLabel = findViewById(R.id.txtEffectText) as TextView
        filterLabel = findViewById(R.id.txtFilterText) as TextView
        effectViewLayout = findViewById(R.id.layoutEffectView) as LinearLayout
        filterViewLayout = findViewById(R.id.layoutFilterView) as LinearLayout
        shadowTabSwitchButton = findViewById(R.id.btnShadowTabChange) as ImageView
        shadowColorPanel = findViewById(R.id.layoutShadow1) as RelativeLayout
        shadowSettingsPanel = findViewById(R.id.layoutShadow2) as RelativeLayout
        textTabLabel = findViewById(R.id.bt_text) as TextView
        stickerTabLabel = findViewById(R.id.bt_sticker) as TextView
        imageTabLabel = findViewById(R.id.bt_image) as TextView
        effectTabLabel = findViewById(R.id.bt_effect) as TextView
        bgTabLabel = findViewById(R.id.bt_bg) as TextView
        shadowTabSwitchButton!!.setOnClickListener(ShadowTabClickListener(this))
    }

    /**
     * The reverse of expandBottomPanel: the arrow turns up, the bottom panel hides, and
     * OptionsPanelRunnable runs after the layout pass.
     */
    fun collapseTopPanel() {
        stickerPanelToggleButton!!.animate().setDuration(500).start()
        stickerPanelToggleButton!!.setBackgroundResource(R.drawable.social_text_drag_up)
        bottomPanelLayout!!.setVisibility(View.GONE)
        editToolbar!!.startAnimation(slideOutAnimation)

        editToolbar!!.requestLayout()
        editToolbar!!.postInvalidate()
        editToolbar!!.post(OptionsPanelRunnable(this))
    }

    /**
     * Text-panel counterpart of expandBottomPanel. It shows textEditLayout, slides the text panel
     * in and posts StickerDragRunnable after the layout pass.
     */
    fun showBottomPanel() {
        textPanelToggleButton!!.animate().setDuration(500).start()
        textPanelToggleButton!!.setBackgroundResource(R.drawable.social_text_drag_down)
        textEditLayout!!.setVisibility(View.VISIBLE)
        textPanelLayout!!.startAnimation(slideInAnimation)
        textPanelLayout!!.requestLayout()
        textPanelLayout!!.postInvalidate()
        textPanelLayout!!.post(StickerDragRunnable(this))
    }

    /**
     * Dialog for a background that failed to load. OK runs CloseActivityListener, while the
     * continue button only dismisses the dialog.
     */
    fun showLoadErrorDialog() {
        val dialog = Dialog(this, R.style.ThemeWithCorners)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.post_error_dialog)
        (dialog.findViewById<View>(R.id.txterorr) as TextView).setTypeface(headerTypeface)
        (dialog.findViewById<View>(R.id.txt) as TextView).setTypeface(bodyTypeface)
        val okButton = dialog.findViewById<View>(R.id.btn_ok_e) as Button
        okButton.setTypeface(bodyTypeface)
        okButton.setOnClickListener(CloseActivityListener(this))
        val continueButton = dialog.findViewById<View>(R.id.btn_conti) as Button
        continueButton.setTypeface(bodyTypeface)
        continueButton.setOnClickListener(DismissDialogListener(dialog))
        dialog.show()
    }
    /**
     * A fixed flag set that setupSystemUi and onWindowFocusChanged apply to the decor view.
     */
    override val systemUiFlags: Int
        get() {
            val flags = 5894
            return flags
        }

    /**
     * Shows an overlay drawable in backgroundImage, decoded at full size first. On
     * OutOfMemoryError it reads only the bounds and decodes again with a sample size aimed at the
     * canvas's shorter side.
     */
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
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(
                resources,
                backgroundRes, options
            )
            val sampleOptions = BitmapFactory.Options()
            val outWidth = options.outWidth
            val outHeight = options.outHeight
            // The target is mainLayout's shorter side; for example, 1080 by 1350 gives 1080.
            val width =
                if (mainLayout!!.getWidth() < mainLayout!!.getHeight()) mainLayout!!.getWidth() else mainLayout!!.getHeight()
            sampleOptions.inSampleSize = BitmapScaler.calculateInSampleSize(
                outWidth,
                outHeight, width
            )
            options.inJustDecodeBounds = false
            backgroundImage!!.setImageBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    backgroundRes, sampleOptions
                )
            )
        }
    }

    fun onSliderProgress(enabled: Float) {}

    /**
     * Replaces the background with a solid color. A 720 by 1280 bitmap is filled with the color,
     * scaled to the image view's current size and applied as a plain image background.
     */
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
            // The canvas limits take the image view's size, so later backgrounds are bounded by it
            // as well.
            canvasWidth = imageView!!.getWidth().toFloat()
            canvasHeight = imageView!!.getHeight().toFloat()
            ImageHelper.bitmap =
                BitmapScaler.scale(
                    tempBitmap,
                    canvasWidth.toInt(),
                    canvasHeight.toInt()
                )
            hasCroppedImage = false
            aspectRatio = ""
            defaultRatioCode = "1"
            tempPath = "Temp_Path"
            imagePath = ""
            setBitmapAndRefresh(ImageHelper.bitmap, "nonCreated")
            return
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
    }

    /**
     * Puts the scroll view back to centered, wrap-content parameters, and moves it to offsetY
     * minus 50dp unless its top is already exactly 50dp down the screen. ScrollCenterRunnable runs
     * after layout with the old top and that 50dp mark.
     */
    fun centerScrollView() {
        val screenLocation = IntArray(2)
        scrollView!!.getLocationOnScreen(screenLocation)
        val screenY = screenLocation[1].toFloat()
        val minY = BitmapScaler.dpToPx(this, 50f).toFloat()
        if (screenY != minY) {
            scrollView!!.y = offsetY - BitmapScaler.dpToPx(this, 50f)
        }
        val layoutParams = RelativeLayout.LayoutParams(-1, -2)
        layoutParams.addRule(13)
        scrollView!!.setLayoutParams(layoutParams)
        scrollView!!.postInvalidate()
        scrollView!!.requestLayout()
        scrollView!!.post(ScrollCenterRunnable(this, screenY, minY))
    }

    // Moves or shrinks the scroll view so the dragged view stays above the bottom panel.
    fun dragStickerView(view: View?) {
        if (view != null) {
            val screenLocation = IntArray(2)
            view.getLocationOnScreen(screenLocation)
            val width = view.width.toFloat()
            val height = view.height.toFloat()
            val isSticker = view is StickerView
            val rotation = view.rotation
            val scrollLocation = IntArray(2)
            scrollView!!.getLocationOnScreen(scrollLocation)
            // dragX becomes the scroll view's screen top, and scrollOffset becomes that top less
            // 50dp.
            dragX = scrollLocation[1].toFloat()
            val left = view.x
            val top = view.y
            // The view's top is moved into screen space by adding the scroll view's top.
            val y2 = top + dragX
            scrollOffset = dragX - BitmapScaler.dpToPx(this, 50f)
            val matrix = Matrix()
            val rectF = RectF(left, y2, left + width, y2 + height)
            matrix.postRotate(rotation, width / 2 + left, height / 2 + y2)
            matrix.mapRect(rectF)
            val viewTopY = screenLocation[1]
            // bottomY is the lowest point of the rotated bounds, minus any scrolling already done.
            var bottomY = Math.max(rectF.top, rectF.bottom)
            val currentScroll = scrollView!!.scrollY.toFloat()
            if (currentScroll > 0f) {
                bottomY -= currentScroll
            }
            val bottomPanelLocation = IntArray(2)
            // A StickerView is measured against bottomPanelLayout. Any other view is measured
            // against textEditLayout.
            val bottomPanel: LinearLayout = if (isSticker) bottomPanelLayout!! else textEditLayout!!
            bottomPanel.getLocationOnScreen(bottomPanelLocation)
            val bottomPanelTop = bottomPanelLocation[1].toFloat()
            // The bottom is capped at the scroll view's own bottom edge.
            if (dragX + scrollView!!.height < bottomY) {
                bottomY = dragX + scrollView!!.height
            }
            // When the view reaches below the panel, scrollDelta becomes the overlap; for example,
            // a bottom of 1500 with the panel top at 1400 gives 100.
            if (bottomY > bottomPanelTop) {
                scrollDelta = (bottomY - bottomPanelTop).toInt()
                // A small overlap moves the whole scroll view up by that amount. A larger one
                // shrinks the scroll view by the part beyond scrollOffset and adds that part to
                // the recorded shift.
                if (scrollDelta < scrollOffset) {
                    scrollView!!.y = (dragX - BitmapScaler.dpToPx(this, 50f)) - scrollDelta
                } else {
                    val previousScroll = scrollView!!.scrollY
                    scrollView!!.setLayoutParams(RelativeLayout.LayoutParams(-1, -2))
                    scrollView!!.postInvalidate()
                    scrollView!!.requestLayout()
                    val overflowAmount = (bottomY - scrollOffset - bottomPanelTop).toInt()
                    val newHeight = scrollView!!.height - overflowAmount
                    scrollDelta = previousScroll + overflowAmount
                    scrollView!!.getLayoutParams().height = newHeight
                    scrollView!!.postInvalidate()
                    scrollView!!.requestLayout()
                }
                // ScrollResetRunnable runs after the layout pass requested above.
                scrollView!!.post(ScrollResetRunnable(this))
            }
        }
    }
    var extra: View? = null
    @JvmField
    var rotating = false
    @JvmField
    var frameName: String? = null
    @JvmField
    var tabIndex = 0
    @JvmField
    var isLocked = true

    fun setFrameName(frameName: String?) {
        this.frameName = frameName
    }

    fun onIndexChanged(position: Int) {}
    fun setSaving(saving: Boolean) {
        this.isDirty = saving
    }

    fun setMaxAlpha(maxProgress: Int) {
        this.maxProgress = maxProgress
    }

    /**
     * Runs pending finalizers and then requests garbage collection twice. The VM is free to ignore
     * both requests.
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

    fun setTextBgAlphaProgress(progress: Int) {
        this.textBgAlphaProgress = progress
    }

    fun setRotating(rotating: Boolean) {
        this.rotating = rotating
    }

    fun getStickerMode(): Boolean {
        return isPurchased
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * The layers-loaded flag is kept in its own field, apart from isEditingText (the "edit the top
     * text" flag).
     */
    fun setLayersLoaded(layersLoaded: Boolean) {
        this.layersLoaded = layersLoaded
    }

    fun getLayersLoaded(): Boolean {
        return this.layersLoaded
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    fun getRotating(): Boolean {
        return rotating
    }


    /**
     * Sets colorValue, the template id the layers are stored under (read back by getGridSize()).
     */
    fun setColorValue(templateId: Int) {
        this.colorValue = templateId
    }

    /**
     * Sets textAlphaProgress.
     */
    fun setTextAlpha(alpha: Int) {
        this.textAlphaProgress = alpha
    }

    /**
     * Stores into aspectRatio.
     */
    fun setRatio(ratio: String?) {
        this.aspectRatio = ratio
    }

    /**
     * Stores into tempPath.
     */
    fun setTemplateName(templateName: String?) {
        this.tempPath = templateName
    }

    /**
     * Stores into borderShown, which decides whether onViewTouchBorderHide hides the sticker
     * picker.
     */
    fun setPendingUpdate(pendingUpdate: Boolean) {
        this.borderShown = pendingUpdate
    }

    fun getOriginalBitmap(): Bitmap? {
        return bitmap
    }

    /**
     * Stores the value into backgroundMode, the color mode used for the next sticker.
     */
    fun setImagePath(path: String?) {
        this.backgroundMode = path
    }

    fun onStateChange(state: Boolean) {}

    /**
     * Only text stickers whose border is showing receive the shadow colour; the others keep their
     * own. This throws if canvasLayout is null.
     */
    fun applyShadowColor(color: Int) {
        val count = canvasLayout!!.childCount
        for (i in 0 until count) {
            val child = canvasLayout!!.getChildAt(i)
            if (child is TextStickerView) {
                val textView = child
                if (textView.isBorderVisible()) {
                    textView.applyShadowColor(color)
                }
            }
        }
    }

    /**
     * Gives each selected text a solid background color, using the alpha on textBgAlphaSeekBar,
     * and sets lastColorCode to "0", the no-drawable value that showViewProperties checks for.
     */
    fun setChildBackground(color: Int) {
        val count = canvasLayout!!.childCount
        for (i in 0 until count) {
            val child = canvasLayout!!.getChildAt(i)
            if (child is TextStickerView) {
                val textView = child
                if (textView.isBorderVisible()) {
                    // The background alpha comes from textBgAlphaSeekBar, not from the color argument,
                    // so that seek bar must already exist.
                    textView.setTvBgAlpha(textBgAlphaSeekBar!!.progress)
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
     * This returns the selected sticker or text view.
     */
    fun getStickerView(): View? {
        return this.overlayView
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

    /**
     * Layout-change callback: it re-centers the scroll view, slides out any open sticker or text
     * panel and hides the guides.
     */
    override fun resetPanels() {
        centerScrollView()
        if (editToolbar!!.getVisibility() == View.VISIBLE) {
            editToolbar!!.startAnimation(slideOutAnimation)
            editToolbar!!.setVisibility(View.GONE)
        }
        if (textPanelLayout!!.getVisibility() == View.VISIBLE) {
            textPanelLayout!!.startAnimation(slideOutAnimation)
            textPanelLayout!!.setVisibility(View.GONE)
        }
        separatorLine!!.setVisibility(View.GONE)
    }

    /**
     * Returns to the main toolbars. It closes the edit panels, shows the texture row for a cropped
     * texture, slides the bottom panel back in if hidden, and finally clears every selection and
     * the side panel.
     */
    fun showToolbars() {
        centerScrollView()
        if (editToolbar!!.getVisibility() == View.VISIBLE) {
            editToolbar!!.startAnimation(slideOutAnimation)
            editToolbar!!.setVisibility(View.GONE)
        }
        if (textPanelLayout!!.getVisibility() == View.VISIBLE) {
            textPanelLayout!!.startAnimation(slideOutAnimation)
            textPanelLayout!!.setVisibility(View.GONE)
        }
        if (hasCroppedImage) {
            textureLayout!!.setVisibility(View.VISIBLE)
        }
        if (bottomPanelLayout!!.getVisibility() == View.GONE) {
            // Pending animations are cleared first, so the slide-in starts from the beginning.
            bottomPanelLayout!!.clearAnimation()
            textPanelLayout!!.clearAnimation()
            bottomPanelLayout!!.setVisibility(View.VISIBLE)
            bottomPanelLayout!!.startAnimation(slideInAnimation)
        }

        editToolbar!!.clearAnimation()
        textPanelLayout!!.clearAnimation()
        hideAllControls()
        hideSidePanel()
    }

    /**
     * Slides the layer panel out to the left over 200 ms and posts EditorLayoutResetRunnable after
     * the same delay. It does nothing when the panel is hidden or missing.
     */
    fun hideSidePanel() {
        if (frameContainer?.getVisibility() == View.VISIBLE && frameContainer != null) {
            frameContainer!!.animate().translationX(-frameContainer!!.getRight().toFloat())
                .setDuration(200).setInterpolator(AccelerateInterpolator()).start()
            Handler().postDelayed(EditorLayoutResetRunnable.INSTANCE, 200)
        }
    }

    /**
     * Clears the border of every text and image sticker and hides the guides. After this, the
     * selection-based panel controls have no selected view to act on until a new touch selects
     * one.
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

    /**
     * Opens a PICK chooser for images. The result returns as request 807 and goes to the cropper
     * with free-style ratios.
     */
    fun openGalleryPicker() {
        val intent = Intent()
        intent.setType("image/*")
        intent.setAction("android.intent.action.PICK")
        startActivityForResult(
            Intent.createChooser(
                intent,
                resources.getString(R.string.select_picture)
            ), 807
        )
    }

    /**
     * Asks a camera app to write to .temp.jpg in external storage through the FileProvider URI
     * given as the "output" extra. The result returns as request 805.
     */
    fun launchCamera() {
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        this.outputFile = File(Environment.getExternalStorageDirectory(), ".temp.jpg")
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
     * While a view is pressed or dragged, an image sticker's alpha and hue fill their bars, and
     * the sticker toolbar, plus for stickers and texts the effects and text panels, are hidden.
     */
    fun syncSeekBars(v: View, event: MotionEvent) {
        if (v is StickerView) {
            alphaSeekBar!!.setProgress(v.stAlphaProg)
            hueSeekBar!!.setProgress(v.get_sticker_HueProg())
        } else {
            editToolbar!!.setVisibility(View.GONE)
        }
        if (v is StickerView) {
            effectsLayout!!.setVisibility(View.GONE)
            textPanelLayout!!.setVisibility(View.GONE)
            editToolbar!!.setVisibility(View.GONE)
        }

        if (v is TextStickerView) {
            effectsLayout!!.setVisibility(View.GONE)
            textPanelLayout!!.setVisibility(View.GONE)
            editToolbar!!.setVisibility(View.GONE)
        }
    }

    /**
     * On release, shows the text panel for a text view or the sticker toolbar for an image
     * sticker, each with ViewRevealRunnable posted after layout (0 for text, 1 for a sticker), and
     * hides the guides.
     */
    fun showPanelForView(v: View?, event: MotionEvent) {
        if (extra !== overlayView) {
            bottomPanelLayout!!.setVisibility(View.VISIBLE)
            textEditLayout!!.setVisibility(View.VISIBLE)
        }
        if (v is TextStickerView) {
            if (textPanelLayout!!.getVisibility() == View.GONE) {
                textPanelLayout!!.setVisibility(View.VISIBLE)
                textPanelLayout!!.startAnimation(slideInAnimation)
                textPanelLayout!!.post(ViewRevealRunnable(0, this, v))
            }
            // A nonzero remembered text alpha is put back on the bar, which also reapplies it to
            // the selected text through onProgressChanged.
            if (mode != 0 && textAlphaSeekBar != null) {
                textAlphaSeekBar!!.progress = mode
            }
        }
        if (v is StickerView) {
            if (editToolbar!!.getVisibility() == View.GONE) {
                // The colour type is compared through toString(), so only the exact text "white"
                // picks colorLayout; any other value shows hueLayout.
                if (v.getStColorType().toString() == "white") {
                    colorLayout!!.setVisibility(View.VISIBLE)
                    hueLayout!!.visibility = View.GONE
                } else {
                    colorLayout!!.setVisibility(View.GONE)
                    hueLayout!!.visibility = View.VISIBLE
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

    /**
     * Reset confirmation dialog. Only the confirm button has a listener, ResetDialogListener.
     */
    fun showResetDialog() {
        SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("Are you sure?").setContentText("Refreshing your templates!").setConfirmText("Reset")
            .setCancelText("Cancel")
            .setConfirmClickListener(ResetDialogListener(this))
            .show()
    }

    fun showLogoHintOnce() {
        // The stored flag makes the hint appear only the first time.
        if (logoPreference.getInt(ImageHelper.logoHintKey(), 0) == 0) {
            logoPreference.putInt(ImageHelper.logoHintKey(), 1)
            Handler().postDelayed(LogoHintRunnable(this), 1000)
        }
    }
    var duplicateImage: ImageView? = null


    /**
     * Opens this app's details page in the system settings, using request code 101.
     */
    fun openAppSettings(){
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        )
        startActivityForResult(intent, 101)
    }


    /**
     * Callback form of openLastTextLayer.
     */
    override fun onOpenTextLayer() {
        openLastTextLayer()
    }
    fun onIndexSelected(i: Int) {}
    /**
     * Back closes one thing at a time: a back-stack fragment first, then the open panel or its
     * options. It asks about unsaved work only when nothing closable is open.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount>=1){
            supportFragmentManager.popBackStack()
        }else{
            // While textPanelLayout is showing, back first hides the textEditLayout options and re-centres
            // the scroll view. Only a press with those options already closed asks about unsaved
            // work.
            if (textPanelLayout!!.visibility==View.VISIBLE) {
                if (textEditLayout!!.visibility==View.VISIBLE) {
                    hideOptionsPanel()
                    centerScrollView()
                } else {
                    showUnsavedDialog()
                }

            } else if (editToolbar!!.visibility==View.VISIBLE){
                if (bottomPanelLayout!!.visibility==View.VISIBLE) {
                    collapseTopPanel()
                    centerScrollView()
                } else {
                    showUnsavedDialog()
                }
            }else if (stickerPickerLayout!!.visibility==View.VISIBLE){

                // Back with the sticker picker open closes it and restores the done label, the
                // transparent sticker-area background and the layers button.
                stickerPickerLayout!!.visibility= View.GONE
                doneText!!.visibility= View.VISIBLE
                addStickerLayout!!.setBackgroundResource(R.drawable.social_trans_bg)
                layersButton?.visibility= View.VISIBLE

            }else{
                // With no picker open, the bottom, effects, background and layer panels are
                // checked in that order, and only the first one found open is closed.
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
                        animate()?.translationX(-right.toFloat())?.setDuration(200)
                            ?.setInterpolator(AccelerateInterpolator())?.start()
                    }

                    Handler().postDelayed(EditorLayoutResetRunnable.INSTANCE, 200)

                }else{
                    showUnsavedDialog()

                }

            }
        }
    }
    /**
     * Leave and Save both go to ButtonClickListener, with 0 and 1 telling them apart.
     */
    fun showUnsavedDialog() {
        SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("Are you sure?")
            .setContentText("We notice that your work not saved! Please Tap \"SAVE\" to save your creation")
            .setConfirmText("Leave")
            .setCancelText("Save")
            .setConfirmClickListener(ButtonClickListener(0,this))
            .setCancelClickListener(ButtonClickListener(1,this))
            .show()

    }

    /**
     * Drops the view and adapter references and clears the loaded lists. It then starts
     * EditorCleanupRunnable on a new thread, clears Glide's memory cache and requests garbage
     * collection. Any Throwable is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.pause()
            }
            textPanelLayout = null
            fontAdapter = null
            fontsShowLayout = null
            colorShowLayout = null
            bgShowLayout = null
            shadowShowLayout = null
            imageTabLayout = null
            backgroundTabLayout = null
            bottomBar = null
            colorLayout = null
            effectTabLayout = null
            addStickerLayout = null
            logoLayout = null
            addTextLayout = null
            controlsShowStickerLayout = null
            effectViewLayout = null
            filterViewLayout = null
            colorOpacityLinear = null
            centerLayout = null
            removeLayout = null
            stickerTabLabel = null
            effectsLayout = null
            controlStickerLayout = null
            duplicateStickerLayout = null
            duplicateTextImage = null
            stickerPickerLayout = null
            textureLayout = null
            editImage = null
            editToolbar = null
            slideOutAnimation = null
            slideInAnimation = null
            alphaSeekBar = null
            hueSeekBar = null
            opacityBar = null
            lineSpacingSeekBar = null
            shadowBlurSeekBar = null
            shadowSeekBar = null
            textCurveSeekBar = null
            backButton = null
            textEditLayout = null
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
            Thread(EditorCleanupRunnable(this)).start()
            Glide.get(this).clearMemory()
            forceGarbageCollection()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        forceGarbageCollection()
    }


    /**
     * The footer animation runs only while the editor is in the foreground.
     */
    override fun onPause() {
        super.onPause()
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
        if (hasFocus) {
            val view = anchorView!!
            // immersive sticky full-screen flags
            view.systemUiVisibility = systemUiFlags
        }
    }

    fun showSaveErrorDialog() {
        // The dialog can be cancelled with back, and the OK button dismisses it.
        val dialog = Dialog(this, R.style.ThemeWithCorners)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.post_errorr_dialog)
        val freed = dialog.findViewById<View>(R.id.txt_free) as TextView
        val ok = dialog.findViewById<View>(R.id.btn_yes) as Button
        val errorTitle = dialog.findViewById<View>(R.id.txterorr) as TextView
        errorTitle.typeface=bodyTypeface
        freed.typeface=bodyTypeface
        ok.typeface=bodyTypeface

        ok.setOnClickListener(DismissDialogListener(dialog))
        dialog.show()
    }
    /**
     * Applies one color to every selected text and image sticker and mirrors it into the matching
     * picker. If there is no canvas, nothing happens.
     */
    fun applyColorToViews(color: Int) {
        (canvasLayout?.childCount)?.let {
            for (index in 0 until it) {
                val childAt = canvasLayout!!.getChildAt(index)
                if (childAt is TextStickerView) {
                    if (childAt.isBorderVisible()) {
                        childAt.setTvTextColor(color)
                        defaultTextColor = color
                        colorPicker!!.setSelectedColor(color)
                    }
                }

                if (childAt is StickerView) {
                    if (childAt.isBorderVisible()) {
                        // For an active image sticker, the colour is stored in stickerColor and
                        // mirrored in stickerColorPicker.
                        childAt.setStColor(color)
                        stickerColor = color
                        stickerColorPicker!!.setSelectedColor(color)
                    }

                }
            }
        }
    }

    fun getSavedPath(): String? = savedPath

    fun readControlPanel(): ControlPanel? = controlFragment

    fun readFontName(): String = fontName

    fun readCurrentColorName(): String = currentColorName

    fun readColorExtra(): String? = colorExtra

    /**
     * selectedIndex is set only here.
     */
    fun updateSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * The drag handle switches back to the up arrow, and textEditLayout is hidden before the layout
     * pass is requested.
     */
    fun hideOptionsPanel() {
        textPanelToggleButton!!.animate().setDuration(500).start()
        textPanelToggleButton!!.setBackgroundResource(R.drawable.social_text_drag_up)
        textPanelLayout!!.startAnimation(slideOutAnimation)
        textEditLayout!!.visibility = View.GONE
        textPanelLayout!!.requestLayout()
        textPanelLayout!!.postInvalidate()
        textPanelLayout!!.post(OptionsPanelRunnable(this))
    }

    /**
     * Marks the font tab as selected and five other labels as normal. It leaves fontSpacingLabel's
     * color untouched.
     */
    fun highlightFirstTab() {
        fontControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_selected))
        fontStyleLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        fontCurveLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        colorControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        shadowControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        moveControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
        bgControlLabel!!.setTextColor(ContextCompat.getColor(this, R.color.tabtextcolor_normal))
    }
    var selectedIndex:Int=0
    var shadowText:TextView?=null
    var bottomControlsId = 0
    var bottomControlsShowId = 0
    lateinit var isDirtyButton: ImageView

    /**
     * This marks fontControlLabel as selected and sets the other seven labels to the normal
     * color. Like every tab method here, it needs all eight labels to be non-null, or
     * the !! throws.
     */
    fun selectFontTab() {
        this.moveControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.shadowControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    /**
     * Returns the rendered poster from btn_done, or null before the first render.
     */
    fun getPosterBitmap(): Bitmap? {
        return this.bitmap
    }

    /**
     * fontStyleLabel becomes the only selected label. highlightStyleTab applies the same colors.
     */
    fun selectStyleTab() {
        this.moveControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.shadowControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    fun highlightStyleTab() {
        this.moveControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.shadowControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    fun getStickers(): ArrayList<Post_StickerInfo> {
        return this.stickerInfos
    }

    fun selectCurveTab() {
        this.moveControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.shadowControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    fun getLayers(): MutableList<PosterRecord> {
        return this.layers
    }

    fun selectColorTab() {
        this.moveControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.shadowControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    fun getTextInfos(): ArrayList<Social_TextInfo> {
        return this.textInfos
    }

    fun getZoomScale(): Float {
        return this.scaleFactor
    }

    /**
     * shadowControlLabel becomes the only selected label. The order of assignments differs from the other
     * tab methods but has no effect on the result.
     */
    fun selectShadowTab() {
        this.moveControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.shadowControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    /**
     * This is an inner class, so it reads canvasLayout, getPendingPath() and getGridSize() from the
     * enclosing editor at the moment onPostExecute runs.
     */
    inner class StickerLoadTask(
        logoEditor: Post_Editor,
        stickerImage: Bitmap?,
        stickerView: ImageView?
    ) :
        AsyncTask<String, Void, String>() {

        // Every branch below starts the element loader with the current grid size.
        override fun onPostExecute(str: String) {
            // All existing views are removed before the loaded layers are rebuilt, so loading
            // again does not stack duplicates.
            canvasLayout?.removeAllViews()
            if (getPendingPath() == "") {
                ElementsLoader().execute(
                    "" + getGridSize(),
                )
            } else {
                val f = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    ".Poster Design Stickers/category1"
                )
                if (f.exists()) {
                    val files = f.listFiles()
                    val count = files.size
                    if (count >= 7) {
                        ElementsLoader().execute(
                            "" + getGridSize(),
                        )
                    } else if (File(getPendingPath()).exists()) {
                        ElementsLoader().execute(
                            "" + getGridSize(),
                        )
                    } else {
                        ElementsLoader().execute(
                            "" + getGridSize(),
                        )
                    }
                } else if (File(getPendingPath()).exists()) {
                    ElementsLoader().execute(
                        "" + getGridSize(),
                    )
                } else {
                    ElementsLoader().execute(
                        "" + getGridSize(),
                    )
                }
            }
        }

        override fun onPreExecute() {

        }

        /**
         * The background step does no work. It only moves onPostExecute to after a pass through
         * the worker thread.
         */
        override fun doInBackground(vararg strArr: String): String {
            return ("yes")
        }

    }

    /**
     * Restores one history record. On the worker thread it copies the record's fields into the
     * editor, and on the main thread it loads the background for USER records, which later leads
     * through setBitmapAndRefresh to StickerLoadTask.
     */
    inner class PostLoader : AsyncTask<String, Void, Boolean>() {
        /**
         * Index into layers. doInBackground sets it and onPostExecute reads it again.
         */
        var index = 0
        /**
         * Passed to the loaders as the position string. It stays "1" unless something assigns it.
         */
        var pageNumber = "1"
        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog is stored through setProgressDialog, so progressDialog, the field that
            // LoadComponentsTask dismisses, points to it.
            setProgressDialog(ProgressDialog(this@Post_Editor))
            getProgressDialog()?.setMessage(resources.getString(R.string.plzwait))
            getProgressDialog()?.setCancelable(false)
            getProgressDialog()?.show()
        }

        override fun doInBackground(vararg params: String): Boolean {
            // When catId is 0, params[0] must parse as an Int or toInt throws.
            // Otherwise the first layer is always used and params is ignored.
            if (catId == 0) {
                index = params[0].toInt()
            } else index = 0
            // Throws if index is outside its range.
            val posterRecord = layers[index]
            // The record id becomes colorValue, the key ElementsLoader uses to read this design's
            // components.
            this@Post_Editor.setColorValue(posterRecord.id.toInt())
            this@Post_Editor.setBackgroundColor(posterRecord.backgroundColor)
            this@Post_Editor.pathValue = posterRecord.backgroundPath
            this@Post_Editor.setRatio(posterRecord.ratio)
            this@Post_Editor.setTemplateName(posterRecord.templateName)
            val alphaText = posterRecord.opacity
            this@Post_Editor.setFrameName(posterRecord.frameName)
            this@Post_Editor.layersData = posterRecord.layersData
            // The record's opacity becomes textAlphaProgress through toInt().
            setTextAlpha(alphaText.toInt())
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // pageNumber is converted to an Int and back, so it must hold only digits; "1" stays
            // "1".
            val item = pageNumber.toInt().toString()
            if (layers[index].type == "USER") {
                // With a nonzero catId the saved file goes through loadProfile, otherwise
                // pathValue goes through loadTempImage. Both pass "created", so
                // setBitmapAndRefresh starts StickerLoadTask.
                if (catId != 0) {
                    this@Post_Editor.loadProfile(aspectRatio, item, getSavedPath(), "created")
                } else {
                    this@Post_Editor.loadTempImage(aspectRatio, item, getPendingPath(), "created")
                }
            }
        }
    }

    /**
     * Builds stickerMap on a worker thread. For a saved design the rows come from HistoryDatabase
     * under getGridSize(). For a template, the percent-based sticker and text infos become
     * pixel-based component objects. onPostExecute then starts LoadComponentsTask.
     */
    private inner class ElementsLoader : AsyncTask<String, Void, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean {
            val database: HistoryDatabase = HistoryDatabase.getInstance(applicationContext)
            val stickerList: ArrayList<TextComponentInfo>
            var componentList: ArrayList<ComponentInfo>
            // With catId 0, components come from the history database. Otherwise they
            // are rebuilt from the current stickers and text infos.
            if (catId == 0) {
                stickerList = database.getTextComponents(getGridSize())
                componentList = database.getComponents(getGridSize(), "STICKER")
            } else {
                stickerList = arrayListOf()
                componentList = arrayListOf()
                val stickerCount: Int = getStickers().size
                var stickerIndex = 0
                while (stickerIndex < stickerCount) {
                    // percentX is the pixel span from posX to width, both read as percents of the
                    // canvas width; for example, 10 to 40 on 1080px gives 324.
                    val percentX: Int =
                        this@Post_Editor.percentToPixels(
                            getStickers()[stickerIndex].posX.toFloat(),
                            this@Post_Editor.getStickers()[stickerIndex].width
                                .toFloat()
                        )
                    // percentW is the same span on the height, from posY to height; for example,
                    // 20 to 50 on 1350px gives 405.
                    val percentW: Int =
                        this@Post_Editor.percentDiffToHeight(
                            getStickers()[stickerIndex].posY.toFloat(),
                            this@Post_Editor.getStickers()[stickerIndex].height
                                .toFloat()
                        )

                    // Small sizes are raised: below 10 becomes 20 and 11 to 20 becomes 35, while
                    // exactly 10 matches neither case and stays 10.
                    val adjustedX = when {
                        percentX < 10 -> 20
                        percentX > 10 && percentX <= 20 -> 35
                        else -> percentX
                    }

                    val adjustedW = when {
                        percentW < 10 -> 20
                        percentW > 10 && percentW <= 20 -> 35
                        else -> percentW
                    }
                    val imagePath: String = getStickers()[stickerIndex].imagePath ?: ""
                    // A null or empty rotation means 0. Any other text must parse as a Float.
                    val imageName: Float = getStickers()[stickerIndex].rotation
                        ?.takeIf { it.isNotEmpty() }?.toFloat()
                        ?: 0.0f
                    // The position comes from percentToWidth and percentToHeight; for example,
                    // posX 25 on a 1080px canvas gives 270.0. The color type is fixed to
                    // "colored".
                    componentList.add(
                        ComponentInfo(
                            posId,
                            this@Post_Editor.percentToWidth(
                                getStickers()[stickerIndex].posX.toFloat()
                            ),
                            this@Post_Editor.percentToHeight(
                                getStickers()[stickerIndex].posY.toFloat()
                            ),
                            adjustedX,
                            adjustedW,
                            imageName,
                            0.0f,
                            "",
                            "STICKER",
                            getStickers()[stickerIndex].order.toInt(),
                            0,
                            0xff,
                            0,
                            0,
                            0,
                            0,
                            getStickers()[stickerIndex].tintColor ?: "",
                            "colored",
                            1,
                            0,
                            imagePath,
                            "",
                            "",
                            null,
                            null
                        )
                    )
                    stickerIndex++
                }
                val textCount: Int = getTextInfos().size
                var textIndex = 0
                while (textIndex < textCount) {
                    // Color.parseColor throws for a text color that is not a valid color string.
                    // The height uses percentDiffToHeightRounded, so it is 1.5 times the span,
                    // while stickers use percentDiffToHeight.
                    stickerList.add(
                        TextComponentInfo(
                            posId,
                            getTextInfos()[textIndex].text ?: "",
                            getTextInfos()[textIndex].fontName ?: "",
                            Color.parseColor(getTextInfos()[textIndex].textColor),
                            0x64,
                            Color.BLACK,
                            0,
                            "0",
                            Color.BLACK,
                            0,
                            this@Post_Editor.percentToWidth(getTextInfos()[textIndex].posX.toFloat()),
                            this@Post_Editor.percentToHeight(getTextInfos()[textIndex].posY.toFloat()),
                            this@Post_Editor.percentToPixels(
                                getTextInfos()[textIndex].posX.toFloat(),
                                getTextInfos()[textIndex].width.toFloat()
                            ),
                            this@Post_Editor.percentDiffToHeightRounded(
                                getTextInfos()[textIndex].posY.toFloat(),
                                getTextInfos()[textIndex].height.toFloat()
                            ),
                            getTextInfos()[textIndex].rotation.toFloat(),
                            "TEXT",
                            getTextInfos()[textIndex].order.toInt(),
                            0,
                            0,
                            0,
                            0,
                            0,
                            "", "", ""
                        )
                    )
                    textIndex++
                }
            }
            // The database is closed here. Only the in-memory lists are used after this point.
            database.close()
            // A new map replaces the old one, keyed by id. Components are added after texts, so a
            // component with the same id as a text replaces it.
            setTagMap(HashMap())
            stickerList.forEach { item ->
                getTagMap()!![item.id] = item
            }
            componentList.forEach { item ->
                getTagMap()!![item.id] = item
            }
            return true
        }

        // The map is complete: the views are built from it on the main thread.
        override fun onPostExecute(result: Boolean?) {
            LoadComponentsTask().execute()
        }
    }

    /**
     * Rebuilds a missing sticker file from a bundled drawable. doInBackground finds the drawable
     * by name and saves it under the component's imageName, and onPostExecute counts the layer
     * and, if the save succeeded, adds the sticker view.
     */
    private inner class ImageElementLoader(element: Any) : AsyncTask<String, Void, Boolean>() {
        var displayName: String? = null
        var element = element

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): Boolean {
            val drawableName = params[0]
            // element must be a ComponentInfo, and its imageName becomes the saved file's name.
            displayName = (element as ComponentInfo).imageName
            try {
                // An unknown name gives resource id 0, which makes the decode fail. The exception
                // is caught, and the result is false.
                val originalBitmap = BitmapFactory.decodeResource(
                    resources, resources.getIdentifier(drawableName, "drawable", packageName)
                )
                return if (originalBitmap != null) {
                    ImageHelper.saveBitmap(this@Post_Editor, originalBitmap, displayName!!)
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // Every finished loader counts as one layer, whether or not the file could be written.
            this@Post_Editor.setSelectedPosition(getSelectedPosition() + 1)
            // The dialog is released only once the tag map size equals getSelectedPosition(). Until
            // then each loader just advances the count.
            if (getTagMap()!!.size == getSelectedPosition()) {
                this@Post_Editor.setLayersLoaded(true)
            }
            if (result == true) {
                val bitmapOverlay = StickerView(this@Post_Editor)
                canvasLayout!!.addView(bitmapOverlay)
                bitmapOverlay.setMainLayoutWH(canvasWidth, canvasHeight)
                bitmapOverlay.setParentSize(
                    getMainLayout(this@Post_Editor).width.toFloat(),
                    getMainLayout(this@Post_Editor).height.toFloat()
                )
                bitmapOverlay.set_STView_ComponentInfo(element as ComponentInfo)
                bitmapOverlay.setId(IdGenerator.nextId())
                bitmapOverlay.setTouchScale(getTouchX(), getZoomScale())
                bitmapOverlay.setOnTouchCallbackListener(this@Post_Editor)
                bitmapOverlay.setBorderVisibility(false)
            }
            if (getLayersLoaded()) {
                getProgressDialog()?.dismiss()
            }
        }
    }
    lateinit var optionsLayout: LinearLayout
    lateinit var toolsLayout: LinearLayout
    lateinit var headerText: TextView
    lateinit var progressText: TextView
    lateinit var labelText: TextView
    @JvmField
    var seekProgress: Int = 0

    // Rebuilds the saved sticker and text layers on the canvas, then hides the progress dialog.
    private inner class LoadComponentsTask : AsyncTask<Any, Void, Boolean>() {

        override fun doInBackground(vararg params: Any): Boolean {
            return true
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            try {
                // The progress dialog is dismissed before any view is built, and a failure to
                // dismiss is only logged.
                progressDialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Keys are sorted, so layers are added in ascending id order, and later ones draw on
            // top; for example, ids 3, 7 and 12 stack from bottom to top.
            val keys = ArrayList(stickerMap!!.keys)
            Collections.sort(keys)
            val size = keys.size
            for (i in 0 until size) {
                val item = stickerMap!![keys[i]]
                if (item is ComponentInfo) {
                    val path = item.stickerPath
                    // With an empty stickerPath, the sticker is rebuilt from its component info
                    // alone and counted at once.
                    if (path == "") {
                        try {
                            val sticker = StickerView(this@Post_Editor)
                            canvasLayout!!.addView(sticker)
                            sticker.setMainLayoutWH(canvasWidth, canvasHeight)
                            sticker.setParentSize(mainLayout!!.width.toFloat(), mainLayout!!.height.toFloat())
                            sticker.setFromAddText(false)
                            sticker.set_STView_ComponentInfo(item)
                            sticker.id = IdGenerator.nextId()
                            sticker.setTouchScale(getTouchX(), getZoomScale())
                            sticker.setOnTouchCallbackListener(this@Post_Editor)
                            sticker.setBorderVisibility(false)
                            sticker.setMultiTouchEnabled(sticker.setTouchDragEnabled(false))
                            // The counter is advanced here because continue skips the shared
                            // increment at the end of the loop.
                            selectedPosition++
                            continue
                        } catch (e: ArrayIndexOutOfBoundsException) {
                            e.printStackTrace()
                            // An ArrayIndexOutOfBoundsException skips this layer without counting
                            // it.
                            continue
                        }
                    }
                    val stickerDir = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        ".Poster Design Stickers/category1"
                    )
                    // If the sticker folder cannot be created, a toast is shown and the rebuild
                    // stops, leaving the remaining layers off the canvas.
                    if (!stickerDir.exists() && !stickerDir.mkdirs()) {
                        Log.d("", "Can't create directory to save image.")
                        Toast.makeText(
                            this@Post_Editor,
                            this@Post_Editor.resources.getString(R.string.create_dir_err),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // Both branches rebuild the sticker the same way.
                    if (File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                            ".Poster Design Stickers/category1"
                        ).exists()
                    ) {
                        val file = File(path)
                        if (file.exists()) {
                            val sticker = StickerView(this@Post_Editor)
                            canvasLayout!!.addView(sticker)
                            sticker.setMainLayoutWH(canvasWidth, canvasHeight)
                            sticker.setParentSize(mainLayout!!.width.toFloat(), mainLayout!!.height.toFloat())
                            sticker.setFromAddText(false)
                            sticker.setMultiTouchEnabled(sticker.setTouchDragEnabled(false))
                            sticker.set_STView_ComponentInfo(item)
                            sticker.id = IdGenerator.nextId()
                            sticker.setTouchScale(getTouchX(), getZoomScale())
                            sticker.setOnTouchCallbackListener(this@Post_Editor)
                            sticker.setBorderVisibility(false)
                        } else if (file.name.replace(".png", "").length < 7) {
                            // A missing file whose name without ".png" is shorter than 7
                            // characters is rebuilt from a drawable; for example, "s12.png" gives
                            // "s12".
                            stickerMissing = false
                            // ImageElementLoader counts this layer itself when it finishes, so the
                            // loop skips its own increment.
                            ImageElementLoader(item).execute(file.name.replace(".png", ""))
                            continue
                        } else if (shouldShowMissingDialog) {
                            // The dialog flag is cleared after the first missing file, so later
                            // missing layers get no dialog, although they are still counted.
                            stickerMissing = true
                            showMissingStickerDialog()
                            shouldShowMissingDialog = false
                        }
                    } else {
                        val file = File(path)
                        if (file.exists()) {
                            val sticker = StickerView(this@Post_Editor)
                            canvasLayout!!.addView(sticker)
                            sticker.setMainLayoutWH(canvasWidth, canvasHeight)
                            sticker.setParentSize(mainLayout!!.width.toFloat(), mainLayout!!.height.toFloat())
                            sticker.setFromAddText(false)
                            sticker.setMultiTouchEnabled(sticker.setTouchDragEnabled(false))
                            sticker.set_STView_ComponentInfo(item)
                            sticker.id = IdGenerator.nextId()
                            sticker.setTouchScale(getTouchX(), getZoomScale())
                            sticker.setOnTouchCallbackListener(this@Post_Editor)
                            sticker.setBorderVisibility(false)
                        } else if (file.name.replace(".png", "").length < 7) {
                            stickerMissing = false
                            ImageElementLoader(item).execute(file.name.replace(".png", ""))
                            continue
                        } else if (shouldShowMissingDialog) {
                            stickerMissing = true
                            showMissingStickerDialog()
                            shouldShowMissingDialog = false
                        }
                    }
                } else {
                    // Anything that is not a ComponentInfo is treated as a TextComponentInfo and
                    // must be non-null.
                    val textStickerView = TextStickerView(this@Post_Editor)
                    canvasLayout!!.addView(textStickerView)
                    textStickerView.setParentSize(mainLayout!!.width.toFloat(), mainLayout!!.height.toFloat())
                    textStickerView.setTVFromAddText(false)
                    val textComponentInfo = item as TextComponentInfo?
                    textStickerView.setTextInfo(textComponentInfo!!, false)
                    textStickerView.id = IdGenerator.nextId()
                    textStickerView.setTouchScale(getTouchX(), getZoomScale())
                    textStickerView.setOnTouchCallbackListener(this@Post_Editor)
                    textStickerView.setBorderVisibility(false)
                    // Each text layer overwrites the remembered text settings, so after loading
                    // they hold the last text's values.
                    defaultTextColor = textComponentInfo.textColor
                    textAlphaProgress = textComponentInfo.textAlpha
                    textShadowProgress = textComponentInfo.shadowProg
                    fontName = textComponentInfo.fontName
                    lastColorCode = textComponentInfo.bgDrawable
                    textBgAlphaProgress = textComponentInfo.bgAlpha
                }
                selectedPosition++
            }
            // The canvas shakes only when every map entry was counted here. If any layer was left
            // to ImageElementLoader, the counts differ, and that loader dismisses the dialog
            // instead.
            if (stickerMap!!.size == selectedPosition && shakeOnLoad) {
                progressDialog?.dismiss()
                YoYo.with(Techniques.Shake).duration(700L).repeat(1).playOn(canvasLayout)
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }
    }

    // ---- members that the handlers call ----

    /** Set once every layer of a loaded design is on the canvas (ImageElementLoader). */
    private var layersLoaded = false

    /** The canvas shakes once every layer of a loaded design is in. */
    var shakeOnLoad = true

    /** A sticker file of a loaded design is missing and could not be rebuilt. */
    var stickerMissing = false

    /** The missing-sticker dialog is shown once per editor. */
    var shouldShowMissingDialog = true

    /** Layer data kept with the history record and read back with it. */
    var layersData: String = ""

    /** Cleared once a save has gone into the history. */
    var isChanged = false

    /** Whether the poster file was written. */
    var saveResult = false

    /**
     * Color dialog whose choice goes to ColorPickerSelectListener. btnColorBackgroundPic opens it.
     */
    fun showBackgroundColorPicker(isFromTextDialog: Boolean) {
        AmbilWarnaDialog(this, accentColor, isFromTextDialog, ColorPickerSelectListener(this)).show()
    }

    /** Applies [action] to every selected text sticker. */
    private fun forEachSelectedText(action: (TextStickerView) -> Unit) {
        val layout = canvasLayout ?: return
        for (index in 0 until layout.childCount) {
            val child = layout.getChildAt(index)
            if (child is TextStickerView && child.isBorderVisible()) action(child)
        }
    }

    // The shadow arrows shift the text shadow of the selected texts by one step.
    fun moveShadowTop() = forEachSelectedText { it.moveShadow(0, -2) }

    fun moveShadowBottom() = forEachSelectedText { it.moveShadow(0, 2) }

    fun moveShadowLeft() = forEachSelectedText { it.moveShadow(-2, 0) }

    fun moveShadowRight() = forEachSelectedText { it.moveShadow(2, 0) }

    fun onCenterFontClicked() = forEachSelectedText { it.alignCenter() }

    /**
     * The alignment button left-aligns the selected texts through alignAllViews.
     */
    fun onAlignmentFontClicked() = alignAllViews()

    fun onRightFontClicked() = forEachSelectedText { it.alignRight() }

    fun onUnderlineFontClicked() = forEachSelectedText { it.toggleUnderline() }

    fun onBoldFontClicked() = forEachSelectedText { it.toggleBold() }

    fun onCapitalFontClicked() = forEachSelectedText { it.toggleCaps() }

    fun onItalicFontClicked() = forEachSelectedText { it.toggleItalic() }

    /** Only the given control-tab label takes the selected colour. */
    private fun selectControlTab(selected: TextView?) {
        // All eight labels must be non-null, or the !! throws.
        for (label in arrayOf(moveControlLabel, fontControlLabel, fontStyleLabel, fontSpacingLabel, fontCurveLabel,
            colorControlLabel, shadowControlLabel, bgControlLabel)) {
            // The match is by reference, so passing null leaves every label in the normal color.
            val color = if (label === selected) R.color.tabtextcolor_selected else R.color.tabtextcolor_normal
            label!!.setTextColor(ContextCompat.getColor(this, color))
        }
    }

    fun showSpacingControls() = selectControlTab(fontSpacingLabel)

    fun showBackgroundControls() = selectControlTab(bgControlLabel)

    /** Closes the panels that would cover the layer panel before it slides in. */
    fun prepareLayerControls() {
        effectsLayout!!.visibility = View.GONE
        backgroundLayout!!.visibility = View.GONE
        stickerPickerLayout!!.visibility = View.GONE
    }

    /** Applies the immersive full-screen flags to the decor view. */
    fun setupSystemUi() {
        anchorView!!.systemUiVisibility = systemUiFlags
    }

    /** A background that could not be loaded shows the load-error dialog (OK closes the editor). */
    fun handleLoadFailure() {
        showLoadErrorDialog()
    }

    /** Enough free memory to write the captured poster and its thumbnail. */
    fun canSave(): Boolean {
        // Needs free heap above twice the poster's byte count; for example, a 1080 by 1080 ARGB
        // poster of 4,665,600 bytes needs more than 9,331,200. With no rendered poster the answer
        // is false.
        val poster = bitmap ?: return false
        val runtime = Runtime.getRuntime()
        // Free heap is the maximum heap minus what is in use, where in-use is the total minus the
        // free amount.
        val free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
        return free > poster.byteCount * 2L
    }

    /** The background file a saved design reopens with: pathValue, which PostLoader restores. */
    fun getBackgroundPath(): String = pathValue ?: ""

    /** The background written to a file for the history record becomes the path it reopens with. */
    fun setEncodedImage(path: String) {
        pathValue = path
    }

    /** Stored with the record and restored into tempPath by setTemplateName. */
    fun getTemplateName(): String = tempPath ?: ""

    /** Stored with the record and restored by setFrameName. */
    fun getFrameName(): String? = frameName

    /** Stored with the record and restored by setBackgroundColor. */
    fun getBackgroundColor(): String = currentColorName

    /** Tells the user that a sticker file of the loaded design is missing. */
    fun showMissingStickerDialog() {
        // The OK button has no listener of its own, so it only closes the dialog.
        AlertDialog.Builder(this).setMessage(R.string.sticker_missing).setPositiveButton(R.string.ok, null).show()
    }
}
