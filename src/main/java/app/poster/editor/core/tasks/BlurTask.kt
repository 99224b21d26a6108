/*
 * Blurs a bitmap on a background thread and shows the result in an ImageView. doInBackground
 * returns null when the bitmap is missing or empty, or when blurring throws or runs out of memory.
 * onPostExecute then leaves the target untouched, and it also skips the update while the editor is
 * finishing. blur shrinks the image by DOWNSCALE and runs PASSES rounds of a horizontal then
 * vertical sliding-sum box blur. It then scales the result back to the original size.
 */
@file:Suppress("DEPRECATION")

package app.poster.editor.core.tasks

import android.graphics.Bitmap
import android.os.AsyncTask
import android.widget.ImageView
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import kotlin.math.max

/**
 * Builds the blurred background layer: blurs [source] off the main thread and shows the result
 * in [target] (nothing when source is null or the editor is finishing).
 */
class BlurTask(
    private val editor: Post_Editor,
    private val source: Bitmap?,
    private val target: ImageView
) : AsyncTask<String, Void, Bitmap?>() {

    override fun doInBackground(vararg params: String): Bitmap? {
        val bitmap = source ?: return null
        if (bitmap.width <= 0 || bitmap.height <= 0) return null
        return try {
            blur(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        if (result != null && !editor.isFinishing) {
            target.setImageBitmap(result)
        }
    }

    companion object {
        private const val DOWNSCALE = 4
        private const val RADIUS = 12
        private const val PASSES = 2

        /**
         * A blurred copy of [bitmap], same size: box blur ([PASSES] times, radius [RADIUS]) on a
         * 1/[DOWNSCALE]-size copy, scaled back up.
         */
        fun blur(bitmap: Bitmap): Bitmap {
            val w = max(1, bitmap.width / DOWNSCALE)
            val h = max(1, bitmap.height / DOWNSCALE)
            // The copy is a mutable ARGB_8888 bitmap, so setPixels can write into it and each int
            // is one ARGB pixel. Example: 1080 x 1920 shrinks to 270 x 480.
            val small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true)
            val pixels = IntArray(w * h)
            small.getPixels(pixels, 0, w, 0, 0, w, h)
            val tmp = IntArray(w * h)
            // Each round blurs rows from pixels into tmp, then columns from tmp back into pixels,
            // so the result always ends in pixels.
            repeat(PASSES) {
                boxBlur(pixels, tmp, w, h, RADIUS, horizontal = true)
                boxBlur(tmp, pixels, w, h, RADIUS, horizontal = false)
            }
            small.setPixels(pixels, 0, w, 0, 0, w, h)
            return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
        }

        /** One box-blur pass along rows or columns, edges clamped; src and dst are w*h ARGB. */
        private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
            val lines = if (horizontal) h else w
            val length = if (horizontal) w else h
            val window = 2 * radius + 1
            for (line in 0 until lines) {
                fun index(i: Int): Int {
                    // Indices past either end clamp to the edge pixel. With RADIUS 12 the window
                    // is 25 wide, so at i = 0 the first pixel counts 13 times.
                    val c = i.coerceIn(0, length - 1)
                    return if (horizontal) line * w + c else c * w + line
                }
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                for (i in -radius..radius) {
                    val p = src[index(i)]
                    a += p ushr 24
                    r += (p shr 16) and 0xff
                    g += (p shr 8) and 0xff
                    b += p and 0xff
                }
                for (i in 0 until length) {
                    // Each channel is the integer mean of the window. The sums then drop the pixel
                    // at i - radius and add the one at i + radius + 1, which gives the window for
                    // i + 1.
                    dst[index(i)] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                    val out = src[index(i - radius)]
                    val into = src[index(i + radius + 1)]
                    a += (into ushr 24) - (out ushr 24)
                    r += ((into shr 16) and 0xff) - ((out shr 16) and 0xff)
                    g += ((into shr 8) and 0xff) - ((out shr 8) and 0xff)
                    b += (into and 0xff) - (out and 0xff)
                }
            }
        }
    }
}
