/*
 * Exercises the ways a picture enters the editor: a gallery pick, the three camera buttons, a pick
 * with no data, and a denied permission. Activity results are faked through Robolectric: the
 * helpers take the last start-for-result, check its request code and feed back a result. The crop
 * step actually runs UCropActivity on the started intent and passes its result code and intent
 * back to the editor. After the crop, the editing fragment appears in frameContainerEditing.
 * Finishing it places a StickerView on the canvas, while back closes it without adding one.
 */
package com.telrebex.postermaker.socialpostplanner

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity.RESULT_OK
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import app.poster.editor.core.fragments.EditingFragment
import app.poster.sticker.StickerView
import com.karumi.dexter.DexterActivity
import com.telrebex.postermaker.socialpostplanner.social_activity.Post_Editor
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageStickerTest {
    @get:Rule val rule = EditorRule()

    private fun open(grant: Boolean = true): Post_Editor {
        // Granting camera and storage up front lets the permission check pass straight through.
        // With grant false, Dexter's request screen is started instead.
        if (grant) shadowOf(rule.context).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        return rule.launch(rule.userFrameIntent("1:1", rule.picture(400, 400).path))
    }

    /** select_artwork, then one option of the image-source dialog. */
    private fun source(editor: Post_Editor, option: Int) {
        editor.findViewById<View>(R.id.select_artwork).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
    }

    /** The request the editor started last, checked against [code] and answered with [data]. */
    private fun answer(editor: Post_Editor, code: Int, data: Intent?) {
        // Takes and removes the last for-result start, so each call uses up one request.
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(code, started.requestCode)
        // RESULT_OK and the given data, even null, reach the editor's onActivityResult for that
        // request.
        shadowOf(editor).receiveResult(started.intent, RESULT_OK, data)
    }

    /** Runs the crop screen the editor opened and hands its result back. */
    private fun crop(editor: Post_Editor) {
        val started = shadowOf(editor).nextStartedActivityForResult
        // The editor starts the crop screen with request code 69.
        assertEquals(69, started.requestCode)
        // setup() runs the crop activity's lifecycle. Its result code and intent are then read
        // from the shadow and passed back unchanged.
        val cropper = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, started.intent).setup().get())
        shadowOf(editor).receiveResult(started.intent, cropper.resultCode, cropper.resultIntent)
        // Lets work posted by the crop result run before the test looks for the fragment.
        rule.pump(300)
    }

    /**
     * Returns null when the editing screen is not showing, which the tests use to check that it
     * closed.
     */
    private fun editing(editor: Post_Editor) =
        editor.supportFragmentManager.findFragmentById(R.id.frameContainerEditing) as EditingFragment?

    private fun stickers() = Post_Editor.canvasLayout!!.let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
        .filterIsInstance<StickerView>()

    @Test
    fun galleryPictureIsCroppedEditedAndPlacedAsSticker() {
        val editor = open()
        source(editor, R.id.iv_gallery)
        // The picked file is exposed through the app's own FileProvider authority, so the editor
        // receives a content URI as it would from a gallery.
        val picked = FileProvider.getUriForFile(editor, editor.packageName + ".provider", rule.picture(300, 200, "g.png"))
        // Gallery picks come back under request code 807.
        answer(editor, 807, Intent().setData(picked))
        crop(editor)
        editing(editor)!!.requireView().findViewById<View>(R.id.editing_done).performClick()
        // The sticker is added after Done without blocking, so the looper runs until one appears
        // or 5000 ms pass.
        rule.pump(5000) { stickers().isNotEmpty() }
        val info = stickers().single().get_ST_ComponentInfo()
        // free ratio: the whole picture is kept
        assertEquals(300, info.bitmap!!.width)
        assertEquals(200, info.bitmap!!.height)
        // The placed sticker keeps a path to a file that exists on disk.
        assertTrue(File(info.stickerPath).exists())
        // The new sticker is selected with its border showing, and the editing fragment is gone.
        assertTrue(stickers().single().isBorderVisible())
        assertNull(editing(editor))
    }

    @Test
    fun everyCameraButtonTakesAPictureIntoTheEditingScreen() {
        val editor = open()
        var shot: Intent? = null
        // The image-source dialog, btnTakePicture and btnImgCameraSticker must each start a
        // capture with request code 805. Only the last started intent is kept and answered.
        for (start in listOf<() -> Unit>({ source(editor, R.id.iv_camera) },
            { editor.findViewById<View>(R.id.btnTakePicture).performClick() },
            { editor.findViewById<View>(R.id.btnImgCameraSticker).performClick() })) {
            start()
            val started = shadowOf(editor).nextStartedActivityForResult
            assertEquals(805, started.requestCode)
            shot = started.intent
        }
        // The capture's output URI must come from the same FileProvider authority as in the
        // gallery test.
        val out = shot!!.getParcelableExtra<Uri>("output")!!
        assertEquals(editor.packageName + ".provider", out.authority)
        // Writes a 120×90 PNG to the output URI before the result is delivered, so the editor
        // finds a picture there.
        editor.contentResolver.openOutputStream(out)!!.use {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The camera result carries no data; the editor must read the picture from the output URI
        // it chose.
        shadowOf(editor).receiveResult(shot, RESULT_OK, null)
        crop(editor)
        val image = editing(editor)!!.requireView().findViewById<ImageView>(R.id.editing_image)
        // The full 120 px width survives the crop into the editing image.
        assertEquals(120, (image.drawable as BitmapDrawable).bitmap.width)
        // Back closes the editing screen without placing a sticker.
        editor.onBackPressed()
        rule.pump(300)
        assertNull(editing(editor))
        assertTrue(stickers().isEmpty())
    }

    @Test
    fun permissionDeniedForGoodOffersTheAppSettings() {
        val editor = open(grant = false)
        source(editor, R.id.iv_gallery)
        // Without granted permissions, the editor starts Dexter's activity, which is built here so
        // its permission request can be answered.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        val asked = shadowOf(dexter).lastRequestedPermission
        // Denying every requested permission leads to an alert whose positive button offers the
        // app settings.
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PERMISSION_DENIED })
        rule.pump(300)
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        rule.pump(300)
        // Skips other for-result starts until the one with request code 101, which must open this
        // app's details page in the system settings.
        val settings = generateSequence { shadowOf(editor).nextStartedActivityForResult }.first { it.requestCode == 101 }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:" + editor.packageName, settings.intent.dataString)
    }

    @Test
    fun pickWithoutDataAsksForAPictureAgain() {
        val editor = open()
        source(editor, R.id.iv_gallery)
        // A gallery result without data brings up an alert asking for a picture, and no further
        // activity is started.
        answer(editor, 807, null)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(editor.getString(R.string.picUpImg), shadowOf(dialog).message.toString())
        assertNull(shadowOf(editor).nextStartedActivityForResult)
    }
}
