/*
 * Wires the insert toolbar's buttons under root to editor commands and attachment choices. Most
 * clicks report an event name through onAction, then call onAttach. They pass null for blocks the
 * dispatcher inserts itself and an AttachOption for attachment flows. Buttons backed by the
 * dispatcher then run the matching command. When cmd is null, no listener is bound.
 */
package editor.insert

import android.view.View
import android.widget.ImageView
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.util.TabletUtils
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.views.InsertBookmarkDialog
import app.config.ConfigManager

object InsertBlockBinder {
    @JvmStatic
    fun bindInsertButtons(
        root: View,
        cmd: CeCommandDispatcher?,
        onAttach: (NoteAttachmentDialog.AttachOption?) -> Unit,
        onAction: (String) -> Unit
    ) {
        // A null dispatcher returns before any listener is set, so every button keeps whatever
        // listener it had before.
        val dispatcher = cmd ?: return

        root.findViewById<ImageView>(R.id.smart_table).setOnClickListener {
            onAction("insert_block_smarttable")
            // onAttach is still called, with null, because this block is inserted through the
            // dispatcher rather than an attachment option.
            onAttach(null)
            val isTablet = TabletUtils.isTablet()
            // Tablets pass 2 then 3, other devices 3 then 2; what each argument means is up to
            // insertSmartTable.
            dispatcher.insertSmartTable(if (isTablet) 2 else 3, if (isTablet) 3 else 2)
        }

        root.findViewById<ImageView>(R.id.codeblock).setOnClickListener {
            onAction("insert_block_code")
            onAttach(null)
            dispatcher.insertCodeBlock()
        }

        root.findViewById<ImageView>(R.id.callOut).setOnClickListener {
            onAction("insert_block_callout")
            onAttach(null)
            dispatcher.callOut()
        }

        root.findViewById<ImageView>(R.id.book_mark).setOnClickListener {
            onAction("insert_block_bookmark")
            onAttach(null)
            // No direct command here: a dialog is shown and handed the dispatcher.
            InsertBookmarkDialog(root.context, dispatcher).show()
        }

        root.findViewById<ImageView>(R.id.table).setOnClickListener {
            onAction("insert_block_table")
            onAttach(null)
            val isTablet = TabletUtils.isTablet()
            // Same tablet/other-device swap of 2 and 3 as the smart table button.
            dispatcher.insertTable(if (isTablet) 2 else 3, if (isTablet) 3 else 2)
        }

        root.findViewById<ImageView>(R.id.codeinline).setOnClickListener {
            onAction("insert_block_inlinecode")
            onAttach(null)
            dispatcher.formatCode()
        }

        root.findViewById<ImageView>(R.id.date).setOnClickListener {
            onAction("insert_block_task")
            onAttach(null)
            dispatcher.insertDate()
        }

        root.findViewById<ImageView>(R.id.material).setOnClickListener {
            onAction("insert_block_library")
            // The library button only forwards MATERIAL and calls no dispatcher command.
            onAttach(NoteAttachmentDialog.AttachOption.MATERIAL)
        }

        // The corner mark shows only when this value is exactly the string "true"; any other
        // value, including the default, hides it.
        val tagEnabled = ConfigManager.getInstance().getConfig("libary_enter_upgrade_tag_enabled", "")
        val cornerMark = root.findViewById<View>(R.id.library_corner_mark)
        if ("true" == tagEnabled) {
            // findViewById may return null here, in which case the visibility is left untouched.
            cornerMark?.visibility = View.VISIBLE
        } else {
            cornerMark?.visibility = View.GONE
        }

        // Unlike the other attachment buttons, this one reports no onAction event before calling
        // onAttach.
        root.findViewById<ImageView>(R.id.attachment).setOnClickListener { onAttach(NoteAttachmentDialog.AttachOption.ATTACH_FILE) }
        root.findViewById<ImageView>(com.bun.miitmdid.R.id.image).setOnClickListener { onAction("insert_block_photo"); onAttach(NoteAttachmentDialog.AttachOption.ATTACH_PHOTO) }
        root.findViewById<ImageView>(R.id.record).setOnClickListener { onAction("insert_block_recording"); onAttach(NoteAttachmentDialog.AttachOption.RECORD_AUDIO) }
        root.findViewById<ImageView>(R.id.audio).setOnClickListener { onAction("insert_block_uploadaudio"); onAttach(NoteAttachmentDialog.AttachOption.ATTACH_AUDIO_FILE) }
        root.findViewById<ImageView>(R.id.ocr).setOnClickListener { onAction("insert_block_OCR"); onAttach(NoteAttachmentDialog.AttachOption.OCR) }
        root.findViewById<ImageView>(R.id.write).setOnClickListener { onAction("insert_block_handwritten"); onAttach(NoteAttachmentDialog.AttachOption.CREATE_HANDWRITING) }
    }
}
