/*
 * Shows the background files it was created with in a four-column grid and reports a tapped item's
 * file path to the host activity with the background type code. The list travels in the fragment
 * arguments, set only by newInstance, so it survives the fragment being recreated.
 */
package app.poster.editor.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.poster.editor.core.base.ItemClickListener
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_BGImg

/** A grid of background images (files); tapping one sends it to the editor to be cropped (type 104). */
class BackgroundListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_background_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments for the list give an empty grid instead of a crash.
        val items: ArrayList<Post_BGImg> =
            requireArguments().getParcelableArrayList<Post_BGImg>(ARG_LIST) ?: ArrayList()
        val grid = view.findViewById<RecyclerView>(R.id.background_grid)!!
        grid.layoutManager = GridLayoutManager(requireContext(), 4)
        // Reuses the sticker list's grid adapter; the position it reports indexes the same items
        // list.
        grid.adapter = StickerListFragment.ItemGridAdapter(requireContext(), items) { position ->
            (requireActivity() as ItemClickListener).onItemChosen(position, BackgroundCategoryFragment.TYPE_BACKGROUND, items[position].path, "")
        }
    }

    companion object {
        private const val ARG_LIST = "list"

        @JvmStatic
        fun newInstance(list: ArrayList<Post_BGImg>): BackgroundListFragment {
            val fragment = BackgroundListFragment()
            val args = Bundle()
            // Stored in the arguments bundle rather than a field so the framework restores it with
            // the fragment.
            args.putParcelableArrayList(ARG_LIST, list)
            fragment.arguments = args
            return fragment
        }
    }
}
