package com.telrebex.postermaker.socialpostplanner.social_activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.FileProvider

import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_common.IdGenerator
import com.telrebex.postermaker.socialpostplanner.post_common.ImageHelper
import com.telrebex.postermaker.socialpostplanner.post_common.ItemClickListener
import com.telrebex.postermaker.socialpostplanner.post_common.ResultListener
import com.telrebex.postermaker.socialpostplanner.post_customlistener.Post_TVAutoFit
import com.telrebex.postermaker.socialpostplanner.post_customlistener.TextComponentInfo
import com.telrebex.postermaker.socialpostplanner.post_interfaces.PanelListener
import com.telrebex.postermaker.socialpostplanner.post_interfaces.SelectionListener
import com.telrebex.postermaker.socialpostplanner.post_listener.EditorListener
import com.telrebex.postermaker.socialpostplanner.post_sticker.StickerView
import com.telrebex.postermaker.socialpostplanner.post_utils.BitmapScaler
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.model.AspectRatio

import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale

class Post_Editor : Post_Base(), View.OnClickListener, EditorListener, SeekBar.OnSeekBarChangeListener, SelectionListener, ItemClickListener, ResultListener, PanelListener, StickerView.TouchCallbackListener, Post_TVAutoFit.TouchCallbackListener {
    var isDragging: Boolean = false
    var canvasHeight: Float = 0.toFloat()
    var canvasWidth2: Float = 0.toFloat()

    var imageView: ImageView? = null
    var doneText: TextView? = null
    var backgroundLayout: LinearLayout? = null
    var adsLayout: RelativeLayout? = null

    var editToolbar: RelativeLayout? = null
    var canvasLayout2: RelativeLayout? = null

    var slideOutAnimation: Animation? = null
    var slideInAnimation: Animation? = null
    var isFreeCrop: Boolean = false

    var backgroundAlphaSeekBar: SeekBar? = null
    var alphaSeekBar2: SeekBar? = null
    var shadowSeekBar: SeekBar? = null

