package com.telrebex.postermaker.socialpostplanner.social_activity

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.view.MotionEvent
import android.view.View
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
import androidx.fragment.app.Fragment
import com.karumi.dexter.Dexter
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_StickerInfo
import com.telrebex.postermaker.socialpostplanner.post_builder.Social_TextInfo
import com.telrebex.postermaker.socialpostplanner.post_views.Post_AutoFitET
import com.telrebex.postermaker.socialpostplanner.post_views.Post_SaparateLine
import lib.ads.mobile.sdk.interstitial.InterstitialAdHolder
import lib.poster.editor.core.panel.ControlFragment
import lib.poster.editor.core.panel.PanelListener
import lib.poster.editor.core.panel.StickerTouchListener
import lib.poster.editor.core.text.TextComponentInfo
import lib.poster.editor.core.text.TextStickerView
import lib.poster.editor.core.fragment.EditingFragment
import lib.poster.editor.core.bitmap.BitmapScaler
import lib.poster.editor.core.sticker.StickerView
import lib.poster.editor.core.adapter.BackgroundAdapter
import lib.poster.editor.core.adapter.FontAdapter
import lib.poster.editor.core.adapter.FrameAdapter
import lib.poster.editor.core.model.PosterRecord
import lib.poster.editor.core.callback.ColorSelectListener
import lib.poster.editor.core.callback.SliderListener
import lib.poster.editor.core.prefs.LastShownStore
import lib.poster.editor.core.index.IndexChangeListener
import lib.poster.editor.core.listener.AddTextCancelListener
import lib.poster.editor.core.listener.AddTextConfirmListener
import lib.poster.editor.core.listener.CameraPermissionErrorListener
import lib.poster.editor.core.listener.CameraPermissionListener
import lib.poster.editor.core.listener.CapturePermissionErrorListener
import lib.poster.editor.core.listener.CapturePermissionListener
import lib.poster.editor.core.listener.ColorDialogListener
import lib.poster.editor.core.listener.GalleryPermissionErrorListener
import lib.poster.editor.core.listener.GalleryPermissionListener
import lib.poster.editor.core.listener.StoragePermissionErrorListener
import lib.poster.editor.core.listener.StoragePermissionListener
import uz.shift.colorpicker.LineColorPicker
import yuku.ambilwarna.AmbilWarnaDialog
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * The editor implements these callbacks itself, so it is passed directly as the listener for
 * panels, stickers, seek bars and color selection.
 */
