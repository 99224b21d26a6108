package app.poster.editor.core.source

import android.net.Uri

/** Implemented by the editor; the editing fragment hands the edited image back through it. */
interface ImageSourceListener {
    fun loadImageFromUri(uri: Uri, category: Int, resId: Int, maxSize: Int, flags: Int, useLandmark: Boolean)
}