    var outputFile: File? = null
    var tempPath: String? = null
    var defaultRatioCode: String? = null
    var colorExtra: String? = null
    var alphaProgress2: Int = 0
    var textShadowProgress: Int = 0
    var defaultAlpha2 = 100
    var fontName = ""
    var lastColorCode = "0"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // Any successful result hides the edit toolbar, whichever request it answers.
            editToolbar!!.visibility = View.GONE
            // Only 805, 4 and 808 may arrive without data; 805 reads outputFile instead. Any other
            // code with null data goes to the dialog below.
            if (data != null || requestCode == 805 || requestCode == 4 || requestCode == 808) {
                var extras: Bundle? = null
                // Result of the text editor: update the last text view or add a new one
                if (requestCode == 808) {
                    extras = data!!.extras

                    val textComponentInfo = TextComponentInfo()
                    // Keys must match those written by the text editor. Each default applies when
                    // a key is absent; for example, a missing size becomes 200dp converted to
                    // pixels.
                    textComponentInfo.x = extras!!.getFloat("X", 0f)
                    textComponentInfo.y = extras!!.getFloat("Y", 0f)
                    textComponentInfo.width = extras!!.getInt("wi", BitmapScaler.dpToPx(this, 200f))
                    textComponentInfo.height = extras!!.getInt("he", BitmapScaler.dpToPx(this, 200f))
                    textComponentInfo.text = extras!!.getString("mText", "")
                    textComponentInfo.fontName = extras!!.getString("font_Name", "")
                    textComponentInfo.textColor = extras!!.getInt("textColor", Color.parseColor("#4149b6"))
                    textComponentInfo.textAlpha = extras!!.getInt("textAlpha", 100)
                    textComponentInfo.textShadowColor = extras!!.getInt("textShadowColor", Color.parseColor("#7641b6"))
                    textComponentInfo.textShadowProgress = extras!!.getInt("textShadowProg", 5)
                    textComponentInfo.backgroundColor = extras!!.getInt("backgroundColor", 0)
                    textComponentInfo.backgroundDrawable = extras!!.getString("backgroundDrawable", "0")
                    textComponentInfo.backgroundAlpha = extras!!.getInt("backgroundAlpha", 255)
                    textComponentInfo.rotation = extras!!.getFloat("rotate", 0f)
                    textComponentInfo.fieldTwo = extras!!.getString("field_two", "")

                    Log.e("double tab 22", extras!!.getFloat("X", 0f).toString() + " ," + extras!!.getFloat("Y", 0f))

                    // These fields keep the last text's style for the controls. The shadow default
                    // is 0 here but 5 for textComponentInfo.
                    fontName = extras!!.getString("font_Name", "")
                    extras!!.getInt("textColor", Color.parseColor("#4149b6"))
                    extras!!.getInt("textShadowColor", Color.parseColor("#7641b6"))
                    textShadowProgress = extras!!.getInt("textShadowProg", 0)
                    defaultAlpha2 = extras!!.getInt("textAlpha", 100)
                    lastColorCode = extras!!.getString("backgroundDrawable", "0")
                    alphaProgress2 = extras!!.getInt("backgroundAlpha", 255)
                    extras!!.getFloat("rotate", 0f)
                    extras!!.getInt("backgroundColor", 0)
                    if (isDragging) {
                        // When isDragging is set, the text being edited must be the topmost child
                        // of canvasLayout, because the last child is cast to Post_TVAutoFit and
                        // the cast throws for any other view.
                        val view = canvasLayout!!.getChildAt(canvasLayout!!.childCount - 1) as Post_TVAutoFit
                        view.applyTextInfo(textComponentInfo, false)
                        (canvasLayout!!.getChildAt(canvasLayout!!.childCount - 1) as Post_TVAutoFit).setEditing(true)
                        isDragging = false
                    } else {
                        // A new text starts from default controls: full text alpha, no shadow and
                        // an opaque background.
                        alphaSeekBar2?.progress = 100
                        shadowSeekBar!!.progress = 0
                        backgroundAlphaSeekBar!!.progress = 255
                        val textStickerView = Post_TVAutoFit(this)
                        // The new view is added on top, which is what lets a later edit with
                        // isDragging find it as the last child.
                        canvasLayout!!.addView(textStickerView)
                        textStickerView.setTVFromAddText(true)
                        textStickerView.applyTextInfo(textComponentInfo, false)
                        // The size comes from canvasLayout2, not from canvasLayout, which the view
                        // is added to.
                        textStickerView.setSize(canvasLayout2!!.width.toFloat(), canvasLayout2!!.height.toFloat())
                        textStickerView.id = IdGenerator.nextId()
                        textStickerView.setOnTV_TouchCallbackListener(this)
                        textStickerView.setEditing(true)
                    }
                    // The ads layout slides in only when it is hidden, so repeated results do not
                    // replay the animation.
                    if (adsLayout!!.visibility == View.GONE) {
                        adsLayout!!.visibility = View.VISIBLE
                        adsLayout!!.startAnimation(slideInAnimation)
                    }
                }

                // Picked image: open the cropper on it
                if (requestCode == 807) {
                    try {
                        doneText!!.visibility = View.VISIBLE
                        // The millisecond timestamp gives each crop its own file in cacheDir, so
                        // an earlier output is not overwritten.
                        val destinationFileName = "SampleCropImage" + System.currentTimeMillis() + ".png"
                        val destinationUri = Uri.fromFile(File(cacheDir, destinationFileName))
                        Log.e("downaload", "====" + data!!.data!!.path)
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
                            // Index 0 selects "1:1", the first of the eight ratios.
                            options.putInt("com.yalantis.ucrop.AspectRatioSelectedByDefault", 0)
                            options.putParcelableArrayList("com.yalantis.ucrop.AspectRatioOptions", ArrayList(Arrays.asList(*ratioList)))
                        }
                        // Lets the user resize the crop frame freely as well as pick a preset
                        // ratio.
                        options.putBoolean("com.yalantis.ucrop.FreeStyleCrop", true)


                        // PNG output matches the .png destination name.
                        options.putString("com.yalantis.ucrop.CompressionFormatName", Bitmap.CompressFormat.PNG.name)


                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putParcelable(UCrop.EXTRA_INPUT_URI, data!!.data!!)
                        bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, destinationUri)
                        bundle.putAll(options)

                        intent.setClass(this, UCropActivity::class.java)
                        intent.putExtras(bundle)
                        // 69 is the uCrop crop request code, so the crop result returns to this
                        // method and reaches handleCropResult.
                        startActivityForResult(intent, 69)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // Image written to outputFile: open the cropper on it through the file provider
                if (requestCode == 805) {
                    try {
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
                        // outputFile must be set before 805 is started; if it is null, the
                        // exception is caught and printed and the cropper is not opened.
                        val file = outputFile!!
                        val cintext = applicationContext
                        val cpackage = cintext.packageName
                        val authority = "$cpackage.provider"
                        // The authority is the package name plus ".provider" and has to match a
                        // FileProvider declared for this app. getUriForFile throws for files
                        // outside its configured paths, and the catch below swallows that.
                        uri = FileProvider.getUriForFile(this, authority, file)
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putParcelable(UCrop.EXTRA_INPUT_URI, uri)
                        bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, destinationUri)
                        bundle.putAll(options)
                        intent.setClass(this, UCropActivity::class.java)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 69)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // Picked image used as the background
                if (requestCode == 809) {
                    try {
                        // The background panel slides out only if it is showing.
                        if (backgroundLayout!!.visibility == View.VISIBLE) {
                            backgroundLayout!!.startAnimation(slideOutAnimation)
                            backgroundLayout!!.visibility = View.GONE
                        }

                        doneText!!.visibility = View.VISIBLE

                        // The bitmap is scaled to the current size of imageView, so the view must
                        // already be laid out; a zero size gives a zero target.
                        canvasWidth2 = imageView!!.width.toFloat()
                        canvasHeight = imageView!!.height.toFloat()

                        // A null bitmap from loadBitmap throws on !! and is caught below, which
                        // leaves ImageHelper.bitmap and the background unchanged.
                        ImageHelper.bitmap = BitmapScaler.scaleBitmap(ImageHelper.loadBitmap(this, data!!.data!!, canvasWidth2, canvasHeight)!!, canvasHeight.toInt(), canvasWidth2.toInt())
                        isFreeCrop = false
                        // Background images are applied without free crop and with ratio code "1".
                        defaultRatioCode = "1"
                        tempPath = "Temp_Path"
                        colorExtra = ""
                        applyBackgroundStyle(ImageHelper.currentPath, "nonCreated")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // 69 is the cropper's request code
                if (resultCode == Activity.RESULT_OK && requestCode == 69) {
                    handleCropResult(data!!)
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    val cropError = data!!.getSerializableExtra(UCrop.EXTRA_ERROR) as Throwable
                }

                if (requestCode == 4) {
                    // extras is always null here, because only the 808 branch assigns it and a
                    // result answers a single request code.
                    readIntentExtras(extras, data!!)
                }
            } else {
                // Reached when a result that needs data arrives without it.
                val alertDialogBuilder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog)

                alertDialogBuilder.setMessage(ImageHelper.getStyledString(this, Typeface.DEFAULT, R.string.picUpImg)).setPositiveButton(ImageHelper.getStyledString(this, Typeface.DEFAULT, R.string.ok), { dialog, _ -> dialog.dismiss() }).create().show()
            }
        } else if (requestCode == 808) {
            // A cancelled text edit clears isDragging, so the next text result adds a new view
            // instead of overwriting the last child.
            isDragging = false
        }
    }

    companion object {
        @JvmField
        var canvasLayout: RelativeLayout? = null
    }
}