class Post_Editor : Post_Base(), View.OnClickListener, IndexChangeListener,
    SeekBar.OnSeekBarChangeListener, SliderListener, PanelListener,
    StickerTouchListener, ColorSelectListener, StickerView.StickerListener, TextStickerView.TextListener {

    var backgroundLayout: LinearLayout? = null
    lateinit var footerLayout: LinearLayout
    lateinit var imageTabLabel: TextView
    lateinit var backgroundButton: ImageView
    lateinit var bgTabLabel: TextView
    lateinit var curveText: TextView
    lateinit var adsLayout: RelativeLayout
    lateinit var loadingLayout: LinearLayout
    val decodeOptions = BitmapFactory.Options()
    lateinit var backgroundImage2: ImageView
    lateinit var overlayView: View
    lateinit var backgroundBlurImage: ImageView
    lateinit var layoutTemplate: RelativeLayout
    lateinit var addTextLayout: RelativeLayout
    lateinit var layoutSticker: RelativeLayout
    var outputFile: File? = null
    var photoView: ImageView? = null
    lateinit var controlsShowStickerLayout: LinearLayout
    var bitmap: Bitmap? = null
    var defaultAlpha2 = 100
    lateinit var separatorLine: Post_SaparateLine
    lateinit var imageView: ImageView
    lateinit var bottomLayout3: LinearLayout
    var tempPath: String? = null
    var shadowColorPicker: LineColorPicker? = null
    var layoutFont: RelativeLayout? = null
    var canvasWidth: Int = 0
    var cameraStickerButton: ImageView? = null
    lateinit var effectsLayout: LinearLayout
    lateinit var fontCurveLabel: TextView
    var isEnabled = true
    lateinit var bgControlLabel: TextView
    lateinit var backgroundMode: String
    lateinit var slideOutAnimation: Animation
    var slideInAnimation: Animation? = null
    var dragX = 0f
    lateinit var fontControlLabel: TextView
    lateinit var scrollView: ScrollView
    lateinit var backgroundColorPicker: LineColorPicker
    var blurProgress: Int = 0
    lateinit var pathValue: String
    var mode: Int = 0
    lateinit var backgroundAdapter: BackgroundAdapter
    var fontAdapter: FontAdapter? = null
    var alphaSeekBar2: SeekBar? = null
    lateinit var fontSpacingLabel: TextView
    var htmlTemp: String = ""
    var alphaSeekBar: SeekBar? = null
    lateinit var fontsCurveLayout: LinearLayout
    var actionButton2: ImageButton? = null
    var aspectRatio: String? = null
    var hasCroppedImage: Boolean = false
    var defaultAlpha: Int = 90
    var actionButton: ImageButton? = null
    var alphaSeekBar3: SeekBar? = null
    var colorBackgroundView: ImageView? = null
    lateinit var filterLayout: RelativeLayout
    lateinit var savedPath: String
    lateinit var controlsLayout: LinearLayout
    lateinit var outputDirectory: String
    lateinit var controlTextView: TextView
    lateinit var logoPreference: LastShownStore
    lateinit var filterLayout2: LinearLayout
    var controlStickerLayout: RelativeLayout? = null
    var blurPanel: RelativeLayout? = null
    var currentBitmap: Bitmap? = null
    var effectSeekBar: SeekBar? = null
    var selectedPosition = 0
    lateinit var fontStyleLabel: TextView
    var stickerInfos: ArrayList<Post_StickerInfo> = ArrayList()
    var posterRecords: List<PosterRecord> = ArrayList()
    /**
     * Only weak references are held, so a popped fragment can be collected and its entry may then
     * read null.
     */
    val fragmentRefs = ArrayList<WeakReference<Fragment>>()
    lateinit var loadingAnimation: AnimationDrawable
    var textInfos: ArrayList<Social_TextInfo> = ArrayList()
    lateinit var bottomBar3: LinearLayout
    lateinit var bottomLayout2: RelativeLayout
    var canvasLayout2: RelativeLayout? = null
    var buttonIndex = 0
    lateinit var fontsShowLayout: LinearLayout
    var selectionBox: RelativeLayout? = null
    lateinit var backLayout: RelativeLayout
    var hueSeekBar: SeekBar? = null
    var stickerLayer: RelativeLayout? = null
    var colorPicker: LineColorPicker? = null
    var textColorPicker: LineColorPicker? = null
    var handler: Handler? = null
    var colorShowLayout: LinearLayout? = null
    var bottomPanelLayout: LinearLayout? = null
    lateinit var backgroundImage: ImageView
    lateinit var bottomBarLayout: RelativeLayout
    lateinit var editImage: ImageView
    var fontsLayout: RelativeLayout? = null
    lateinit var defaultRatioCode: String
    lateinit var bgShowLayout: LinearLayout
    var opacityBar: SeekBar? = null
    var checkStoragePermissionCamera = false
    var toolbarHideRunnable: Runnable? = null
    var seekBarStroke: SeekBar? = null
    var sizeSeekBar: SeekBar? = null
    lateinit var bottomLayout: RelativeLayout
    var mainLayout: RelativeLayout? = null
    lateinit var colorControlLabel: TextView
    lateinit var bottomBar: LinearLayout
    lateinit var adManager: InterstitialAdHolder
    var alphaProgress2: Int = 0
    var isDirty = false
    var alphaProgress3: Int = 80
    lateinit var colorOpacityLinear: LinearLayout
    lateinit var labelOpacity: TextView
    var shadowSeekBar: SeekBar? = null
    var lastColorCode = "0"
    lateinit var colorOpacityText: TextView
    var isDragging = false
    var alphaProgress: Int = 0
    lateinit var colorExtra: String
    lateinit var labelAlign: TextView
    lateinit var shadowLabel: TextView
    var doneText: TextView? = null
    var isAspectOpen = false
    var generalSeekBar: SeekBar? = null
    var curveView: ImageView? = null
    var lastSelectedView: View? = null
    lateinit var colorLayout: RelativeLayout
    lateinit var duplicateStickerLayout: LinearLayout
    lateinit var bottomBar2: LinearLayout
    lateinit var shadowLayout: LinearLayout
    lateinit var colorListLayout: LinearLayout
    var btnFlip: ImageButton? = null
    var scrollDelta = 0
    var btnRedo: ImageButton? = null
    val accentColor: Int = Color.parseColor("#4149b6")
    var defaultTextColor = Color.parseColor("#ffffff")
    var isFirst = true
    lateinit var alignTab: LinearLayout
    var canvasWidth2 = 0f
    var progressDialog: ProgressDialog? = null
    var canvasHeight = 0f
    var borderShown: Boolean = false
    var scaleFactor = 1.0f
    var effectAdapter: FrameAdapter? = null
    var saveMaxProgress: Int = 0
    var blurSeekBar: SeekBar? = null
    var textOpacitySeekBar: SeekBar? = null
    lateinit var mediaPlayer: MediaPlayer
    lateinit var colorTabLabel: TextView
    var maxLayerCount = 0
    var selectedView: View? = null
    var frameIndex: Int = 0
    var canvasOffset = 0
    var fontName: String = ""
    var backBtn: ImageButton? = null
    var effectIndex: Int = 0
    var colorValue: Int = 0
    lateinit var labelBlur: TextView
    var maxProgress = 0
    val hideToolbarDelay = 500
    var screenWidth = 0F
    var isCropPending: Boolean = false
    var controlFragment: ControlFragment? = null
    lateinit var fontsTabLabel: TextView
    var layerMap: HashMap<Int, Any>? = null
    var titleTypeface: Typeface? = null
    var textTypeface: Typeface? = null
    var preferences: SharedPreferences? = null
    lateinit var items: Array<String>
    var initialX = 0F
    var initialY = 0F
    var offsetX = 0F
    var offsetY = 0F

    companion object {
        val logTag: String = "PosterMAKERActivity"
        lateinit var backgroundBitmap: Bitmap
        lateinit var instance: Post_Editor
        var previewImage: ImageView? = null
        lateinit var frameContainer: FrameLayout
        var canvasLayout: RelativeLayout? = null
    }

    /**
     * Camera, capture and gallery requests ask for the same two permissions and differ only in
     * their listeners. onSameThread makes Dexter call the listeners on the calling thread.
     */
    fun requestCameraPermissions() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(CameraPermissionListener(this))
            .withErrorListener(CameraPermissionErrorListener(this))
            .onSameThread()
            .check()
    }

    fun requestCapturePermissions() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(CapturePermissionListener(this))
            .withErrorListener(CapturePermissionErrorListener(this))
            .onSameThread()
            .check()
    }

    fun requestGalleryPermissions() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(GalleryPermissionListener(this))
            .withErrorListener(GalleryPermissionErrorListener(this))
            .onSameThread()
            .check()
    }

    /**
     * A null textInfo starts the field empty, and the same null is passed to the confirm listener.
     * Because the dialog is not cancelable, back and outside taps do not close it, so only the two
     * buttons do.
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
        // The title uses the body font, while the input and both buttons use the header font.
        txtTitle.typeface = getBodyFont()
        editText.typeface = getHeaderFont()
        btnCancel.typeface = getHeaderFont()
        btnAdd.typeface = getHeaderFont()
        btnCancel.setOnClickListener(AddTextCancelListener(this, dialog))
        btnAdd.setOnClickListener(AddTextConfirmListener(this, editText, textInfo, dialog))
        dialog.show()
    }

    /**
     * fontName is stored even when there is no canvas, and only active text stickers get the new
     * font. Other children and inactive text stickers keep theirs.
     */
    fun applyTextFont(name: String) {
        fontName = name
        val layout = canvasLayout
        if (layout != null) {
            // The child count is read once. Children added or removed by setTextFont during the
            // loop are not accounted for.
            val childCount = layout.childCount
            for (index in 0 until childCount) {
                val sticker = canvasLayout!!.getChildAt(index)
                if (sticker is TextStickerView && sticker.isActive()) {
                    sticker.setTextFont(name)
                }
            }
        }
    }

    // Handles the uCrop result: either applies it as the poster image or opens it in the editing fragment.
    public fun handleCropResult(data: Intent) {
        backgroundLayout!!.setVisibility(View.GONE)
        doneText!!.setVisibility(View.VISIBLE)
        val fragmentManager = supportFragmentManager
        // One back stack entry, if any, is popped before the result is applied, so the screen on
        // top of the editor is closed first.
        if (fragmentManager.getBackStackEntryCount() >= 1) {
            supportFragmentManager.popBackStack()
        }
        // The cropped image Uri is read from the extra key uCrop uses for its output.
        val resultUri = data.getParcelableExtra<Uri?>("com.yalantis.ucrop.OutputUri")
        // A missing output Uri changes nothing further, but the UI changes and back stack pop
        // above have already happened.
        if (resultUri != null) {
            if (isCropPending) {
                tempPath = "no"
                if (tempPath == "no") {
                    hasCroppedImage = false
                    defaultRatioCode = "1"
                    // applyAspectRatio receives "Temp_Path" as its path argument, with the ratio
                    // code reset to "1" and colorExtra cleared.
                    tempPath = "Temp_Path"
                    colorExtra = ""
                    try {
                        // The slide-in runs only when the panel was hidden, so a repeat crop does
                        // not replay it.
                        if (bottomPanelLayout!!.visibility == View.GONE) {
                            bottomPanelLayout!!.visibility = View.VISIBLE
                            bottomPanelLayout!!.startAnimation(slideInAnimation)
                        }
                        // The image is scaled to the larger canvas side, e.g. canvasWidth2 1080
                        // and canvasHeight 720 give 1080. A null aspectRatio throws here, and an
                        // IOException from scaling is only printed after the panel is already
                        // shown.
                        applyAspectRatio(
                            aspectRatio!!,
                            tempPath,
                            BitmapScaler.scaleUri(
                                resultUri,
                                this@Post_Editor,
                                (if (canvasWidth2 > canvasHeight) canvasWidth2 else canvasHeight).toInt()
                            ), "nonCreated"
                        )
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } else {

                val supportFragmentManager = supportFragmentManager
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                // A fragment already tagged "editing_frgm" is hidden, not removed, so popping this
                // back stack entry removes the new fragment and shows the old one again.
                val foundFragment =
                    supportFragmentManager.findFragmentByTag("editing_frgm") as EditingFragment?
                if (foundFragment != null) {
                    fragmentTransaction.hide(foundFragment)
                }
                val newFragment = EditingFragment.create(resultUri)
                // The weak reference keeps this list from holding a fragment alive after its back
                // stack entry is popped.
                fragmentRefs.add(WeakReference<Fragment>(newFragment))
                fragmentTransaction.add(
                    R.id.frameContainerEditing,
                    newFragment,
                    "editing_frgm"
                )
                fragmentTransaction.addToBackStack("editing_frgm")

                // A commit that throws, for example after state is saved, is only printed: the new
                // fragment never shows, but its weak reference stays in fragmentRefs.
                try {
                    fragmentTransaction.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // The pending flag is cleared only when a result Uri came back, so a result without a
            // Uri leaves the next result on the same branch.
            isCropPending = false
        }
    }


    fun showProgressDialog(show: Boolean) {
        // This opens an AmbilWarna color picker starting at accentColor. show is passed as the
        // dialog's alpha-support flag, and ColorDialogListener receives the chosen color.
        AmbilWarnaDialog(this@Post_Editor, accentColor, show, ColorDialogListener(this@Post_Editor)).show()
    }

    /**
     * Down and move only sync the seek bars to the touched sticker. The panel is shown once the
     * touch ends.
     */
    override fun onTouchDown(stickerView: View, motionEvent: MotionEvent) {
        syncSeekBars(stickerView, motionEvent)
    }

    override fun onTouchMove(stickerView: View, motionEvent: MotionEvent) {
        syncSeekBars(stickerView, motionEvent)
    }

    override fun onTouchUp(stickerView: View, motionEvent: MotionEvent) {
        showPanelForView(stickerView, motionEvent)
    }

    /**
     * Only a cancel clears borderShown and drops a pending toolbar hide before the panel is shown.
     * Up and leave go straight to the panel.
     */
    override fun onTouchCancel(stickerView: View, motionEvent: MotionEvent) {
        borderShown = false
        handler?.removeCallbacks(toolbarHideRunnable)
        showPanelForView(stickerView, motionEvent)
    }

    override fun onTouchLeave(stickerView: View, motionEvent: MotionEvent) {
        showPanelForView(stickerView, motionEvent)
    }

    /**
     * Storage requests ask for read and write access, without the camera.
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


}
