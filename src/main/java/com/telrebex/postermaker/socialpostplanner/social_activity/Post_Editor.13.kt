package com.telrebex.postermaker.socialpostplanner.social_activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.poster.common.core.adapters.OptionAdapter
import app.poster.common.core.data.PosterRecord
import app.poster.common.core.dialogs.OptionDialog
import app.poster.common.core.listeners.EditorActionListener
import app.poster.common.core.listeners.ItemSelectListener
import app.poster.common.core.panels.AdjustPanel
import app.poster.common.core.panels.ControlPanel
import app.poster.common.core.panels.OptionPanel
import app.poster.common.core.tools.ToolChangeListener
import app.poster.common.core.tools.ToolListener
import app.poster.common.core.touch.TouchListener
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_StickerInfo
import com.telrebex.postermaker.socialpostplanner.post_builder.Social_TextInfo
import java.io.File

class Post_Editor : Post_Base(), View.OnClickListener, TouchListener,
    SeekBar.OnSeekBarChangeListener, ToolListener,
    EditorActionListener, ItemSelectListener,
    ToolChangeListener,
    OptionAdapter.AdapterCallback,
    OptionDialog.DialogCallback {

    var backgroundImage2: ImageView? = null
    var bgControlLabel: TextView? = null

    /**
     * Reading bitmap or bottomBar before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var bitmap: Bitmap
    lateinit var bottomBar: LinearLayout

    var bottomControlsId = 0
    var bottomControlsShowId = 0

    var controlsShowStickerLayout: LinearLayout? = null

    var currentBitmap: Bitmap? = null

    var colorControlLabel: TextView? = null

    var controlPanel: ControlPanel? = null
    var adjustPanel: AdjustPanel? = null
    var optionPanel: OptionPanel? = null

    /**
     * "#ffffff" parses to opaque white, 0xFFFFFFFF.
     */
    var defaultTextColor = Color.parseColor("#ffffff")

    var fontControlLabel: TextView? = null
    var fontCurveLabel: TextView? = null
    var fontSpacingLabel: TextView? = null
    var fontStyleLabel: TextView? = null

    var isDirty = false
    lateinit var isDirtyButton: ImageView
    var previewImage: ImageView? = null

    var labelAlign: TextView? = null
    var labelBlur: TextView? = null
    @JvmField
    var layers: MutableList<PosterRecord?> = ArrayList<PosterRecord?>()

    /**
     * 1.0f means no zoom. getZoomScale() returns this value unchanged.
     */
    var scaleFactor: Float = 1.0f
    var stickerInfos: ArrayList<Post_StickerInfo?>? = ArrayList<Post_StickerInfo?>()

    @JvmField
    var textInfos: ArrayList<Social_TextInfo>? = ArrayList<Social_TextInfo>()

    /**
     * Despite the name, this marks fontControlLabel as selected and sets the other seven labels to
     * the normal color. Like every tab method here, it needs all eight labels to be non-null, or
     * the !! throws.
     */
    fun clearTabSelection() {
        this.labelAlign!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.labelBlur!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    fun getPosterBitmap(): Bitmap? {
        return this.currentBitmap
    }

    /**
     * fontStyleLabel becomes the only selected label. highlightFifthTab applies the same colors.
     */
    fun selectFifthTab() {
        this.labelAlign!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.labelBlur!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    fun highlightFifthTab() {
        this.labelAlign!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.labelBlur!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    fun getStickers(): ArrayList<Post_StickerInfo?>? {
        return this.stickerInfos
    }

    /**
     * fontCurveLabel becomes the only selected label.
     */
    fun selectThirdTab() {
        this.labelAlign!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.labelBlur!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    /**
     * This returns the live list, not a copy, so callers that add or remove records change the
     * editor's own layers.
     */
    fun getLayers(): MutableList<PosterRecord?> {
        return this.layers
    }

    /**
     * colorControlLabel becomes the only selected label.
     */
    fun selectSixthTab() {
        this.labelAlign!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.labelBlur!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    fun getTextInfos(): ArrayList<Social_TextInfo>? {
        return this.textInfos
    }

    fun getZoomScale(): Float {
        return this.scaleFactor
    }

    /**
     * labelBlur becomes the only selected label. The order of assignments differs from the other
     * tab methods but has no effect on the result.
     */
    fun selectSeventhTab() {
        this.labelAlign!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontStyleLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.colorControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontCurveLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.fontSpacingLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
        this.labelBlur!!.setTextColor(resources.getColor(R.color.tabtextcolor_selected))
        this.bgControlLabel!!.setTextColor(resources.getColor(R.color.tabtextcolor_normal))
    }

    /**
     * This is an inner class, so it reads canvasLayout, pendingPath and gridSize from the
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
            // onPostExecute runs on the main thread, so views can be removed here. The canvas is
            // emptied before the loader starts, so loaded elements are not added on top of the old
            // ones.
            val lv = canvasLayout
            lv?.removeAllViews()
            if (pendingPath == "") {
                // AsyncTask params here are Strings, so gridSize is passed as its decimal text,
                // e.g. 4 becomes "4".
                ElementsLoader().execute(
                    "" + gridSize,
                )
            } else {
                // The folder is resolved against the public DCIM directory each time this runs, so
                // its presence can change between runs.
                val f = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    ".Poster Design Stickers/category1"
                )
                if (f.exists()) {
                    val filez = f.listFiles()
                    val count = filez.size
                    if (count >= 7) {
                        ElementsLoader().execute(
                            "" + gridSize,
                        )
                    } else if (File(pendingPath).exists()) {
                        ElementsLoader().execute(
                            "" + gridSize,
                        )
                    } else {
                        ElementsLoader().execute(
                            "" + gridSize,
                        )
                    }
                } else if (File(pendingPath).exists()) {
                    ElementsLoader().execute(
                        "" + gridSize,
                    )
                } else {
                    ElementsLoader().execute(
                        "" + gridSize,
                    )
                }
            }
        }

        override fun onPreExecute() {

        }

        override fun doInBackground(vararg strArr: String): String {
            // The result is a fixed string, and onPostExecute never reads str, so the background
            // step only defers the reload until after doInBackground completes.
            return ("yes")
        }

    }
}
