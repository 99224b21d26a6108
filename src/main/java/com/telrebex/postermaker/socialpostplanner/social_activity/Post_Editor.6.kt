package com.telrebex.postermaker.socialpostplanner.social_activity

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.Animation
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_StickerInfo
import com.telrebex.postermaker.socialpostplanner.post_common.ColorListener
import com.telrebex.postermaker.socialpostplanner.post_common.IdGenerator
import com.telrebex.postermaker.socialpostplanner.post_common.TextInfoListener
import com.telrebex.postermaker.socialpostplanner.post_customlistener.Post_TVAutoFit
import com.telrebex.postermaker.socialpostplanner.post_database.HistoryDatabase
import com.telrebex.postermaker.socialpostplanner.post_database.PosterRecord
import com.telrebex.postermaker.socialpostplanner.post_handlers.ColorDialogListener
import com.telrebex.postermaker.socialpostplanner.post_handlers.SaveDismissListener
import com.telrebex.postermaker.socialpostplanner.post_handlers.SaveRunnable
import com.telrebex.postermaker.socialpostplanner.post_handlers.StrokeDialogListener
import com.telrebex.postermaker.socialpostplanner.post_handlers.TempImageTarget
import com.telrebex.postermaker.socialpostplanner.post_handlers.TextDialogListener
import com.telrebex.postermaker.socialpostplanner.post_interfaces.FontListener
import com.telrebex.postermaker.socialpostplanner.post_interfaces.StrokeListener
import com.telrebex.postermaker.socialpostplanner.post_listeners.DragListener
import com.telrebex.postermaker.socialpostplanner.post_model.ComponentInfo
import com.telrebex.postermaker.socialpostplanner.post_sticker.StickerView
import com.telrebex.postermaker.socialpostplanner.post_utils.BitmapScaler
import com.telrebex.postermaker.socialpostplanner.post_views.Post_SaparateLine
import java.io.File

/**
 * Poster editor screen that places text and sticker views on the shared canvasLayout and persists
 * them as layers through HistoryDatabase.
 */
