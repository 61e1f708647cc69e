/*
 * Builds the material list for AttachmentMaterialConverter in one pass over the attachments and
 * emits it as a single item followed by completion. The account's file helper resolves each
 * attachment to a local path. An attachment with a non-empty path and a size in (0, maxFileSize]
 * becomes a filled-in material that is registered with MaterialManager; any other attachment is
 * logged and left out of the list. Path lookup errors are caught per attachment, so they do not
 * stop the loop. An exception from a later step reaches the subscriber as an error.
 */
package com.evernote.ui.note

import android.text.TextUtils
import com.evernote.client.AbstractAccount
import com.evernote.note.composer.Attachment
import com.evernote.util.BitmapFileUtil
import com.obnevio.library.MaterialManager
import com.obnevio.library.bean.Material
import logging.Logger2 as Logger
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 *@describe: 附件转换subscriber
 */
 internal class AttachmentMaterialSubscriber(
    private val attachments: ArrayList<Attachment>,
    private val account: AbstractAccount,
    private val maxFileSize: Long
) :
    ObservableOnSubscribe<ArrayList<com.obnevio.library.bean.Material>> {

    override fun subscribe(emitter: ObservableEmitter<ArrayList<Material>>) {
        val materialList = ArrayList<com.obnevio.library.bean.Material>()
        for (i in attachments.indices) {
            val entry = attachments[i]
            var filePath = ""
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "NoteTools_" + "entry.uri = " + entry.uri + ", entry.mime = " + entry.mMime)
            }
            val material = Material()
            var throwable: Throwable? = null
            try {
                // getPath takes the attachment's uri as it is (file uris and resource content uris alike).
                filePath =
                    account.fileHelper.getPath(entry.uri, "r")
            } catch (throwable1: Throwable) {
                // A failed lookup leaves filePath as the empty string, so this attachment takes
                // the no-path branch below.
                throwable = throwable1
            }
            if (throwable != null) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "NoteTools_" + "get file path  error msg:" + throwable.message)
                }
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "NoteTools_" + "file path:$filePath ")
            }
            if (!TextUtils.isEmpty(filePath)) {
                val fileSize =
                    BitmapFileUtil.getFileSize(filePath)
                // Both bounds are checked. With maxFileSize 100, a size of 0 (or a negative
                // result) is dropped, as is 101, while 100 is kept.
                if (fileSize > 0 && fileSize <= this.maxFileSize) {
                    material.fileUri = entry.uri
                    material.mime = entry.mMime
                    if (!TextUtils.isEmpty(entry.mFileName)) {
                        // For "a.b.pdf" the name becomes "a.b" and the extension "pdf". A file
                        // name without a dot yields the whole name for both fields.
                        material.name = entry.mFileName.substringBeforeLast(".")
                        material.extension = entry.mFileName.substringAfterLast(".")
                    }
                    material.resourceHash = entry.hash
                    material.resourceSize = fileSize
                    material.localFilePath = filePath
                    material.isHasLocalFile = true
                    // The material is registered with MaterialManager before it goes into the
                    // emitted list.
                    // Registering fills the rest of the new material's record (id, times, hash, flags).
                    MaterialManager.getInstance().fillMaterialInfo(material)
                    materialList.add(material)
                } else {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "NoteTools_single file  is over size!")
                    }
                }
            } else {
                material.fileUri = entry.uri
                material.localFilePath = filePath
                material.isHasLocalFile = false
            }
        }
        // The list is empty when every attachment was skipped, and MaterialSaveConsumer reports
        // that case as a failure.
        emitter.onNext(materialList)
        emitter.onComplete()
    }
}
