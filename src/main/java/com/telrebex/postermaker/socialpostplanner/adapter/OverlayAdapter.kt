/*
 * Shows an array of drawable resource ids as overlay thumbnails in a RecyclerView; each row
 * inflates item_overlay and puts one id into its item_image view.
 */
package com.telrebex.postermaker.socialpostplanner.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrebex.postermaker.socialpostplanner.R

/** Overlay thumbnails; clicks are handled by a RecyclerItemClickListener on the list. */
class OverlayAdapter(private val context: Context, private val images: IntArray) :
    RecyclerView.Adapter<OverlayAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Throws when the holder is created if the layout has no item_image view.
         */
        val image: ImageView = view.findViewById(R.id.item_image)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_overlay, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The item count is the array size, so position is always a valid index.
        holder.image.setImageResource(images[position])
    }

    override fun getItemCount(): Int = images.size
}
