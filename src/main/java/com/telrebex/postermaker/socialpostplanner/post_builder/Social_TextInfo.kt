package com.telrebex.postermaker.socialpostplanner.post_builder

import android.os.Parcel
import android.os.Parcelable

/**
 * One text of a template, as the launching intent passes it ("mText"). Numbers are Strings:
 * posX/posY/width/height are percent of the canvas, width/height being the END percent (the span
 * is width - posX); textColor is "#rrggbb".
 */
class Social_TextInfo(
    var text: String? = "",
    var fontName: String? = "",
    var textColor: String = "#000000",
    var posX: String = "0",
    var posY: String = "0",
    var width: String = "0",
    var height: String = "0",
    var rotation: String = "0",
    var order: String = "0"
) : Parcelable {

    private constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString() ?: "#000000",
        source.readString() ?: "0",
        source.readString() ?: "0",
        source.readString() ?: "0",
        source.readString() ?: "0",
        source.readString() ?: "0",
        source.readString() ?: "0"
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(fontName)
        dest.writeString(textColor)
        dest.writeString(posX)
        dest.writeString(posY)
        dest.writeString(width)
        dest.writeString(height)
        dest.writeString(rotation)
        dest.writeString(order)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Social_TextInfo> = object : Parcelable.Creator<Social_TextInfo> {
            override fun createFromParcel(source: Parcel): Social_TextInfo = Social_TextInfo(source)
            override fun newArray(size: Int): Array<Social_TextInfo?> = arrayOfNulls(size)
        }
    }
}
