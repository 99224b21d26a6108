package com.telrebex.postermaker.socialpostplanner

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.core.content.FileProvider
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream

/** Launches Post_Editor as the host would and pumps the main looper while background work runs. */
class EditorRule : ExternalResource() {
    val context get() = RuntimeEnvironment.getApplication()
    var controller: ActivityController<Post_Editor>? = null

    /** A red PNG of the given size on disk. */
    fun picture(width: Int, height: Int, name: String = "picture.png"): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        val file = File(context.filesDir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun userFrameIntent(ratio: String, profile: String?): Intent = Intent(context, Post_Editor::class.java)
        .putExtra("loadUserFrame", true).putExtra("ratio", ratio).putExtra("position", "0")
        .putExtra("profile", profile).putExtra("hex", "#ffffff")

    fun launch(intent: Intent): Post_Editor {
        controller = Robolectric.buildActivity(Post_Editor::class.java, intent).setup()
        pump()
        return controller!!.get()
    }

    /** Runs the main looper until [done] holds or the time is up (Glide and AsyncTask use threads). */
    fun pump(millis: Long = 1500, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    override fun after() {
        // FileProvider caches its roots statically, but each test gets new app folders.
        val cache = FileProvider::class.java.getDeclaredField("sCache")
        cache.isAccessible = true
        (cache.get(null) as MutableMap<*, *>).clear()
    }
}
