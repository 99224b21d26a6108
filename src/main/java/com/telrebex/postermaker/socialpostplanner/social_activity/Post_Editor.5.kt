package com.telrebex.postermaker.socialpostplanner.social_activity

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_views.Post_SaparateLine

import app.poster.editor.core.actions.ActionCallback
import app.poster.editor.core.bitmap.BitmapScaler
import app.poster.editor.core.callbacks.EditCallback
import app.poster.editor.core.callbacks.SelectionCallback
import app.poster.editor.core.effects.EffectCallback
import app.poster.editor.core.effects.FilterCallback
import app.poster.editor.core.effects.ImageHelper
import app.poster.handlers.BackgroundSaveListener
import app.poster.editor.core.sticker.StickerView
import app.poster.editor.core.tasks.BlurTask
import app.poster.editor.core.text.TextStickerView

import java.io.File
import java.io.IOException

// Poster editor screen: slider handling for stickers, text and background,
// scroll adjustment around a moved view, and profile image loading.
class Post_Editor : Post_Base(), View.OnClickListener, ActionCallback, SeekBar.OnSeekBarChangeListener,
    EditCallback,
    EffectCallback, FilterCallback,
    SelectionCallback,
    StickerView.TouchCallback, TextStickerView.TouchCallback {
    var blurProgress = 0
    var mode: Int = 0
    var lineSpacing = 0f
    var letterSpacing = 0f
    var filterIndex = 0

    var defaultAlpha = 90
    var alphaProgress: Int = 80
    var textShadowProgress: Int = 0
    var alphaProgress2: Int = 0
    var lastY: Int = 0
    var scrollDelta: Int = 0
    var canvasLayout2: RelativeLayout? = null
    var canvasWidth2 = 0f
    var canvasHeight = 0f
    var tempPath: String? = null
    var loadingLayout: LinearLayout? = null
    var separatorLine: Post_SaparateLine? = null
    var scrollView: ScrollView? = null
    var effectSeekBar: SeekBar? = null
    var adjustSeekBar: SeekBar? = null
    var currentBitmap: Bitmap? = null
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // The blur is recomputed only on release, not on every progress step, and shown again only
        // if blurProgress is nonzero.
        if (seekBar.id == R.id.seek_tailys) {
            val visibility = if (this.blurProgress != 0) View.VISIBLE else View.GONE
            this.backgroundBlurImage!!.visibility = visibility
            val blurTask = BlurTask(this, this.currentBitmap, this.backgroundBlurImage!!)
            val params = arrayOf("")
            blurTask.execute(*params)
        }
    }

    fun loadProfile(str: String?, str2: String?, bgImagePath: String?, str4: String) {
        Log.e("##", bgImagePath)
        this.loadingLayout!!.visibility = View.GONE
        val file = File(this.tempPath)
        if (file.exists()) {
            try {
                val uri = Uri.parse(this.tempPath)
                // Decodes to the larger canvas side: a 1080 by 1350 canvas gives a target of 1350.
                val canvasWidth = if (canvasWidth2 > canvasHeight) canvasWidth2 else canvasHeight
                // str must be non-null here, and the catch below covers only IOException.
                applyAspectRatio(str!!, bgImagePath, BitmapScaler.decodeScaled(uri, this, canvasWidth.toInt()), str4)
                return
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
        }
        // Reached only when no file exists at tempPath; the result is handed to
        // BackgroundSaveListener.
        try {
            val request = d.c.a.c_2.d(applicationContext).b()
            request.h= bgImagePath
            request.n = true
            request.a(d.c.a.g.g_2().a(true))

            request.a(BackgroundSaveListener(this, str, str4))
            request.b()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
    var backgroundImage:ImageView?=null

    var backgroundBlurImage:ImageView?=null

    companion object
    {
        // Kept in the companion, so it is shared by every Post_Editor instance.
        var canvasLayout: RelativeLayout? = null
    }


    var imageView:ImageView?=null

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
        when (seekBar.id) {
            R.id.alpha_seekBar -> {
                var index:Int = 0
                while (index < canvasLayout!!.childCount) {
                    val child = canvasLayout!!.getChildAt(index)
                    // Every child is checked, and only active stickers take the value.
                    if (child is StickerView && child.isActive()) {
                        child.setStAlphaProg(progress)
                    }
                    index++
                }
            }
            R.id.seek -> {
                this.alphaProgress = progress
                this.backgroundImage!!.imageAlpha = this.alphaProgress
            }
            R.id.seekBar2 -> {
                this.mode = progress
                var index = 0
                while (index < canvasLayout!!.childCount) {
                    val child = canvasLayout!!.getChildAt(index)
                    if (child is TextStickerView && child.isActive()) {
                        child.setTvTextAlpha(progress)
                    }
                    index++
                }
            }
            R.id.seekBar3 -> for (index in 0 until canvasLayout!!.childCount) {
                val child = canvasLayout!!.getChildAt(index)
                if (child is TextStickerView && child.isActive()) {
                    child.setTvBgAlpha(progress)
                    // Stored only when an active text sticker exists, so with none selected the
                    // last value is kept.
                    this.alphaProgress2 = progress
                }
            }
            R.id.seekBar_shadow -> for (index in 0 until canvasLayout!!.childCount) {
                val child = canvasLayout!!.getChildAt(index)
                if (child is TextStickerView && child.isActive()) {
                    child.setTvTextShadowProg(progress)
                    // Like alphaProgress2, this is recorded only when an active text sticker takes
                    // the value.
                    this.textShadowProgress = progress
                }
            }
            R.id.seekLetterSpacing -> {
                // Integer division happens before the conversion: progress 10 gives 3f, not 3.33f.
                this.letterSpacing = (progress / 3).toFloat()
                // Skipped when no canvas is attached.
                if (canvasLayout != null) {

                    var index = 0
                    while (index < canvasLayout!!.childCount) {
                        val child = canvasLayout!!.getChildAt(index)
                        if (child is TextStickerView && child.isActive()) {
                            child.applyLetterSpacing( this.letterSpacing)
                        }
                        index++
                    }
                }
            }
            R.id.seekLineSpacing -> {
                // Integer division happens before the conversion: progress 5 gives 2f.
                this.lineSpacing = (progress / 2).toFloat()
                if (canvasLayout != null) {

                    var index = 0
                    while (index < canvasLayout!!.childCount) {
                        val child = canvasLayout!!.getChildAt(index)
                        if (child is TextStickerView && child.isActive()) {
                            child.applyLineSpacing( this.lineSpacing)
                        }
                        index++
                    }
                }
            }
            R.id.seekShadowBlur -> for (index in 0 until canvasLayout!!.childCount) {
                val child = canvasLayout!!.getChildAt(index)
                if (child is TextStickerView && child.isActive()) {
                    child.applyShadowBlur( progress)
                }
            }
            R.id.seekTextCurve -> {
                // Progress is shifted so 360 means no curve: progress 400 gives 40 and progress 0
                // gives -360.
                this.lastY = seekBar.progress - 360
                // Curve values just below zero snap to -8
                if (this.lastY <= 0 && this.lastY >= -8) {
                    this.lastY = -8
                }
                for (index in 0 until canvasLayout!!.childCount) {
                    val child = canvasLayout!!.getChildAt(index)
                    if (child is TextStickerView && child.isActive()) {
                        child.updateCurve()
                    }
                }
            }
            R.id.seek_blur -> {
                if (progress != 0) {
                    this.backgroundBlurImage!!.visibility = View.VISIBLE
                    this.blurProgress = progress
                    this.backgroundBlurImage!!.imageAlpha = this.blurProgress
                    return
                }
                this.backgroundBlurImage!!.visibility = View.GONE
            }
            R.id.seek_tailys -> {
                // The blur layer stays hidden while dragging; onStopTrackingTouch rebuilds it from
                // currentBitmap on release.
                this.backgroundBlurImage!!.visibility = View.GONE
                this.defaultAlpha = progress
                // With filterIndex 0 the slider only stores defaultAlpha and hides the blur layer.
                if (this.filterIndex != 0) {
                    val filteredBitmap =
                        ImageHelper.applyFilter(this, this.filterIndex, this.currentBitmap!!, this.effectSeekBar!!)
                    // The canvas is resized to the filtered bitmap so the layout matches its
                    // dimensions.
                    this.canvasLayout2!!.layoutParams.width = filteredBitmap.width
                    this.canvasLayout2!!.layoutParams.height = filteredBitmap.height
                    this.canvasLayout2!!.postInvalidate()
                    this.canvasLayout2!!.requestLayout()
                    this.imageView!!.setImageBitmap(filteredBitmap)
                    // Later filter and blur passes start from this filtered bitmap rather than the
                    // one before it.
                    this.currentBitmap = filteredBitmap
                }
            }
            R.id.hue_seekBar -> {

                var index = 0
                while (index < canvasLayout!!.childCount) {
                    val child = canvasLayout!!.getChildAt(index)
                    if (child is StickerView && child.isActive()) {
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
        // Moves the view's y into screen coordinates so it can be compared with the scroll view's
        // top on screen.
        val y = view.y + scrollTop - this.scrollDelta
        val rotation = view.rotation
        val matrix = Matrix()
        val rectF = RectF(x, y, x + width, y + height)
        // Rotates about the view's center, and mapRect then gives the axis-aligned bounds of the
        // rotated view.
        matrix.postRotate(rotation, width / 2.0f + x, height / 2.0f + y)
        matrix.mapRect(rectF)
        if (scrollTop > Math.min(rectF.top, rectF.bottom)) {
            val overlap = (scrollTop - Math.min(rectF.top, rectF.bottom)).toInt().toFloat()
            try {
                val currentScroll = this.scrollView!!.scrollY.toFloat()
                // Runs only when the scroll view is already scrolled down.
                if (currentScroll > 0.0f) {
                    // Scrolls back a quarter of the overlap, with integer division: scrollY 200
                    // and overlap 90 give 200 - 22 = 178.
                    val targetY = (currentScroll - overlap.toInt() / 4).toFloat()
                    if (targetY >= 0.0f) {
                        this.scrollView!!.smoothScrollTo(0, targetY.toInt())
                        // Grows the scroll view by a quarter of the view's screen y.
                        this.scrollView!!.layoutParams.height = (y / 4.0f + this.scrollView!!.height).toInt()
                        this.scrollView!!.postInvalidate()
                        this.scrollView!!.requestLayout()
                    } else {
                        // If the target would go below zero, scrollDelta is reset and the scroll
                        // view goes back to match-parent width and wrap-content height.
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


}