class Post_Editor : Post_Base(), View.OnClickListener, DragListener, SeekBar.OnSeekBarChangeListener, FontListener,
    TextInfoListener, ColorListener, StrokeListener, StickerView.TouchEventListener, Post_TVAutoFit.TouchEventListener {
    var canvasLayout2: RelativeLayout? = null
    var horizontalListView: RelativeLayout? = null
    var colorLayout: RelativeLayout? = null
    var blurSeekBar: SeekBar? = null
    var colorSeekBar: SeekBar? = null
    var alphaSeekBar3: SeekBar? = null
    var blackColorLayout: RelativeLayout? = null
    var separatorLine: Post_SaparateLine? = null
    var effectSeekBar: SeekBar? = null
    var shadowSeekBar: SeekBar? = null
    var editToolbar: RelativeLayout? = null
    var tvBgAlphaSeekBar: SeekBar? = null
    var bottomLayout2: RelativeLayout? = null
    var hueSeekBar: SeekBar? = null
    var addStickerLayout: RelativeLayout? = null
    var addTextLayout: RelativeLayout? = null
    var bottomBarLayout: RelativeLayout? = null
    var overlayView: View? = null
    var actionButton2: ImageButton? = null
    var loadingLayout: LinearLayout? = null
    var controlsLayout: LinearLayout? = null
    var borderShown = false
    @JvmField
    var backgroundMode: String? = null
    @JvmField
    var slideInAnimation: Animation? = null
    var alphaProgress2 = 0
    var canvasWidth2 = 0f
    var canvasHeight = 0f
    var stickerInfos = ArrayList<Post_StickerInfo>()
    var layers: MutableList<PosterRecord> = ArrayList()
    override fun onViewTouchBorderHide(view: View, motionEvent: MotionEvent) {
        showViewProperties(view, "hideboder")
        if (borderShown) {
            // Posted to editToolbar so the loading layout is hidden after the current touch event
            // has been handled.
            editToolbar!!.post { loadingLayout!!.visibility = GONE }
        }
    }

    val accentColor = Color.parseColor("#4149b6")
    private var lastColorCode = "0"
    private var fontName = ""
    private var currentColorName = ""

    private var pathValue: String? = null

    fun showColorDialog(isFromTextDialog: Boolean) {
        m.a.h_2(this, accentColor, isFromTextDialog, ColorDialogListener(this)).a.show()
    }

    override fun onViewTouchBorderShow(view: View, motionEvent: MotionEvent) {
        showViewProperties(view, "viewboder")
    }

    fun showTextDialog(isFromTextDialog: Boolean) {
        m.a.h_2(this, accentColor, isFromTextDialog, TextDialogListener(this)).a.show()
    }

    override fun onViewTouchBorderShowAgain(view: View, motionEvent: MotionEvent) {
        showViewProperties(view, "viewboder")
    }

    fun setFontName(str: String) {
        fontName = str
    }

    fun setFontStyle(str: String) {
        currentColorName = str
    }

    fun setLastColorCode(str: String) {
        lastColorCode = str
    }

    /**
     * Sticker starts as a 140dp square centred on canvasLayout2, e.g. width 1080 at density 3
     * gives posX = 540 - 210 = 330 and a 420px side.
     */
    fun addStickerView(str: String, str2: String, drawable: Bitmap?) {
        // The slide-in animation only plays when the toolbar was hidden, so adding further
        // stickers does not replay it.
        if (editToolbar!!.visibility == GONE) {
            editToolbar!!.visibility = VISIBLE
            editToolbar!!.startAnimation(slideInAnimation)
        }
        // Only the exact value "white" selects colorLayout; null or any other mode shows
        // blackColorLayout.
        if (backgroundMode == "white") {
            colorLayout!!.visibility = VISIBLE
            blackColorLayout!!.visibility = GONE
        } else {
            colorLayout!!.visibility = GONE
            blackColorLayout!!.visibility = VISIBLE
        }
        // Hue is reset to 1 before it is copied into the new sticker's ComponentInfo below.
        hueSeekBar!!.progress = 1
        hideAllControls()

        val mComponentInfo = ComponentInfo()
        mComponentInfo.posX = canvasLayout2!!.width / 2 - BitmapScaler.dpToPx(this, 70.0f)
        mComponentInfo.posY = canvasLayout2!!.height / 2 - BitmapScaler.dpToPx(this, 70.0f)
        mComponentInfo.width = BitmapScaler.dpToPx(this, 140.0f)
        mComponentInfo.height = BitmapScaler.dpToPx(this, 140.0f)
        mComponentInfo.rotation = 0f
        mComponentInfo.resName = str
        mComponentInfo.bitmap = drawable
        mComponentInfo.colorType = backgroundMode
        mComponentInfo.type = "STICKER"
        mComponentInfo.opacity = 255
        mComponentInfo.color = 0
        mComponentInfo.stickerPath = str2
        mComponentInfo.hue = hueSeekBar!!.progress
        mComponentInfo.offsetXY = "0,0"
        val mTextStickerView = StickerView(this)
        mTextStickerView.setMainLayoutWH(canvasWidth2, canvasHeight)
        mTextStickerView.setParentSize(canvasLayout2!!.width.toFloat(), canvasLayout2!!.height)
        mTextStickerView.setFromAddText(true)
        mTextStickerView.set_STView_ComponentInfo(mComponentInfo)
        mTextStickerView.id = IdGenerator.nextId()
        mTextStickerView.setMultiTouchEnabled(mTextStickerView.setDefaultTouchListener(true))
        // Sizes come from canvasLayout2, but the view is added to the shared static canvasLayout.
        canvasLayout!!.addView(mTextStickerView)
        mTextStickerView.setOnTouchCallbackListener(this)
        // Showing the border marks the new sticker as the selected view, which moveSelectedView
        // and applyTvBackground act on.
        mTextStickerView.setBorderVisibility(true)
    }

    /**
     * Applies the drawable to every text view whose border is visible, and remembers the last
     * drawable and alpha for later use.
     */
    fun applyTvBackground(str: String) {
        if (canvasLayout != null) {
            resources.getIdentifier(str, "drawable", packageName)
            for (i in 0 until canvasLayout!!.childCount) {
                val childAt = canvasLayout!!.getChildAt(i)
                if (childAt is Post_TVAutoFit) {
                    if (childAt.isBorderVisible()) {
                        childAt.setTvBgDrawable(str)
                        childAt.setTvBgAlpha(tvBgAlphaSeekBar!!.progress)
                        (canvasLayout!!.getChildAt(i) as Post_TVAutoFit).getLogoTvTextInfo().bgDrawable = str
                        lastColorCode = childAt.getTvBgDrawable()
                        alphaProgress2 = tvBgAlphaSeekBar!!.progress
                    }
                }
            }
        }
    }

    fun showStrokeDialog(isFromTextDialog: Boolean) {
        m.a.h_2(this, accentColor, isFromTextDialog, StrokeDialogListener(this)).a.show()
    }

    /**
     * Every view with a visible border moves, so several selected views shift together.
     */
    fun moveSelectedView(str: String) {

        for (i in 0 until canvasLayout!!.childCount) {
            val childAt =
                canvasLayout!!.getChildAt(i)
            if (childAt is Post_TVAutoFit) {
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
            // This check runs for each child, moved or not, so the last child in canvasLayout
            // decides which guide lines stay shown.
            val h = canvasLayout2!!.height.toFloat()
            val centerX = (childAt.x + childAt.width / 2).toInt()
            val centerY = (childAt.y + childAt.height / 2).toInt()
            // Non-null when the view's center lies within 1px of the canvas center on that axis
            val centeredX = if (centerX.toFloat() <= canvasLayout2!!.width / 2f - 1.0f || centerX.toFloat() >= canvasLayout2!!.width / 2f + 1.0f) null else 1
            // centerY is truncated to Int, so on a 1080px side only 540 counts as centred; on
            // 1081px, 540 and 541 both do.
            val centeredY = if (centerY.toFloat() <= h / 2.0f - 1.0f || centerY.toFloat() >= h / 2.0f + 1.0f) null else 1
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
     * Centre-crops to widthRatio:heightRatio. 1200x800 at 1:1 gives croppedWidth 800 < 1200, so
     * the sides are cut at x = 200 to an 800x800 bitmap.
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

        // The input bitmap is returned only when both computed sizes equal its own exactly;
        // otherwise the crop chosen above is returned.
        return if (croppedWidth != width || croppedHeight != height) croppedBitmap else bitmap
    }

    fun loadTempImage(str: String?, str2: String?, str3: String?, str4: String) {
        // Hidden first, so the loading layout goes away even when the file is missing and nothing
        // is loaded.
        loadingLayout!!.visibility = GONE
        if (File(pathValue).exists()) {
            val requestBuilder = d.c.a.c_2.d(applicationContext).b()
            requestBuilder.a(pathValue)
            // Requested as a square of the larger canvas side, e.g. a 1080x1350 canvas asks for
            // 1350x1350.
            val gVar = d.c.a.g.g_2().b(
                (if (canvasWidth2 > canvasHeight) canvasWidth2 else canvasHeight).toInt(),
                (if (canvasWidth2 > canvasHeight) canvasWidth2 else canvasHeight).toInt()
            ).a(true)
            requestBuilder.a(gVar)

            requestBuilder.a(
                TempImageTarget(
                    this, str, str3, str4
                )
            )
            requestBuilder.b()
        }
    }

    fun showSaveProgress(isFromDownload: Boolean) {
        val progressDialog = c.a.a.o(this, 5)
        val progressHelper = progressDialog.k()
        progressHelper.e = Color.parseColor("#D81B60")
        progressHelper.a()
        progressDialog.f(resources.getString(R.string.plzwait))
        // Not cancelable, so the dialog cannot be dismissed by back press while the save thread
        // runs.
        progressDialog.setCancelable(false)
        progressDialog.show()
        // The save runs off the UI thread and receives the dialog.
        Thread(SaveRunnable(this, isFromDownload, progressDialog)).start()
        progressDialog.setOnDismissListener(SaveDismissListener(this))
    }

    /**
     * Writes every canvas child as a layer of templateId; with no children nothing is written and
     * a null database is never dereferenced.
     */
    fun saveTextLayers(templateId: Long, mHistoryDatabase: HistoryDatabase?) {
        for (i in 0 until canvasLayout!!.childCount) {
            val childAt = canvasLayout!!.getChildAt(i)
            if (childAt is Post_TVAutoFit) {
                val logoTVInfo = childAt.getLogoTvTextInfo()
                logoTVInfo.templateId = templateId.toInt()
                // The child index becomes the layer order, so reading layers back by order
                // reproduces the stacking of the views.
                logoTVInfo.order = i
                logoTVInfo.type = "TEXT"
                // The writable database is opened and closed again for each text view.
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
                contentValues.put(HistoryDatabase.X_ROTATE_PROG, logoTVInfo.xRotateProg)
                contentValues.put(HistoryDatabase.Y_ROTATE_PROG, logoTVInfo.yRotateProg)
                contentValues.put(HistoryDatabase.Z_ROTATE_PROG, logoTVInfo.zRotateProg)
                contentValues.put(HistoryDatabase.CURVE_PROG, logoTVInfo.curveProg)
                contentValues.put(HistoryDatabase.FIELD_ONE, logoTVInfo.fieldOne)
                contentValues.put(HistoryDatabase.FIELD_TWO, logoTVInfo.fieldTwo)
                contentValues.put(HistoryDatabase.FIELD_THREE, logoTVInfo.fieldThree)
                contentValues.put(HistoryDatabase.FIELD_FOUR, logoTVInfo.fieldFour)
                val sb = StringBuilder()
                sb.append("TEXT ID ")
                sb.append(writableDatabase.insert(HistoryDatabase.TEXT_INFO_TABLE, null, contentValues))
                writableDatabase.close()
            } else {
                // Every child that is not a text view goes to saveStickerToDb with its index as
                // order.
                saveStickerToDb(templateId, i, 8072, mHistoryDatabase!!)
            }
        }
    }

    companion object {
        @JvmField
        var canvasLayout: RelativeLayout? = null
        @JvmField
        var sharedBitmap: Bitmap? = null

        @JvmStatic
        fun setSharedBitmap(bitmap: Bitmap?) {
            sharedBitmap = bitmap
        }
    }
}
