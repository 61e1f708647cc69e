/*
 * Inflates a layout, sets the header title from the ever_hub string resource, and closes the
 * screen when the back image is tapped.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.evernote.ui.EvernoteActivity
import com.obnevio.eldaren.R

class EverHubAccountLogOffActivity : EvernoteActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_account_log_off)
        findViewById<TextView>(R.id.tv_title).setText(R.string.ever_hub)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Only this activity is finished, and no result is set for the caller.
            finish()
        }
    }
}
