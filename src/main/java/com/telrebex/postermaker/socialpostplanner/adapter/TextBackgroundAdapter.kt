/*
 * Shows text-background thumbnails from drawable ids and highlights the one at selectedPosition.
 * Binding compares each position with selectedPosition, so after changing it the caller must
 * notify the adapter for the highlight to be redrawn.
 */
package com.telrebex.postermaker.socialpostplanner.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrebex.postermaker.socialpostplanner.R

/**
 * Text-background thumbnails (position N = drawable "btxtN"). The cell at [selectedPosition] is
 * highlighted; 500 = none. Clicks are handled by a RecyclerItemClickListener on the list.
 */
class TextBackgroundAdapter(private val context: Context, private val images: IntArray) :
    RecyclerView.Adapter<TextBackgroundAdapter.Holder>() {

    /**
     * With the default 500, a cell is highlighted only if the array has more than 500 entries.
     */
    var selectedPosition: Int = 500

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_text_background, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.image.setImageResource(images[position])
        // Both the selected state and the background colour are set on every bind, so a recycled
        // holder drops a highlight left from its earlier position.
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setBackgroundColor(if (position == selectedPosition) HIGHLIGHT else Color.TRANSPARENT)
    }

    override fun getItemCount(): Int = images.size

    companion object {
        val HIGHLIGHT: Int = Color.parseColor("#4149B6")
    }
}
