/*
 * Shows a dialog with a text field, and registers it with MindMapLinkHelper so that any link
 * dialog already showing closes. OK sends the trimmed address as RelatedUrl JSON over the
 * composer's bridge. The unlink button appears only when a link was passed in. Cancel or a blank
 * entry leaves the node unchanged.
 */
package com.obnevio.mindmap.link

import android.app.AlertDialog
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.google.gson.Gson
import com.obnevio.eldaren.R
import com.obnevio.mindmap.generate.RelatedUrl

/**
 * Edits the link of the selected node: shows the current address (from [linkEvent]), sets the
 * entered one with the editor's create-link command, or removes the link. [onLinkChanged] gets the
 * link left on the node (null once removed).
 */
class NodeLinkRunnable(
    private val fragment: Fragment,
    private val composer: RichTextComposerCe,
    private val linkEvent: OpenNodeLinkEvent?,
    private val onLinkChanged: (OpenNodeLinkEvent?) -> Unit
) : Runnable {
    /**
     * requireContext throws if the fragment is no longer attached, so run has to be posted while
     * it still is.
     */
    override fun run() {
        val context = fragment.requireContext()
        val input = EditText(context).apply { setText(linkEvent?.url) }
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.eldaren_link)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val url = input.text.toString().trim()
                if (url.isNotEmpty()) {
                    // The title comes from the current link, so a node that had no link gets its
                    // address as its title too.
                    val data = Gson().toJson(RelatedUrl("url", url, linkEvent?.title ?: url))
                    // If there is no bridge, nothing is sent, yet onLinkChanged still reports the
                    // new link.
                    composer.bridge?.execute(
                        CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.MIND_MAP_CREATE_LINK).setRawData(data),
                        true,
                        null
                    )
                    // The callback gets an event parsed from the same JSON that was sent to the
                    // editor.
                    onLinkChanged(Gson().fromJson(data, OpenNodeLinkEvent::class.java))
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
        if (linkEvent != null) {
            builder.setNeutralButton(R.string.eldaren_unlink) { _, _ ->
                composer.bridge?.execute(
                    CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.MIND_MAP_UNLINK),
                    true,
                    null
                )
                onLinkChanged(null)
            }
        }
        MindMapLinkHelper.setDialog(builder.show())
    }
}
