package ocrflow

import android.net.Uri
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.note.composer.draft.NoteDraftSaver
import com.evernote.note.composer.draft.NoteMetaInfo
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.ocr.bean.OcrImage
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import logging.TaggedLogger
import supplier.ContentSupplier
import tiers.ConflictInfo
import java.io.File

/**
 * Saves the text recognized in OCR images as a new note of the notebook: one paragraph per text
 * line, images in their order, those without text (failed or empty) left out. The note is titled
 * [noteTitle] when given (the note OCR started from), else by its first line.
 */
class OcrUploadTask(
    private val notebookGuid: String?,
    private val images: List<OcrImage>?,
    private val tags: List<String>?,
    private val noteGuid: String?,
    private val noteTitle: String?
) {

    /** Saves off the UI thread; with [showToast] a failure is shown to the user. */
    fun upload(showToast: Boolean) {
        val lines = ArrayList<String>()
        images?.forEach { image ->
            image.text?.split('\n')?.filter { it.isNotBlank() }?.let { lines.addAll(it) }
        }
        if (lines.isEmpty()) {
            return
        }
        Completable.fromAction { save(lines) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {
                LOGGER.errorWithThrowable("upload(): OCR note of $noteGuid not saved", it)
                if (showToast) {
                    ToastUtils.show(R.string.operation_failed)
                }
            })
    }

    private fun save(lines: List<String>) {
        val account = ServiceLocator.accountManager().getAccount()
        val enml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
            .append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>")
        for (line in lines) {
            enml.append("<div>").append(TextUtils.htmlEncode(line)).append("</div>")
        }
        enml.append("</en-note>")
        val dir = account.getLinkedProvider().getDraftDirectory(notebookGuid, false, true)
        val file = File(dir, "${System.currentTimeMillis()}.enml")
        file.writeText(enml.toString())
        val title = if (TextUtils.isEmpty(noteTitle)) lines[0] else noteTitle
        val guid = NoteDraftSaver(Evernote.getEvernoteApplicationContext(), null, notebookGuid, false, false,
            object : ContentSupplier() {
                override fun getContentUri(): Uri = Uri.fromFile(file)

                override fun getTags(): MutableList<String>? = tags?.toMutableList()

                override fun updateMetaInfo(metaInfo: NoteMetaInfo) {
                    metaInfo.setTitle(title)
                }

                override fun checkConflict(conflictInfo: ConflictInfo?): Int = 1
            }, account).save()
        file.delete()
        if (guid == null) {
            throw IllegalStateException("note not stored")
        }
    }

    companion object {
        private val LOGGER = TaggedLogger.forClass(OcrUploadTask::class.java)
    }
}
