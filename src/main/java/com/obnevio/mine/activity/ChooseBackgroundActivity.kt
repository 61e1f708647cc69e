package com.obnevio.mine.activity

import android.os.Bundle
import android.widget.ImageView
import app.image.ImageLoader
import com.evernote.ui.EvernoteActivity
import com.obnevio.eldaren.R

/**
 * The home page's background screen: shows the background now set, whose url comes in the
 * "key_bg_url" extra.
 */
class ChooseBackgroundActivity : EvernoteActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_background_activity)
        ImageLoader.showImage(findViewById<ImageView>(R.id.choose_background_image), intent.getStringExtra("key_bg_url"))
        findViewById<ImageView>(R.id.choose_background_close).setOnClickListener { finish() }
    }
}
