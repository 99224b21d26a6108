package app.poster.editor.core.base

import com.telrebex.postermaker.socialpostplanner.post_builder.Post_BGImg

/** Implemented by the editor; the sticker and background fragments report the user's picks through it. */
interface ItemClickListener {
    /** An item of a sticker or background list was tapped. */
    fun onItemChosen(position: Int, type: Int, path: String, colorType: String)

    /** A category was tapped: show its items (listType 0 = sticker list, else background list). */
    fun showStickerOrBackgroundList(list: ArrayList<Post_BGImg>, listType: Int, colorType: String)
}
