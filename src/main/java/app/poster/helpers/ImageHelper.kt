package app.poster.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.SeekBar
import com.telrebex.postermaker.socialpostplanner.R
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Image, font, animation and file helpers of the editor, and the one bitmap slot through which a
 * caller hands the editor its next background (a cropped image, or a scaled picked image).
 * Java uses it as `ImageHelper.INSTANCE`.
 */
object ImageHelper {

    private const val DEFAULT_SIDE = 1080
    private const val HEADER_FONT = "font/NexaBold.otf"
    private const val ANIMATION_MS = 300L

    /** The editor's next background; null when none was handed over. */
    var bitmap: Bitmap? = null

    /** File path belonging to [bitmap], when it came from a file. */
    var currentPath: String? = null

    /** [bitmap], or a plain white 1080x1080 bitmap when there is none. */
    val defaultBackground: Bitmap
        get() = bitmap ?: Bitmap.createBitmap(DEFAULT_SIDE, DEFAULT_SIDE, Bitmap.Config.ARGB_8888)
            .apply { eraseColor(Color.WHITE) }

    /** The bitmap handed to the editor (see [defaultBackground]). */
    fun cropBitmap(): Bitmap = bitmap ?: defaultBackground

    /**
     * Decodes the image at [uri] through the content resolver, sampled down by a power of 2 while
     * it stays at least [width] x [height]. Null when it cannot be read or decoded.
     */
    fun loadBitmap(context: Context, uri: Uri, width: Float, height: Float): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            open(context, uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            val reqW = width.toInt()
            val reqH = height.toInt()
            if (reqW > 0 && reqH > 0) {
                while (bounds.outWidth / (sample * 2) >= reqW && bounds.outHeight / (sample * 2) >= reqH) {
                    sample *= 2
                }
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            open(context, uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun open(context: Context, uri: Uri): InputStream? {
        if (uri.scheme == null) return uri.path?.let { File(it).inputStream() }
        return context.contentResolver.openInputStream(uri)
    }

    /** The string [stringRes] drawn in [typeface] (for dialog texts). */
    fun getStyledText(context: Context, typeface: Typeface, stringRes: Int): CharSequence {
        val text = SpannableString(context.getString(stringRes))
        text.setSpan(TypefaceSpan(typeface), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    /** Sets a typeface on the text it covers. */
    private class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
        override fun updateDrawState(tp: TextPaint) {
            tp.typeface = typeface
        }

        override fun updateMeasureState(textPaint: TextPaint) {
            textPaint.typeface = typeface
        }
    }

    /** Typeface of body texts. */
    fun loadBodyTypeface(context: Context): Typeface = Typeface.DEFAULT

    /** Typeface of titles: the bundled NexaBold, or the default one if the asset is missing. */
    fun loadHeaderTypeface(context: Context): Typeface =
        try {
            Typeface.createFromAsset(context.assets, HEADER_FONT) ?: Typeface.DEFAULT
        } catch (e: Exception) {
            Typeface.DEFAULT
        }

    /** A panel sliding up into place from below its bottom edge. */
    fun loadSlideInAnimation(context: Context): Animation =
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
        ).apply { duration = ANIMATION_MS }

    /** A panel sliding down out of view below its bottom edge. */
    fun loadSlideOutAnimation(context: Context): Animation =
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
        ).apply { duration = ANIMATION_MS }

    /** Drawables of the background overlays. */
    fun overlayImages(): IntArray = intArrayOf(R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.overlay_3)

    /** Drawables of the text backgrounds ("btxt<N>"). */
    fun textBackgroundImages(): IntArray = intArrayOf(R.drawable.btxt0, R.drawable.btxt1, R.drawable.btxt2, R.drawable.btxt3)

    /** Preference key: 1 once the editor's first-run hint was shown. */
    fun editorHintKey(): String = "editor_hint_shown"

    /** Preference key: 1 once the one-time logo/tip hint was shown. */
    fun logoHintKey(): String = "logo_hint_shown"

    /**
     * A copy of [bitmap] with colour filter [filterIndex] (1 grayscale, 2 sepia, 3 invert, others
     * brightness/contrast/saturation variants; 0 none) blended over the original at the strength
     * seekBar.progress / seekBar.max.
     */
    fun applyFilter(context: Context, filterIndex: Int, bitmap: Bitmap, seekBar: SeekBar): Bitmap {
        val max = seekBar.max
        val strength = if (max <= 0) 1f else (seekBar.progress.toFloat() / max).coerceIn(0f, 1f)
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val matrix = filterMatrix(filterIndex)
        if (matrix != null && strength > 0f) {
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            paint.colorFilter = ColorMatrixColorFilter(matrix)
            paint.alpha = (strength * 255).toInt()
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
        }
        return result
    }

    private fun filterMatrix(filterIndex: Int): ColorMatrix? {
        if (filterIndex <= 0) return null
        return when (filterIndex) {
            1 -> ColorMatrix().apply { setSaturation(0f) }
            2 -> ColorMatrix(floatArrayOf(
                0.393f, 0.769f, 0.189f, 0f, 0f,
                0.349f, 0.686f, 0.168f, 0f, 0f,
                0.272f, 0.534f, 0.131f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
            ))
            3 -> ColorMatrix(floatArrayOf(
                -1f, 0f, 0f, 0f, 255f,
                0f, -1f, 0f, 0f, 255f,
                0f, 0f, -1f, 0f, 255f,
                0f, 0f, 0f, 1f, 0f
            ))
            else -> when ((filterIndex - 4) % 5) {
                0 -> contrast(1f, 40f)          // brighter
                1 -> contrast(1f, -40f)         // darker
                2 -> contrast(1.4f, 0f)         // more contrast
                3 -> contrast(0.7f, 0f)         // less contrast
                else -> ColorMatrix().apply { setSaturation(1.8f) } // vivid
            }
        }
    }

    /** Scales the colours by [scale] around mid-grey, then adds [offset]. */
    private fun contrast(scale: Float, offset: Float): ColorMatrix {
        val shift = 128f * (1f - scale) + offset
        return ColorMatrix(floatArrayOf(
            scale, 0f, 0f, 0f, shift,
            0f, scale, 0f, 0f, shift,
            0f, 0f, scale, 0f, shift,
            0f, 0f, 0f, 1f, 0f
        ))
    }

    /**
     * Writes [bitmap] as PNG [fileName] (".png" added if missing) into the sticker folder
     * DCIM/.Poster Design Stickers/category1, creating it. False when it cannot be written.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap, fileName: String): Boolean {
        return try {
            val dir = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                ".Poster Design Stickers/category1"
            )
            if (!dir.isDirectory && !dir.mkdirs()) return false
            val name = if (fileName.endsWith(".png", ignoreCase = true)) fileName else "$fileName.png"
            FileOutputStream(File(dir, name)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * [bitmap] encoded as a PNG file in the temporary folder (on Android the app's cache folder);
     * its absolute path, so a history record can reopen the design with this background.
     */
    fun encodeBitmap(bitmap: Bitmap): String {
        val file = File.createTempFile("background_", ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    /** Writes [bitmap] as a new PNG under files/thumbnails; its absolute path, or null on failure. */
    fun saveThumbnail(context: Context, bitmap: Bitmap): String? {
        return try {
            val dir = File(context.filesDir, "thumbnails")
            if (!dir.isDirectory && !dir.mkdirs()) return null
            val file = File.createTempFile("thumb_", ".png", dir)
            val written = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            if (written) file.absolutePath else {
                file.delete()
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
