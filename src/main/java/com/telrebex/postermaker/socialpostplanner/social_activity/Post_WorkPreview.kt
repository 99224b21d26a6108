package com.telrebex.postermaker.socialpostplanner.social_activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.telrebex.postermaker.socialpostplanner.R
import java.io.File

/**
 * Shows a saved poster. Extras: "uri" = absolute path of the image file, "way" = what was saved
 * (e.g. "Poster"), shown as the title.
 */
class Post_WorkPreview : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_preview)
        val title = findViewById<TextView>(R.id.preview_title)!!
        val image = findViewById<ImageView>(R.id.preview_image)!!
        val message = findViewById<TextView>(R.id.preview_message)!!
        title.text = intent.getStringExtra("way") ?: ""
        findViewById<Button>(R.id.preview_close)!!.setOnClickListener { finish() }

        val path = intent.getStringExtra("uri")
        val bitmap = if (path != null && File(path).isFile) decodeSampled(path, MAX_SIDE) else null
        if (bitmap != null) {
            image.setImageBitmap(bitmap)
            image.visibility = View.VISIBLE
            message.visibility = View.GONE
        } else {
            image.visibility = View.GONE
            message.text = "Image not found"
            message.visibility = View.VISIBLE
        }
    }

    companion object {
        const val MAX_SIDE = 2048

        /** Decodes the file with a power-of-two sample size so that no side exceeds [maxSide]. */
        fun decodeSampled(path: String, maxSide: Int): Bitmap? {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            while (bounds.outWidth / sample > maxSide || bounds.outHeight / sample > maxSide) {
                sample *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = sample
            return BitmapFactory.decodeFile(path, options)
        }
    }
}
