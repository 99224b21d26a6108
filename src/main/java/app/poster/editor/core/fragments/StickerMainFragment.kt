/*
 * Lists the built-in sticker packs as buttons and, on a tap, gathers that pack's drawables and
 * hands them to the host activity. onViewCreated adds one button per CATEGORIES entry and tags it
 * with the pack's type code. openCategory builds the item list with itemsOf. itemsOf probes the
 * drawable names prefix + 1, prefix + 2 and so on until one is missing. openCategory then passes
 * that list, with the pack's colour type, to showStickerOrBackgroundList. Each name found becomes
 * a Post_BGImg carrying the pack's type code.
 */
package app.poster.editor.core.fragments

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

/**
 * The sticker category browser: one button per built-in pack. Tapping a pack lists its drawables
 * through the editor's [ItemClickListener.showStickerOrBackgroundList].
 */
class StickerMainFragment : Fragment() {

    /** One built-in pack: [type] is the code the editor's onItemChosen maps to [prefix] + (position + 1). */
    class Category(val label: String, val type: Int, val prefix: String, val colourType: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sticker_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /**
         * sticker_categories must be a LinearLayout in fragment_sticker_main. Buttons are appended
         * in CATEGORIES order.
         */
        val row = view.findViewById<LinearLayout>(R.id.sticker_categories)!!
        for (category in CATEGORIES) {
            val button = Button(row.context)
            button.text = category.label
            // Labels keep their written case instead of the button's default all-caps.
            button.isAllCaps = false
            button.tag = category.type
            button.setOnClickListener { openCategory(category) }
            row.addView(button)
        }
    }

    /** The pack's drawables in order, n = 1, 2, ... while a drawable of that name exists. */
    fun itemsOf(category: Category): ArrayList<Post_BGImg> {
        val context = requireContext()
        val items = ArrayList<Post_BGImg>()
        var n = 1
        while (true) {
            val name = category.prefix + n
            // The probe stops at the first missing number. If sticker_offer_1 to sticker_offer_3
            // exist and sticker_offer_4 does not, three items result. A gap such as no
            // sticker_offer_1 gives an empty list even when later numbers exist.
            if (context.resources.getIdentifier(name, "drawable", context.packageName) == 0) break
            items.add(Post_BGImg(category.type, name, ""))
            n++
        }
        return items
    }

    private fun openCategory(category: Category) {
        (requireActivity() as ItemClickListener)
            .showStickerOrBackgroundList(itemsOf(category), 0, category.colourType)
    }

    companion object {
        /**
         * Type codes run from 33 to 52 in list order. Shapes uses the prefix shap, giving names
         * such as shap1, and the colour type white; every other pack is colored.
         */
        val CATEGORIES: List<Category> = listOf(
            Category("Offer", 33, "sticker_offer_", "colored"),
            Category("Sale", 34, "sticker_sale_", "colored"),
            Category("Banner", 35, "sticker_banner_", "colored"),
            Category("Ribbon", 36, "sticker_ribbon_", "colored"),
            Category("Sport", 37, "sticker_sport_", "colored"),
            Category("Birthday", 38, "sticker_birthday_", "colored"),
            Category("Decoration", 39, "sticker_decoration_", "colored"),
            Category("Party", 40, "sticker_party_", "colored"),
            Category("Love", 41, "sticker_love_", "colored"),
            Category("Music", 42, "sticker_music_", "colored"),
            Category("Festival", 43, "sticker_festival_", "colored"),
            Category("Nature", 44, "sticker_nature_", "colored"),
            Category("Car", 45, "sticker_car_", "colored"),
            Category("Emoji", 46, "sticker_emoji_", "colored"),
            Category("College", 47, "sticker_college_", "colored"),
            Category("Coffee", 48, "sticker_coffe_", "colored"),
            Category("Halloween", 49, "sticker_halloween_", "colored"),
            Category("Shapes", 50, "shap", "white"),
            Category("Animal", 51, "sticker_animal_", "colored"),
            Category("Cartoon", 52, "sticker_cartoon_", "colored")
        )

        @JvmStatic
        fun newInstance(): StickerMainFragment = StickerMainFragment()
    }
}
