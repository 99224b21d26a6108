package com.telrebex.postermaker.socialpostplanner.social_activity

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_BGImg
import com.telrebex.postermaker.socialpostplanner.post_builder.Social_TextInfo
import com.yalantis.ucrop.UCropActivity

import app.poster.editor.core.base.ImageHelper
import app.poster.editor.core.base.ItemClickListener
import app.poster.editor.core.base.PurchaseListener
import app.poster.editor.core.text.TextStickerView
import app.poster.editor.core.fragments.BackgroundListFragment
import app.poster.editor.core.fragments.StickerListFragment
import app.poster.editor.core.bitmap.BitmapScaler
import app.poster.editor.core.billing.PurchaseChecker
import app.poster.editor.core.sticker.ImageTarget
import app.poster.editor.core.sticker.StickerView
import app.poster.editor.core.database.HistoryDatabase
import app.poster.editor.core.listeners.SeekListener
import app.poster.editor.core.listeners.SliderListener
import app.poster.editor.core.source.ImageSourceListener
import app.poster.editor.core.callbacks.ImageLoadCallback

import java.io.File
import java.lang.ref.WeakReference

class Post_Editor : Post_Base(), View.OnClickListener, ImageSourceListener,
    SeekBar.OnSeekBarChangeListener, SliderListener, ItemClickListener, PurchaseListener,
    SeekListener, StickerView.StickerListener, TextStickerView.TextListener {
    /**
     * These fields belong to the companion, so every instance of the editor shares and overwrites
     * the same views.
     */
    companion object {
        /** Canvas layout holding the sticker views. */
        @JvmField
        var canvasLayout: RelativeLayout? = null
        lateinit var logTag: String
        @JvmField
        var previewImage: ImageView? = null
        @JvmField
        var frameContainer: FrameLayout? = null
    }

    var toolImage: ImageView? = null
    var addStickerLayout: RelativeLayout? = null
    var addTextLayout: RelativeLayout? = null
    var adsLayout: RelativeLayout? = null
    var actionButton2: ImageButton? = null
    var alphaSeekBar: SeekBar? = null
    var alphaSeekBar2: SeekBar? = null
    var effectSeekBar: SeekBar? = null
    var bottomBarLayout: RelativeLayout? = null
    var bottomLayout2: RelativeLayout? = null
    var backgroundMode: String? = null
    var blurSeekBar: SeekBar? = null
    var canvasHeight = 0f
    var canvasWidth2 = 0f
    var overlayView: View? = null

    var loadingLayout: LinearLayout? = null
    var slideOutAnimation: Animation? = null
    var filterIndex = 0
    var doneText: TextView? = null
    var aspectRatio: String? = null
    var isPurchased = false
    var isCropPending = false
    var loadingAnimation: AnimationDrawable? = null

    /** Weak references to the sticker and background list fragments that were added. */
    val fragmentRefs = ArrayList<WeakReference<Fragment>>()
    var textInfos = ArrayList<Social_TextInfo>()

    /** Stores the sticker at the given canvas index in the database. */
    fun saveStickerToDb(stickerId: Long, viewIndex: Int, pageIndex: Int, database: HistoryDatabase) {
        // canvasLayout must be set, and the child at viewIndex must be a StickerView. Otherwise
        // this throws.
        val stickerView = canvasLayout!!.getChildAt(viewIndex) as StickerView
        val info = stickerView.get_ST_ComponentInfo()
        // Id, type and index are written into the component info before it is read, so these
        // columns reflect the arguments rather than earlier values.
        info.setStickerId(stickerId.toInt())
        info.setType("STICKER")
        info.setIndex(viewIndex)

        val db = database.writableDatabase
        val values = ContentValues()
        values.put(HistoryDatabase.COL_STICKER_ID, info.getStickerId())
        values.put(HistoryDatabase.COL_POS_X, info.getPosX())
        values.put(HistoryDatabase.COL_POS_Y, info.getPosY())
        values.put(HistoryDatabase.COL_LAYER_INDEX, info.getLayerIndex())
        values.put(HistoryDatabase.COL_BLUR_RADIUS, info.getBlurRadius())
        values.put(HistoryDatabase.COL_ROTATION, info.getRotation())
        values.put(HistoryDatabase.COL_SCALE, info.getScale())
        values.put(HistoryDatabase.COL_TEXT, info.getText())
        values.put(HistoryDatabase.COL_TYPE, info.getType())
        values.put(HistoryDatabase.COL_INDEX, info.getIndex())
        values.put(HistoryDatabase.COL_ALPHA, info.getAlpha())
        values.put(HistoryDatabase.COL_FONT_STYLE, info.getFontStyle())
        values.put(HistoryDatabase.COL_WIDTH, info.getWidth())
        values.put(HistoryDatabase.COL_HEIGHT, info.getHeight())
        values.put(HistoryDatabase.COL_BORDER_WIDTH, info.getBorderWidth())
        values.put(HistoryDatabase.COL_BORDER_COLOR, info.getBorderColor())
        values.put(HistoryDatabase.COL_FILTER, info.getFilter())
        // A null color is stored as the "colored" marker, so this column is never null.
        val color = info.getColor()
        if (color != null) {
            values.put(HistoryDatabase.COL_COLOR, color)
        } else {
            values.put(HistoryDatabase.COL_COLOR, "colored")
        }
        values.put(HistoryDatabase.COL_ORDER, info.getOrder())
        values.put(HistoryDatabase.COL_SHADOW, info.getShadow())
        values.put(HistoryDatabase.COL_FONT_NAME, info.getFontName())
        values.put(HistoryDatabase.COL_FONT_PATH, info.getFontPath())
        values.put(HistoryDatabase.COL_PATH, info.getPath())

        Log.e(
            "insert sticker",
            "" + info.getPosX() + " ," + info.getPosY() + " ," + info.getLayerIndex() + " ," + info.getBlurRadius() + " ," + info.getRotation() + " ," + info.getScale() + " ," + info.getText()
        )
        // SQLiteDatabase.insert returns -1 on failure instead of throwing.
        val insertedId = db.insert(HistoryDatabase.TABLE_NAME, null, values)
        Log.e("insert id", "$insertedId")
        // The database is closed after each insert, and the next call reopens it through
        // writableDatabase.
        db.close()
    }

    fun applyAspectRatio(
        ratioText: String,
        featureMode: String?,
        bitmap: Bitmap?,
        backgroundImageFeatureState: String
    ) {
        // bitmap must be non-null whenever ratioText is not empty, because every crop branch
        // dereferences it.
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
                // A custom ratio "W:H" is split into two integers, so "2:3" crops to 2 by 3. A
                // non-numeric part throws NumberFormatException. "5:" loses its trailing empty
                // part and leaves one element, so reading index 1 throws.
                val ratioArray = ratioText.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                Log.e("ratioArray", "===" + ratioArray.size)
                cropped = cropBitmapToRatio(cropped!!, ratioArray[0].toInt(), ratioArray[1].toInt())
            }
        }
        // Scaling runs even when ratioText is empty. The canvas size is truncated to Int, so a
        // width of 1080.7 becomes 1080.
        finalBitmap = BitmapScaler.scale(cropped, canvasWidth2.toInt(), canvasHeight.toInt())
        var parameter = ""
        // Both branches apply the texture the same way. The only difference is the state string
        // passed to setBitmapAndRefresh.
        if (backgroundImageFeatureState == "created") {
            parameter = "created"
            if (featureMode == "Texture") {
                finalBitmap = ImageHelper.instance
                    .applyTexture(
                        this@Post_Editor,
                        filterIndex,
                        finalBitmap!!,
                        effectSeekBar!!
                    )
            }
        } else {
            parameter = "nonCreated"
            if (featureMode == "Texture") {
                finalBitmap = ImageHelper.instance
                    .applyTexture(
                        this@Post_Editor,
                        filterIndex,
                        finalBitmap!!,
                        effectSeekBar!!
                    )
            }
        }
        setBitmapAndRefresh(finalBitmap, parameter)
    }

    override fun checkPurchases(purchases: List<Purchase>) {
        // Each callback replaces the flag rather than adding to it, so the latest purchase list
        // decides the result.
        isPurchased = PurchaseChecker.hasPurchases(purchases)
    }

    override fun onItemChosen(position: Int, type: Int, path: String, url: String) {
        // The loading view is hidden, the preview is shown and the ad bar slides out before any
        // selection is handled, including a crop.
        loadingLayout!!.visibility = View.GONE
        if (previewImage != null) previewImage!!.visibility = View.VISIBLE
        if (adsLayout!!.visibility == View.VISIBLE) {
            adsLayout!!.startAnimation(slideOutAnimation)
            adsLayout!!.visibility = View.GONE
        }

        // Type 104 opens the crop screen and returns early, so none of the sticker or background
        // branches below run for it. aspectRatio must be non-null and in "X:Y" form, for example
        // "4:5" gives ratio 4 by 5.
        if (type == 104) {
            // Opens UCrop on the chosen image with the current aspect ratio.
            isCropPending = true
            val sourceUri = Uri.fromFile(File(path))
            val destinationUri =
                Uri.fromFile(File(cacheDir, "SampleCropImage" + System.currentTimeMillis() + ".png"))
            val ratioArray = aspectRatio!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val ratioX = ratioArray[0].toInt()
            val ratioY = ratioArray[1].toInt()
            val options = Bundle()
            options.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.PNG.name)
            options.putInt("com.yalantis.ucrop.ToolbarColor", resources.getColor(R.color.colorPrimary))
            options.putInt("com.yalantis.ucrop.UcropColorWidgetActive", resources.getColor(R.color.colorPrimary))
            // With free-style crop off, the crop frame stays locked to the ratio set below.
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
            // The crop result comes back to onActivityResult with request code 69, so the result
            // handler must check for that same number.
            startActivityForResult(intent, 69)
            return
        }

        // A non-empty path takes precedence over every type check below. One back stack entry is
        // popped to close the open list, and url is stored as the background mode.
        if (path != "") {
            doneText!!.visibility = View.VISIBLE
            val sfm = supportFragmentManager
            if (sfm.backStackEntryCount >= 1) {
                sfm.popBackStack()
            }
            backgroundMode = url
            addStickerView("", path, null)
        } else if (type == 33) {
            // position is zero-based and resource names are one-based, so position 0 gives
            // "sticker_offer_1".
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
            // Shapes use the "white" mode and the "shap" prefix, so position 2 gives "shap3".
            val fileName = "shap" + (position + 1)
            applyBackgroundStyle("white", fileName)
        } else if (type == 51) {
            applyBackgroundStyle("colored", "sticker_animal_" + (position + 1))
        } else if (type == 52) {
            applyBackgroundStyle("colored", "sticker_cartoon_" + (position + 1))
        } else {
            // Any other type only resets the mode and adds nothing.
            backgroundMode = "colored"
        }
    }

    override fun loadImageFromUri(
        imageUri: Uri,
        category: Int,
        resId: Int,
        maxSize: Int,
        flags: Int,
        useLandmark: Boolean
    ) {
        // Any open list is popped before the image is loaded.
        val sfm = supportFragmentManager
        if (sfm.backStackEntryCount >= 1) {
            sfm.popBackStack()
        }
        // This branch uses the URI path directly, and it throws if the URI has no path. The other
        // branch loads asynchronously through Glide.
        if (useLandmark) {
            backgroundMode = "colored"
            addStickerView("", imageUri.path!!, null)
        } else {
            val requestBuilder = Glide.with(this).asBitmap()
            requestBuilder.load(imageUri)
            val transformation =
                ImageTarget(this@Post_Editor, category, resId, maxSize, flags)

            val requestOptions = RequestOptions().transform(transformation)
            requestBuilder.apply(requestOptions)
            // submit() returns a future that is not kept, so the loaded bitmap reaches this
            // activity only through ImageLoadCallback.
            requestBuilder.listener(ImageLoadCallback(this@Post_Editor))
            requestBuilder.submit()
        }
    }

    override fun showStickerOrBackgroundList(
        templateList: ArrayList<Post_BGImg>,
        folderPath: Int,
        primaryColor: String
    ) {
        // A folderPath of 0 shows the sticker list, and any other value shows the background list.
        if (folderPath == 0) {
            val supportFragmentManager1 = supportFragmentManager
            val beginTransaction = supportFragmentManager1.beginTransaction()
            var stickerFragment =
                supportFragmentManager1.findFragmentByTag("sticker_list") as StickerListFragment?
            if (stickerFragment != null) {
                beginTransaction.remove(stickerFragment)
            }
            stickerFragment =
                StickerListFragment.newInstance(templateList, primaryColor)
            // Weak references do not keep the fragments alive. The list still gains one entry on
            // every call.
            fragmentRefs.add(WeakReference<Fragment>(stickerFragment))
            beginTransaction.add(
                R.id.frameContainerSticker,
                stickerFragment,
                "sticker_list"
            )
            // The back stack name matches the tag, so popping the back stack removes this list.
            beginTransaction.addToBackStack("sticker_list")
            // commit throws IllegalStateException after the state has been saved. The exception is
            // caught, so the transaction is dropped.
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
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }

    /**
     * Touching a sticker updates the seek bars to match the values of that sticker.
     */
    override fun onTouch(stickerView: View, event: MotionEvent) {
        syncSeekBars(stickerView, event)
    }
}
