package com.telrebex.postermaker.socialpostplanner.social_activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.poster.handlers.GuideClickListener
import app.poster.handlers.GuideFinishListener
import cn.pedant.SweetAlert.SweetAlertDialog
import com.telrebex.postermaker.socialpostplanner.R

/**
 * A paged guide: one picture and caption per page. "Next" advances one page; on the last page it
 * shows a "Guide finished" dialog whose "Done" button closes the guide.
 */
class Post_Guide : FragmentActivity() {

    /** Index of the page shown, 0 until [PAGE_COUNT] - 1. */
    var page: Int = 0
        private set

    private var image: ImageView? = null
    private var caption: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        image = findViewById(R.id.guide_image)
        caption = findViewById(R.id.guide_caption)
        findViewById<Button>(R.id.guide_next)!!.setOnClickListener(GuideClickListener(this))
        page = savedInstanceState?.getInt(KEY_PAGE, 0)?.coerceIn(0, PAGE_COUNT - 1) ?: 0
        showPage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_PAGE, page)
    }

    private fun showPage() {
        image?.setImageResource(IMAGES[page])
        caption?.text = CAPTIONS[page]
    }

    companion object {
        private const val KEY_PAGE = "guide_page"

        private val IMAGES = intArrayOf(R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3)

        private val CAPTIONS = arrayOf(
            "Pick a background: a picture, a colour or an overlay.",
            "Add text and stickers, then drag, resize and style them.",
            "Save your poster: it is kept in your gallery and in the history."
        )

        val PAGE_COUNT: Int
            get() = IMAGES.size

        /** Advances one page; on the last page shows the closing dialog instead. */
        @JvmStatic
        fun showNextPage(guide: Post_Guide) {
            if (guide.page < PAGE_COUNT - 1) {
                guide.page += 1
                guide.showPage()
            } else {
                SweetAlertDialog(guide, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("Guide finished")
                    .setConfirmText("Done")
                    .setConfirmClickListener(GuideFinishListener(guide))
                    .show()
            }
        }
    }
}
