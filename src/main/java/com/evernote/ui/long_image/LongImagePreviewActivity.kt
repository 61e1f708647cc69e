package com.evernote.ui.long_image

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import com.evernote.ui.EvernoteFragmentActivity

/**
 * Shows the long image made of a note: the dark-mode image when "extra_dark_mode" is set, else the
 * light one ("extra_dark_image_path" / "extra_light_image_path"), full width in a scrolling view.
 */
class LongImagePreviewActivity : EvernoteFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val darkMode = intent.getBooleanExtra(EXTRA_DARK_MODE, false)
        val path = intent.getStringExtra(if (darkMode) EXTRA_DARK_IMAGE_PATH else EXTRA_LIGHT_IMAGE_PATH)
        val image = ImageView(this).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_START
            if (path != null) setImageBitmap(BitmapFactory.decodeFile(path))
        }
        val scroll = ScrollView(this)
        scroll.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setContentView(scroll)
    }

    companion object {
        const val EXTRA_DARK_MODE = "extra_dark_mode"
        const val EXTRA_LIGHT_IMAGE_PATH = "extra_light_image_path"
        const val EXTRA_DARK_IMAGE_PATH = "extra_dark_image_path"
    }
}
