package com.telrebex.postermaker.socialpostplanner.post_builder

import android.os.Parcel
import android.os.Parcelable

/**
 * One item of a sticker or background list: a built-in drawable name (may be "") and/or an image
 * file path (may be ""); type is the list's kind.
 */
class Post_BGImg(
    var type: Int = 0,
    var name: String = "",
    var path: String = ""
) : Parcelable {

    private constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(name)
        dest.writeString(path)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Post_BGImg> = object : Parcelable.Creator<Post_BGImg> {
            override fun createFromParcel(source: Parcel): Post_BGImg = Post_BGImg(source)
            override fun newArray(size: Int): Array<Post_BGImg?> = arrayOfNulls(size)
        }
    }
}
