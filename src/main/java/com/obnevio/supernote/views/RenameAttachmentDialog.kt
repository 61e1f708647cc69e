/*
 * Renames an attachment in the shared input dialog and prefills the name without its last
 * extension. On confirm, the typed base name gets the old extension, and an unchanged name just
 * closes the dialog. Otherwise the update runs on the IO scheduler with errors turned into -1.
 * Back on the main thread, an AttachmentCe takes the new name and is refreshed through the editor
 * before the dialog closes.
 */
package com.obnevio.supernote.views

import android.content.Context
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

class RenameAttachmentDialog(private var noteGuid: String?,
                             private var attachment: Attachment?,
                             private var replaceExisting: Boolean,
                             context: Context,
                             editor: CeCommandDispatcher?)
    : BaseInputDialog(context, editor) {

  override val insertText: Int
    get() = R.string.done

  override val secondaryTitleRes: Int
    get() = -1

  override fun hasSecondaryTitle() = false

  /**
   * Example: "report.v2.pdf" prefills "report.v2"; a name without a dot prefills whole.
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

    // Example: file "notes.txt" and input "notes" give "notes.txt", which matches, so the dialog
    // closes with no update.
    if (StringUtils.contentEquals(attachment?.mFileName, fileName)) {
      dismiss()
    } else {
      val guid = noteGuid
      val target = attachment
      val replace = replaceExisting
      // Without an attachment this emits just 0, so the consumer only closes the dialog.
      val updateTitle: io.reactivex.Observable<Int> =
          if (target != null) {
            io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(AttachmentUpdateSubscriber(
                replace, fileName, guid, target)))
          } else {
            io.reactivex.Observable.just(0)
          }

      updateTitle
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .onErrorReturnItem(-1)
          .subscribe(
              io.reactivex.functions.Consumer<Int> {
                // Only an AttachmentCe is renamed in place and pushed to the editor; any other
                // attachment only closes the dialog.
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
              io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
              io.reactivex.internal.functions.Functions.EMPTY_ACTION,
              io.reactivex.internal.functions.Functions.emptyConsumer()
          )
    }
  }
}
