package com.obnevio.mindmap.link

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe

/**
 * Opens the link of a mind map node and keeps the one link dialog that may be showing.
 */
object MindMapLinkHelper {

    private var dialog: Dialog? = null

    /** Opens the node's link: a note link or web address, whichever app handles it. */
    fun openNodeLink(fragment: Fragment, event: OpenNodeLinkEvent, composer: RichTextComposerCe?) {
        val url = event.url
        if (url.isNullOrEmpty()) return
        try {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // No installed app handles this link.
        }
    }

    /** Remembers [shown] as the link dialog, closing any earlier one. */
    fun setDialog(shown: Dialog?) {
        dismiss()
        dialog = shown
    }

    /** Closes the link dialog if it is showing. */
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
