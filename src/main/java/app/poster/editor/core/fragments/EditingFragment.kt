/*
 * Displays the image whose Uri was passed to create, decoded with a power-of-2 sample so its sides
 * stay within PREVIEW_SIDE. Done passes the same Uri to the host activity, which must implement
 * ImageSourceListener, and Cancel pops the back stack. The Uri is read from the arguments on each
 * access, so a fragment not built through create fails on the !! there.
 */
package app.poster.editor.core.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.poster.editor.core.source.ImageSourceListener
import com.telrebex.postermaker.socialpostplanner.R

/**
 * Shows a picked (and cropped) image; "Done" hands it to the editor to be placed as a sticker,
 * "Cancel" closes this screen.
 */
class EditingFragment : Fragment() {

    private val uri: Uri
        get() = requireArguments().getParcelable(ARG_URI)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_editing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = view.findViewById<ImageView>(R.id.editing_image)!!
        // An unreadable image leaves the view empty instead of failing.
        decodeSampled(uri, PREVIEW_SIDE)?.let { image.setImageBitmap(it) }
        view.findViewById<Button>(R.id.editing_done)!!.setOnClickListener {
            (requireActivity() as ImageSourceListener).loadImageFromUri(uri, 0, 0, 1024, 0, false)
        }
        view.findViewById<Button>(R.id.editing_cancel)!!.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    /** Reads the image through the content resolver, sampled so no side exceeds [maxSide]; null if unreadable. */
    private fun decodeSampled(uri: Uri, maxSide: Int): Bitmap? {
        val resolver = requireContext().contentResolver
        return try {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // Doubles until both sides fit: 4000 x 3000 with maxSide 1024 stops at sample 4,
            // giving 1000 x 750. If the bounds pass fails, outWidth and outHeight are -1, so
            // sample stays 1.
            while (bounds.outWidth / sample > maxSide || bounds.outHeight / sample > maxSide) {
                sample *= 2
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = sample
            // A null stream or a failed decode makes the whole function return null.
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        private const val ARG_URI = "uri"
        /**
         * Also the size handed to loadImageFromUri by Done.
         */
        private const val PREVIEW_SIDE = 1024

        @JvmStatic
        fun create(uri: Uri): EditingFragment {
            val fragment = EditingFragment()
            val args = Bundle()
            args.putParcelable(ARG_URI, uri)
            fragment.arguments = args
            return fragment
        }
    }
}
