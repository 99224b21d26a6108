/*
 * Shows one sticker pack as a four-column grid and reports the tapped item to the host activity.
 * newInstance stores the item list and a colour-type string in the fragment arguments, and
 * onViewCreated reads them back and builds an ItemGridAdapter over that list. The adapter draws
 * each cell from the item's file when it has a path, and otherwise from a drawable looked up by
 * the item's name. It reports the tapped position through a lambda. The fragment then takes the
 * item at that position and calls onItemChosen with its type and path and the colour type.
 */
package app.poster.editor.core.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.poster.editor.core.base.ItemClickListener
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_BGImg
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_WorkPreview

/** A grid of one sticker pack; tapping an item tells the editor ([ItemClickListener.onItemChosen]). */
class StickerListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sticker_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when the fragment has no arguments, so it must be built through
        // newInstance. A missing list gives an empty grid, and a missing colour type becomes an
        // empty string.
        val args = requireArguments()
        val items: ArrayList<Post_BGImg> = args.getParcelableArrayList<Post_BGImg>(ARG_LIST) ?: ArrayList()
        val colorType = args.getString(ARG_COLOR_TYPE) ?: ""
        val grid = view.findViewById<RecyclerView>(R.id.sticker_grid)!!
        // Four columns: ten items fill rows of 4, 4 and 2.
        grid.layoutManager = GridLayoutManager(requireContext(), 4)
        // The host activity must implement ItemClickListener or the cast fails on the first tap.
        grid.adapter = ItemGridAdapter(requireContext(), items) { position ->
            val item = items[position]
            (requireActivity() as ItemClickListener).onItemChosen(position, item.type, item.path, colorType)
        }
    }

    /** Grid cells (item_sticker.xml) showing each item's drawable by name, or its file when path != "". */
    class ItemGridAdapter(
        private val context: Context,
        private val items: List<Post_BGImg>,
        private val onItemClick: (Int) -> Unit
    ) : RecyclerView.Adapter<ItemGridAdapter.Holder>() {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.item_image)!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val holder = Holder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false))
            // The listener is set once per holder, so the position is read when the click happens
            // rather than fixed at bind time. NO_POSITION, as for a holder being removed, is
            // ignored.
            holder.itemView.setOnClickListener {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClick(position)
            }
            return holder
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            if (item.path != "") {
                holder.image.setImageBitmap(Post_WorkPreview.decodeSampled(item.path, THUMB_SIDE))
            } else {
                val res = context.resources.getIdentifier(item.name, "drawable", context.packageName)
                // getIdentifier returns 0 when no drawable has that name. Clearing the image then
                // keeps a recycled cell from still showing the previous item's picture.
                if (res != 0) holder.image.setImageResource(res) else holder.image.setImageDrawable(null)
            }
        }

        override fun getItemCount(): Int = items.size

        companion object {
            private const val THUMB_SIDE = 256
        }
    }

    companion object {
        private const val ARG_LIST = "list"
        private const val ARG_COLOR_TYPE = "primaryColor"

        @JvmStatic
        fun newInstance(list: ArrayList<Post_BGImg>, colorType: String): StickerListFragment {
            val fragment = StickerListFragment()
            val args = Bundle()
            args.putParcelableArrayList(ARG_LIST, list)
            args.putString(ARG_COLOR_TYPE, colorType)
            fragment.arguments = args
            return fragment
        }
    }
}
