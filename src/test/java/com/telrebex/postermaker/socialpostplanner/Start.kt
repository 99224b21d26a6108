package com.telrebex.postermaker.socialpostplanner

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.poster.helpers.ImageHelper
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Guide
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_WorkPreview
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start: Android is the host, so this launches an activity under Robolectric exactly as the
 * launcher would, with the extras named by system properties, lets the main looper run, writes the
 * window to target/start.png and prints its path and the visible top-level views.
 *
 *   mvn -q test -Dtest=Start -Dstart.activity=Post_Editor -Dstart.ratio=1:1 -Dstart.profile=/path/image.png
 *
 * start.activity: Post_Editor (default), Post_WorkPreview (start.uri = a saved file) or Post_Guide.
 * Post_Editor launch modes: start.ratio (user frame: start.profile, start.position, start.hex;
 * ratio "cropImg" for the cropped image) or start.position alone (a saved design from history).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class Start {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val name = System.getProperty("start.activity", "Post_Editor")
        val cls = when (name) {
            "Post_WorkPreview" -> Post_WorkPreview::class.java
            "Post_Guide" -> Post_Guide::class.java
            else -> Post_Editor::class.java
        }
        val intent = Intent(context, cls)
        prop("start.uri")?.let { intent.putExtra("uri", it); intent.putExtra("way", "Poster") }
        val ratio = prop("start.ratio")
        if (ratio != null) {
            intent.putExtra("loadUserFrame", true)
            intent.putExtra("ratio", ratio)
            intent.putExtra("position", prop("start.position") ?: "0")
            prop("start.profile")?.let { intent.putExtra("profile", it) }
            prop("start.hex")?.let { intent.putExtra("hex", it) }
            // The crop screen leaves its cropped picture in ImageHelper.bitmap for cropImg.
            if (ratio == "cropImg") ImageHelper.bitmap = prop("start.profile")?.let { BitmapFactory.decodeFile(it) }
        } else {
            prop("start.position")?.let { intent.putExtra("position", it.toInt()) }
        }
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window: " + out.absolutePath)
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        printVisible(content, 0)
    }

    private fun prop(key: String): String? = System.getProperty(key)?.takeIf { it.isNotEmpty() }

    private fun printVisible(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE || depth > 2) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + " ${view.width}x${view.height}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printVisible(view.getChildAt(i), depth + 1)
    }
}
