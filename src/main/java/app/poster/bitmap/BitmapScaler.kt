package app.poster.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.util.TypedValue
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Bitmap scaling, decoding and unit helpers (static for Java: `BitmapScaler.scale(..)`). */
object BitmapScaler {

    /**
     * [bitmap] fitted inside [width] x [height] keeping its aspect ratio: the result is at most
     * that size and touches one of the two sides. Null in gives null; a non-positive size gives
     * the input unchanged.
     */
    @JvmStatic
    fun scale(bitmap: Bitmap?, width: Int, height: Int): Bitmap? {
        if (bitmap == null) return null
        if (width <= 0 || height <= 0 || bitmap.width <= 0 || bitmap.height <= 0) return bitmap
        val ratio = min(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val newWidth = (bitmap.width * ratio).roundToInt().coerceIn(1, width)
        val newHeight = (bitmap.height * ratio).roundToInt().coerceIn(1, height)
        if (newWidth == bitmap.width && newHeight == bitmap.height) return bitmap
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }

    /**
     * Decodes the image at [uri] (content://, file:// or a plain path), sampled down by the largest
     * power of 2 that keeps its larger side at least [maxSide].
     * @throws IOException when it cannot be read or decoded
     */
    @JvmStatic
    @Throws(IOException::class)
    fun decodeScaled(uri: Uri, context: Context, maxSide: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(uri, context).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Cannot decode $uri")
        val larger = max(bounds.outWidth, bounds.outHeight)
        var sample = 1
        if (maxSide > 0) {
            while (larger / (sample * 2) >= maxSide) sample *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return open(uri, context).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("Cannot decode $uri")
    }

    private fun open(uri: Uri, context: Context): InputStream {
        if (uri.scheme == null) {
            return File(uri.path ?: throw IOException("No path in $uri")).inputStream()
        }
        return context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
    }

    /** [dp] in pixels of this screen, rounded. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).roundToInt()

    /**
     * A copy of [base] with [mark] drawn in its bottom-right corner, scaled down (keeping its
     * aspect ratio) to at most a quarter of base's width.
     */
    @JvmStatic
    fun overlay(base: Bitmap, mark: Bitmap): Bitmap {
        val result = base.copy(Bitmap.Config.ARGB_8888, true)
        val maxWidth = max(1, base.width / 4)
        var markWidth = mark.width
        var markHeight = mark.height
        if (markWidth > maxWidth) {
            markHeight = max(1, (markHeight.toLong() * maxWidth / markWidth).toInt())
            markWidth = maxWidth
        }
        val dst = Rect(result.width - markWidth, result.height - markHeight, result.width, result.height)
        Canvas(result).drawBitmap(mark, null, dst, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }

    /**
     * Power-of-2 sample size for an image of [outWidth] x [outHeight]: the largest one that keeps
     * both sides at least [reqSide] (1 when reqSide is not positive).
     */
    @JvmStatic
    fun calculateInSampleSize(outWidth: Int, outHeight: Int, reqSide: Int): Int {
        if (reqSide <= 0) return 1
        val smaller = min(outWidth, outHeight)
        var sample = 1
        while (smaller / (sample * 2) >= reqSide) sample *= 2
        return sample
    }
}
