package com.telrebex.postermaker.socialpostplanner.social_activity

import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.telrebex.postermaker.socialpostplanner.R
import design.poster.app.editor.menu.MenuListener
import design.poster.app.editor.model.ComponentInfo
import design.poster.app.editor.panels.PanelActionListener
import design.poster.app.editor.panels.PanelListener
import design.poster.app.editor.sticker.StickerView
import design.poster.app.editor.text.TextComponentInfo
import design.poster.app.editor.text.TextStickerView
import design.poster.app.editor.utils.IdGenerator
import design.poster.app.editor.utils.ResultListener
import design.poster.app.editor.utils.SelectionListener
import java.io.File
import java.util.Collections

class Post_Editor : Post_Base(), View.OnClickListener, MenuListener, SeekBar.OnSeekBarChangeListener,
    PanelListener, SelectionListener, ResultListener, PanelActionListener,
    StickerView.TouchCallbackListener, TextStickerView.TouchCallbackListener {

    lateinit var actionButton: ImageButton

    lateinit var seekBar: SeekBar

    lateinit var optionsLayout: LinearLayout

    lateinit var toolsLayout: LinearLayout

    lateinit var headerText: TextView

    lateinit var progressText: TextView

    lateinit var labelText: TextView

    @JvmField
    var seekProgress: Int = 0

    // Rebuilds the saved sticker and text layers on the canvas, then hides the progress dialog.
    private inner class LoadComponentsTask : AsyncTask<Any, Void, Boolean>() {

        /**
         * No work is done off the main thread; all view creation happens in onPostExecute, which
         * runs on the main thread.
         */
        override fun doInBackground(vararg params: Any): Boolean {
            return true
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            try {
                // An error while dismissing is only logged, so the layers are still rebuilt.
                progressDialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Layers are added in ascending key order, and a view added later draws above earlier
            // ones, so the key order sets the stacking order on the canvas.
            val keys = ArrayList(componentMap!!.keys)
            Collections.sort(keys)
            val size = keys.size
            for (i in 0 until size) {
                val item = componentMap!![keys[i]]
                if (item is ComponentInfo) {
                    val path = item.stickerPath
                    // An empty path marks a sticker that has no image file, so it is built
                    // straight from its ComponentInfo.
                    if (path == "") {
                        try {
                            val sticker = StickerView(this@Post_Editor)
                            stickerLayout!!.addView(sticker)
                            sticker.setScreenSize(screenWidth, screenHeight)
                            sticker.setParentSize(mainLayout!!.width.toFloat(), mainLayout!!.height.toFloat())
                            sticker.setFromAddText(false)
                            sticker.set_STView_ComponentInfo(item)
                            sticker.id = IdGenerator.generateId()
                            sticker.setRatio(ratioX, ratioY)
                            sticker.setOnTouchCallbackListener(this@Post_Editor)
                            sticker.setBorderVisibility(false)
                            sticker.setMultiTouchEnabled(sticker.setDefaultTouchListener(false))
                            // This counts the layer here, so the continue must skip the shared
                            // increment below or it would count twice.
                            addedCount++
                            continue
                        } catch (e: ArrayIndexOutOfBoundsException) {
                            e.printStackTrace()
                            continue
                        }
                    }
                    val stickerDir = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        ".Poster Design Stickers/category1"
                    )
                    // If the folder can neither be found nor made, the whole load stops and every
                    // later layer stays unbuilt.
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
                            stickerLayout!!.addView(sticker)
                            sticker.setScreenSize(screenWidth, screenHeight)
                            sticker.setParentSize(mainLayout!!.width.toFloat(), mainLayout!!.height.toFloat())
                            sticker.setFromAddText(false)
                            sticker.setMultiTouchEnabled(sticker.setDefaultTouchListener(false))
                            sticker.set_STView_ComponentInfo(item)
                            sticker.id = IdGenerator.generateId()
                            sticker.setRatio(ratioX, ratioY)
                            sticker.setOnTouchCallbackListener(this@Post_Editor)
                            sticker.setBorderVisibility(false)
                        } else if (file.name.replace(".png", "").length < 7) {
                            stickerMissing = false
                            DownloadStickerTask(item).execute(path)
                            continue
                        } else if (shouldShowMissingDialog) {
                            stickerMissing = true
                            showMissingStickerDialog()
                            missingDialogActive = false
                        }
                    } else {
                        val file = File(path)
                        if (file.exists()) {
                            val sticker = StickerView(this@Post_Editor)
                            stickerLayout!!.addView(sticker)
                            sticker.setScreenSize(screenWidth, screenHeight)
                            sticker.setParentSize(mainLayout!!.width.toFloat(), mainLayout!!.height.toFloat())
                            sticker.setFromAddText(false)
                            sticker.setMultiTouchEnabled(sticker.setDefaultTouchListener(false))
                            sticker.set_STView_ComponentInfo(item)
                            sticker.id = IdGenerator.generateId()
                            sticker.setRatio(ratioX, ratioY)
                            sticker.setOnTouchCallbackListener(this@Post_Editor)
                            sticker.setBorderVisibility(false)
                        } else if (file.name.replace(".png", "").length < 7) {
                            stickerMissing = false
                            DownloadStickerTask(item).execute(path)
                            continue
                        } else if (shouldShowMissingDialog) {
                            stickerMissing = true
                            showMissingStickerDialog()
                            missingDialogActive = false
                        }
                    }
                } else {
                    // Any entry that is not a ComponentInfo is cast to TextComponentInfo. A null
                    // entry fails at the !! and another type fails at the cast.
                    val textStickerView = TextStickerView(this@Post_Editor)
                    stickerLayout!!.addView(textStickerView)
                    textStickerView.setParentSize(mainLayout!!.width.toFloat(), mainLayout!!.height.toFloat())
                    textStickerView.setTVFromAddText(false)
                    val textComponentInfo = item as TextComponentInfo?
                    textStickerView.setTextInfo(textComponentInfo!!, false)
                    textStickerView.id = IdGenerator.generateId()
                    textStickerView.setRatio(ratioX, ratioY)
                    textStickerView.setOnTV_TouchCallbackListener(this@Post_Editor)
                    textStickerView.setBorderVisibility(false)
                    // These editor-wide text settings are overwritten by each text layer, so after
                    // the loop they hold the last text layer's values in key order.
                    textColor = textComponentInfo.textColor
                    textAlpha = textComponentInfo.textAlpha
                    shadowColor = textComponentInfo.shadowColor
                    shadowProgress = textComponentInfo.shadowProgress
                    bgColor = textComponentInfo.bgColor
                    fontName = textComponentInfo.fontName
                    bgDrawable = textComponentInfo.bgDrawable
                    bgAlpha = textComponentInfo.bgAlpha
                    textStyle = textComponentInfo.textStyle
                }
                addedCount++
            }
            // The shake only plays when every entry was counted. Stickers sent to download, or
            // skipped after an index error, never reach the count, so one such entry stops the
            // shake.
            if (componentMap!!.size == addedCount && shakeOnLoad) {
                progressDialog?.dismiss()
                YoYo.AnimationComposer(Techniques.Shake).duration(700L).repeat(1).playOn(stickerLayout)
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }
    }
}
