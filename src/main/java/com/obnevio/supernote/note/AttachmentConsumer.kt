/*
 * Accepts an attachment, replaces its file name with the one given at construction, and opens a
 * RenameAttachmentDialog for it. The dialog receives the fragment's current note guid, its linked
 * flag and its editor controller.
 */
package com.obnevio.supernote.note

import android.content.Context
import com.evernote.note.composer.Attachment
import com.obnevio.supernote.views.RenameAttachmentDialog

/**
 * 收到附件后设置文件名并弹出对话框.
 */
internal class AttachmentConsumer<T> constructor(
    private val context: Context,
    private val fragment: SuperNoteFragment,
    noteGuid: String,
    linked: String,
    private val fileName: String
) : androidx.core.util.Consumer<Attachment> {
    override fun accept(attachment: Attachment?) {
        // A null attachment is ignored and no dialog is shown.
        attachment?.also {
            it.mFileName = fileName
            // If there is no current note guid, an empty string is passed instead, so the dialog
            // always gets a non-null guid.
            val guid = SuperNoteFragment.getCurrentNoteGuid(fragment) ?: ""
            val isLinked = fragment.isLinked()
            val ceController = SuperNoteFragment.getCeControllerOf(fragment)
            RenameAttachmentDialog(
                guid, it, isLinked, context, ceController
            ).show()
        }
    }
}
