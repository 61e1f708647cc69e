package com.obnevio.supernote.views

import android.content.Context
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.util.TextHighlightUtils
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

class RenameAttachmentDialog(private var noteGuid: String?,
                             private var attachment: Attachment?,
                             private var replaceExisting: Boolean,
                             context: Context?,
                             editor: CeCommandDispatcher?)
    : BaseInputDialog(context, editor) {

  override val insertText: Int
    get() = R.string.done

  override val secondaryTitleRes: Int
    get() = -1

  override fun hasSecondaryTitle() = false

  /**
   * Drops only the last extension, so "a.tar.gz" shows as "a.tar".
   */
  override val defaultText: String?
    get() = attachment?.mFileName?.substringBeforeLast(".")

  override val titleRes: Int
    get() = R.string.rename_attach_title

  override val hintRes: Int
    get() = R.string.create_task_hint

  override val cancelText: Int
    get() = R.string.create_task_cancel

  override fun onInsert(input: String) {
    if (input.isEmpty()) {
      return
    }

    // new name keeps the original file extension
    val fileName = StringBuilder()
        .append(input).append('.')
        .append(attachment?.mFileName?.substringAfterLast(".")).toString()

    // An unchanged name just closes the dialog. A name without a dot takes its whole old name as
    // the extension: "notes" renamed to "x" becomes "x.notes".
    if (TextHighlightUtils.contentEquals(attachment?.mFileName, fileName)) {
      dismiss()
    } else {
      // The fields are copied into locals before the subscriber is built.
      val guid = noteGuid
      val target = attachment
      val replace = replaceExisting
      val updateTitle: vo.t_2<Int> =
          if (target != null) {
            fp.a_2.k(io.reactivex.internal.operators.observable.i_2(AttachmentUpdateSubscriber(
                replace, fileName, guid, target)))
          } else {
            // With no attachment, 0 is emitted so the dialog still closes.
            vo.t_2.Y(0)
          }

      updateTitle
          .z0(gp.a_2.c())
          .h0(xo.a_2.b())
          .m0(-1)
          .x0(
              zo.f_2<Int> {
                // Only an AttachmentCe is renamed in the editor; any other type just closes the
                // dialog.
                if (attachment is AttachmentCe) {
                  (attachment as? AttachmentCe)?.mFileName = fileName
                  editor?.updateResources(
                      listOf(attachment as AttachmentCe),
                      replaceExisting,
                      true,
                      true,
                      fileName)
                }
                dismiss()
              },
              bp.a_2.e,
              bp.a_2.c,
              bp.a_2.e()
          )
    }
  }
}
