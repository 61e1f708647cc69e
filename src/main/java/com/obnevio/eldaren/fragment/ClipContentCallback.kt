/*
 * Receives clipped text and shows it in tv_clip_content, but only while the fragment is attached
 * and ClipboardHelper holds a blank web title.
 */
package com.obnevio.eldaren.fragment

import android.widget.TextView
import com.evernote.clipper.ClipboardHelper
import com.obnevio.eldaren.R

internal class ClipContentCallback(private val fragment: ClipWebFragment) : (String) -> Unit {
    override fun invoke(content: String) {
        if (fragment.isAttachedToActivity() && ClipboardHelper.webTitle.isBlank()) {
            fragment.view?.findViewById<TextView>(R.id.tv_clip_content)?.text = content
        }
    }
}
