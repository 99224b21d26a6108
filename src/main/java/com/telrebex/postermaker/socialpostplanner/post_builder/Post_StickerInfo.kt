package com.telrebex.postermaker.socialpostplanner.post_builder

import android.os.Parcel
import android.os.Parcelable

/**
 * One image sticker of a template, as the launching intent passes it ("sticker"). Numbers are
 * Strings: posX/posY/width/height are percent of the canvas (width/height the END percent);
 * imagePath is the image file, rotation may be null or "" (= 0), tintColor may be null.
 */
class Post_StickerInfo(
    var posX: String = "0",
    var posY: String = "0",
    var width: String = "0",
    var height: String = "0",
    var imagePath: String? = null,
    var rotation: String? = null,
    var order: String = "0",
    var tintColor: String? = null
) : Parcelable {

    private constructor(source: Parcel) : this(
        source.readString() ?: "0",
        source.readString() ?: "0",
        source.readString() ?: "0",
        source.readString() ?: "0",
        source.readString(),
        source.readString(),
        source.readString() ?: "0",
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(posX)
        dest.writeString(posY)
        dest.writeString(width)
        dest.writeString(height)
        dest.writeString(imagePath)
        dest.writeString(rotation)
        dest.writeString(order)
        dest.writeString(tintColor)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Post_StickerInfo> = object : Parcelable.Creator<Post_StickerInfo> {
            override fun createFromParcel(source: Parcel): Post_StickerInfo = Post_StickerInfo(source)
            override fun newArray(size: Int): Array<Post_StickerInfo?> = arrayOfNulls(size)
        }
    }
}
