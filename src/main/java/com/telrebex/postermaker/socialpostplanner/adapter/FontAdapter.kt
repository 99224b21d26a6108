/*
 * Fills a list or grid with text cells, each showing the sample "Abc" in one font loaded from the
 * app's assets; tapping a cell hands that font's asset path to the registered listener. getView
 * reuses a recycled TextView or builds a new fixed-height cell, then sets its text, a cached
 * typeface and a fresh click handler.
 */
package com.telrebex.postermaker.socialpostplanner.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView

/** Font grid cells: "Abc" drawn in each asset font; a tap reports the font's asset path. */
class FontAdapter(private val context: Context, private val fonts: Array<String>) : BaseAdapter() {

    interface FontClickListener {
        fun onFontClick(fontName: String)
    }

    /**
     * Read when a tap happens, so a listener set after the cells are shown still receives taps;
     * while null, taps do nothing.
     */
    var fontClickListener: FontClickListener? = null

    /**
     * Keyed by asset path; failed loads are stored as the default typeface too, so a bad path is
     * attempted only once.
     */
    private val typefaces = HashMap<String, Typeface>()

    override fun getCount(): Int = fonts.size

    override fun getItem(position: Int): Any = fonts[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A convertView that is not a TextView is discarded and a new cell is built.
        val cell = convertView as? TextView ?: newCell()
        val font = fonts[position]
        cell.text = "Abc"
        cell.typeface = typefaceOf(font)
        // Replaced on every bind, so a recycled cell reports its current font, not the one from
        // its earlier position.
        cell.setOnClickListener { fontClickListener?.onFontClick(font) }
        return cell
    }

    private fun newCell(): TextView {
        val density = context.resources.displayMetrics.density
        val cell = TextView(context)
        cell.gravity = Gravity.CENTER
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        cell.setTextColor(Color.parseColor("#212121"))
        cell.setBackgroundColor(Color.parseColor("#F2F2F2"))
        // Height is 48 dp converted to px, e.g. density 2.0 gives 96 px.
        cell.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * density).toInt())
        return cell
    }

    /** The asset font, or the default typeface when it cannot be loaded. */
    private fun typefaceOf(font: String): Typeface = typefaces.getOrPut(font) {
        // Any exception, such as a missing or unreadable asset, falls back to Typeface.DEFAULT.
        try {
            Typeface.createFromAsset(context.assets, font)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
    }
}
