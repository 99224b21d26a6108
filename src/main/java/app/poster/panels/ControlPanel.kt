package app.poster.panels

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.poster.sticker.StickerView
import app.poster.text.TextStickerView
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor

/**
 * The layer side panel: one row per layer of the editor's canvas ([Post_Editor.canvasLayout]);
 * tapping a row selects that layer.
 */
class ControlPanel : Fragment() {

    private var controlList: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_control_panel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controlList = view.findViewById(R.id.control_list)
        refreshControls()
    }

    override fun onDestroyView() {
        controlList = null
        super.onDestroyView()
    }

    /** Rebuilds the rows from the canvas children; before the view exists it is done in onViewCreated. */
    fun refreshControls() {
        val list = controlList ?: return
        list.removeAllViews()
        val canvas = Post_Editor.canvasLayout ?: return
        var stickerNumber = 0
        for (i in 0 until canvas.childCount) {
            val child = canvas.getChildAt(i)
            val label = when (child) {
                is TextStickerView -> "Text: " + child.textInfo.text
                is StickerView -> {
                    stickerNumber++
                    "Sticker $stickerNumber"
                }
                else -> continue
            }
            list.addView(makeRow(list, label, child))
        }
    }

    private fun makeRow(list: LinearLayout, label: String, layer: View): TextView {
        val density = list.resources.displayMetrics.density
        val row = TextView(list.context)
        row.text = label
        row.maxLines = 1
        row.setTextColor(Color.parseColor("#212121"))
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        val pad = (12 * density).toInt()
        row.setPadding(pad, pad, pad, pad)
        row.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        row.setOnClickListener { selectLayer(layer) }
        return row
    }

    private fun selectLayer(layer: View) {
        val editor = requireActivity() as Post_Editor
        editor.hideAllControls()
        when (layer) {
            is TextStickerView -> layer.setBorderVisibility(true)
            is StickerView -> layer.setBorderVisibility(true)
        }
        editor.showViewProperties(layer, "viewboder")
    }
}
