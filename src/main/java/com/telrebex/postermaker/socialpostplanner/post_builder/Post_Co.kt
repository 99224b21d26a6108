package com.telrebex.postermaker.socialpostplanner.post_builder

import android.os.Parcel
import android.os.Parcelable

/**
 * A template as the launching intent passes it ("template"): its background image file, its
 * template id (colorValue, a number as text) and its ratio ("1:1", "4:5", ...).
 */
class Post_Co(
    var imagePath: String? = null,
    var colorValue: String? = null,
    var ratio: String? = null
) : Parcelable {

    private constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imagePath)
        dest.writeString(colorValue)
        dest.writeString(ratio)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Post_Co> = object : Parcelable.Creator<Post_Co> {
            override fun createFromParcel(source: Parcel): Post_Co = Post_Co(source)
            override fun newArray(size: Int): Array<Post_Co?> = arrayOfNulls(size)
        }
    }
}
