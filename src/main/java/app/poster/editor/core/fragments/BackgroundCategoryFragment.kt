/*
 * Builds one button per entry of CATEGORIES; a tap turns that category's bundled drawables into
 * PNG files and passes the file list to the host activity as a background list. itemsOf probes
 * drawable names with suffix 1, 2, ... and stops at the first name that does not exist, so a gap
 * in the numbering cuts the list short there. Files that already have content are reused; the rest
 * are written through writeDrawable.
 */
package app.poster.editor.core.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.poster.editor.core.base.ItemClickListener
import com.telrebex.postermaker.socialpostplanner.R
import com.telrebex.postermaker.socialpostplanner.post_builder.Post_BGImg
import java.io.File
import java.io.FileOutputStream

/**
 * Background categories. The editor crops backgrounds from files, so tapping a category writes its
 * bundled drawables (bg_<category>_<n>) once to files/backgrounds/<name>.png and lists those files.
 */
class BackgroundCategoryFragment : Fragment() {

    class Category(val label: String, val prefix: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_background_category, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val row = view.findViewById<LinearLayout>(R.id.background_categories)!!
        /**
         * Buttons appear in the order of CATEGORIES.
         */
        for (category in CATEGORIES) {
            val button = Button(row.context)
            button.text = category.label
            button.isAllCaps = false
            button.setOnClickListener { openCategory(category) }
            row.addView(button)
        }
    }

    /** The category's images as files (written on first use), in order n = 1, 2, ... */
    fun itemsOf(category: Category): ArrayList<Post_BGImg> {
        val context = requireContext()
        val dir = File(context.filesDir, "backgrounds")
        dir.mkdirs()
        val items = ArrayList<Post_BGImg>()
        var n = 1
        while (true) {
            val name = category.prefix + n
            val res = context.resources.getIdentifier(name, "drawable", context.packageName)
            // getIdentifier returns 0 for an unknown name, which ends the scan: with bg_plain_1
            // and bg_plain_3 but no bg_plain_2, only the first is listed.
            if (res == 0) break
            val file = File(dir, "$name.png")
            // A non-empty file counts as already written; a failed write skips this image but the
            // scan still moves on to the next n.
            if (file.length() > 0L || writeDrawable(res, file)) {
                items.add(Post_BGImg(TYPE_BACKGROUND, name, file.absolutePath))
            }
            n++
        }
        return items
    }

    private fun writeDrawable(res: Int, file: File): Boolean {
        val options = BitmapFactory.Options()
        // Decodes at the drawable's own pixel size, without density scaling.
        options.inScaled = false
        val bitmap = BitmapFactory.decodeResource(resources, res, options) ?: return false
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            // The partial file is removed so its non-zero length is not mistaken for a finished
            // file on the next call.
            file.delete()
            false
        }
    }

    private fun openCategory(category: Category) {
        (requireActivity() as ItemClickListener).showStickerOrBackgroundList(itemsOf(category), 1, "")
    }

    companion object {
        /** The type code the editor's onItemChosen treats as "crop this file as the background". */
        const val TYPE_BACKGROUND = 104

        val CATEGORIES: List<Category> = listOf(
            Category("Plain", "bg_plain_"),
            Category("Gradient", "bg_gradient_")
        )

        @JvmStatic
        fun newInstance(): BackgroundCategoryFragment = BackgroundCategoryFragment()
    }
}
