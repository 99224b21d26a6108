package com.telrebex.postermaker.socialpostplanner.social_activity

import android.app.ProgressDialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.telrebex.postermaker.socialpostplanner.R
import design.poster.app.core.color.ColorSelectListener
import design.poster.app.core.common.IdGenerator
import design.poster.app.core.common.ImageHelper
import design.poster.app.core.common.StateListener
import design.poster.app.core.common.ViewTouchListener
import design.poster.app.core.database.HistoryDatabase
import design.poster.app.core.element.ComponentInfo
import design.poster.app.core.listener.ItemSelectListener
import design.poster.app.core.listener.SliderListener
import design.poster.app.core.sticker.StickerView
import design.poster.app.core.text.TextComponentInfo
import design.poster.app.core.text.TextStickerView

class Post_Editor() : Post_Base(),
    View.OnClickListener, ColorSelectListener, SeekBar.OnSeekBarChangeListener,
    SliderListener, ViewTouchListener, StateListener,
    ItemSelectListener, StickerView.StickerListener, TextStickerView.TextStickerListener {

    companion object {
        // Static field
        @JvmField
        var instance: Post_Editor? = null
    }

    // Views
    lateinit var canvasLayout2: RelativeLayout
    lateinit var seekBar: SeekBar
    lateinit var colorShowLayout: LinearLayout
    lateinit var controlsShowStickerLayout: LinearLayout
    lateinit var bottomBar: LinearLayout
    lateinit var bottomLayout3: LinearLayout
    lateinit var fontStyleLabel: TextView
    lateinit var effectTabLabel: TextView
    lateinit var bgControlLabel: TextView

    // Variables
    @JvmField
    var canvasOffset = 0
    lateinit var backgroundButton: ImageView
    lateinit var backgroundImage2: ImageView
    @JvmField
    var defaultTextColor = Color.parseColor("#ffffff")

    inner class PostLoader : AsyncTask<String, Void, Boolean>() {
        var index = 0
        var pageNumber = "1"
        override fun onPreExecute() {
            super.onPreExecute()
            setProgressDialog(ProgressDialog(this@Post_Editor))
            getProgressDialog()?.setMessage(resources.getString(R.string.plzwait))
            getProgressDialog()?.setCancelable(false)
            getProgressDialog()?.show()
        }

        override fun doInBackground(vararg params: String): Boolean {
            // When selectedTextIndex is 0, params[0] must parse as an Int or toInt throws.
            // Otherwise the first layer is always used and params is ignored.
            if (selectedTextIndex == 0) {
                index = params[0].toInt()
            } else index = 0
            // Throws if layers is null or index is outside its range.
            val posterRecord = layers!![index]
            this@Post_Editor.setColorValue(posterRecord.color)
            this@Post_Editor.setFontStyle(posterRecord.fontStyle)
            this@Post_Editor.setPathValue(posterRecord.path)
            this@Post_Editor.setFontName2(posterRecord.fontName)
            this@Post_Editor.setTextValue(posterRecord.text)
            val alphaText = posterRecord.alpha
            this@Post_Editor.setCurrentText(posterRecord.currentText)
            this@Post_Editor.setPendingValue(posterRecord.pendingValue)
            ignoreCount(this@Post_Editor, posterRecord.count)
            ignoreIndex(this@Post_Editor, posterRecord.index)
            setTextAlpha(alphaText.toInt())
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // Round-trips through Int so that, for example, "01" becomes "1". A non-numeric
            // pageNumber throws here.
            val item = pageNumber.toInt().toString()
            // Only layers owned by "USER" start a load. For other owners nothing is loaded and the
            // dialog from onPreExecute stays open.
            if (layers!![index].ownerType == "USER") {
                if (selectedTextIndex != 0) {
                    this@Post_Editor.loadProfile(ratioSetting, item, getSavedPath(), "created")
                } else {
                    this@Post_Editor.loadTempImage(ratioSetting, item, pendingPath, "created")
                }
            }
        }
    }

    private inner class ElementsLoader : AsyncTask<String, Void, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean {
            val obj: HistoryDatabase = HistoryDatabase.getInstance(applicationContext)
            val stickerList: ArrayList<TextComponentInfo>
            var componentList: ArrayList<ComponentInfo>
            // With selectedTextIndex 0, components come from the history database. Otherwise they
            // are rebuilt from the current stickers and text infos.
            if (selectedTextIndex == 0) {
                stickerList = obj.getTextComponents(gridSize)
                componentList = obj.getComponents(gridSize, "STICKER")
            } else {
                stickerList = arrayListOf()
                componentList = arrayListOf()
                val stickerCount: Int = getStickers().size
                var stickerIndex = 0
                while (stickerIndex < stickerCount) {
                    val percentX: Int =
                        this@Post_Editor.percentOfWidth(
                            getStickers()[stickerIndex].posX.toFloat(),
                            this@Post_Editor.getStickers()[stickerIndex].width
                                .toFloat()
                        )
                    val percentW: Int =
                        this@Post_Editor.percentDiffToHeight(
                            getStickers()[stickerIndex].posY.toFloat(),
                            this@Post_Editor.getStickers()[stickerIndex].height
                                .toFloat()
                        )

                    // Values under 10 become 20 and values from 11 to 20 become 35. Anything else,
                    // including exactly 10, is kept, so 5 gives 20, 15 gives 35 and 25 stays 25.
                    val adjustedX = when {
                        percentX < 10 -> 20
                        percentX > 10 && percentX <= 20 -> 35
                        else -> percentX
                    }

                    // Same mapping as the width value: under 10 gives 20, 11 to 20 gives 35, and
                    // everything else, including 10, is unchanged.
                    val adjustedW = when {
                        percentW < 10 -> 20
                        percentW > 10 && percentW <= 20 -> 35
                        else -> percentW
                    }
                    val imagePath: String = getStickers()[stickerIndex].imagePath ?: ""
                    // A null or empty rotation becomes 0. Any other non-numeric string makes
                    // toFloat throw.
                    val imageName: Float = getStickers()[stickerIndex].rotation
                        ?.takeIf { it.isNotEmpty() }?.toFloat()
                        ?: 0.0f
                    componentList.add(
                        ComponentInfo(
                            selectedStickerIndex,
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
                    stickerList.add(
                        TextComponentInfo(
                            selectedStickerIndex,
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
                            this@Post_Editor.percentOfWidth(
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
            // The database is closed before the map is filled, so only the copied lists are used
            // after this.
            obj.close()
            // A fresh map replaces the previous one, so no earlier entries survive. Texts are
            // added before stickers, so a sticker sharing an id with a text replaces that entry.
            setTagMap(HashMap())
            stickerList.forEach { item ->
                getTagMap()!![item.id] = item
            }
            componentList.forEach { item ->
                getTagMap()!![item.id] = item
            }
            return true
        }
    }

    private inner class ImageElementLoader(element: Any) : AsyncTask<String, Void, Boolean>() {
        var displayName: String? = null
        var element = element

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): Boolean {
            val url = params[0]
            // Throws ClassCastException if element is not a ComponentInfo. This happens before the
            // try, so it is not caught.
            displayName = (element as ComponentInfo).imageName
            try {
                // An unknown name gives identifier 0. That case, a null bitmap, or a null
                // displayName all end as false rather than crashing.
                val originalBitmap = BitmapFactory.decodeResource(
                    resources, resources.getIdentifier(url, "drawable", packageName)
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
            // This runs whether or not the image was saved, so failed images still count toward
            // completion.
            this@Post_Editor.setSelectedPosition(getStrokeWidth() + 1)
            // The dialog is released only once the tag map size equals getStrokeWidth(). Until
            // then each loader just advances the count.
            if (getTagMap()!!.size == getStrokeWidth()) {
                this@Post_Editor.setVisibleFlag(true)
            }
            // A sticker view is only created for images that were saved. Failed ones leave no view
            // on the canvas.
            if (result == true) {
                val bitmapOverlay = StickerView(this@Post_Editor)
                // The view is attached to the canvas before its sizes and component info are set.
                getCanvasLayout()!!.addView(bitmapOverlay)
                bitmapOverlay.setCanvasSize(getCanvasWidth(), getCanvasHeight())
                bitmapOverlay.setParentSize(
                    getOverlayPanel(this@Post_Editor)!!.width.toFloat(),
                    getOverlayPanel(this@Post_Editor)?.height?.toFloat() ?: 0.0f
                )
                bitmapOverlay.set_STView_ComponentInfo(element as ComponentInfo)
                // Each sticker gets a new generated id so views added in the same layout stay
                // distinct.
                bitmapOverlay.setId(IdGenerator.nextId())
                bitmapOverlay.setTouchScale(getTouchX(), getZoomScale())
                bitmapOverlay.setStickerListener(this@Post_Editor)
                // Stickers start without a border.
                bitmapOverlay.setBorderVisible(false)
            }
            if (getVisibleFlag()) {
                getProgressDialog()?.dismiss()
            }
        }
    }
}
