/*
 * On subscribe, gets the current account's search cache through the service locator and writes the
 * new file name with the dirty flag set to true. The write goes to the resource table when
 * isResource is true and to the attachment table otherwise. Both branches use the same note guid
 * and hash selection. The count is emitted once, and then the stream completes.
 */
package com.obnevio.supernote.views

import android.content.ContentValues
import android.net.Uri
import com.evernote.android.edam.EDAMHashUtil
import com.evernote.client.Account
import com.evernote.client.AccountManager
import com.evernote.note.composer.Attachment
import com.evernote.publicinterface.NoteContract
import com.evernote.util.ServiceLocator
import storage.WriteHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Renames the stored attachment of a note, matched by note guid and resource hash,
 * and emits the number of updated rows.
 */
internal class AttachmentUpdateSubscriber(
    private val isResource: Boolean,
    private val fileName: String?,
    private val noteGuid: String?,
    private val attachment: Attachment?
) : ObservableOnSubscribe<Int> {

    /**
     * Precondition: attachment must be non-null, because both branches read its resource hash with
     * !!. An exception thrown here reaches the subscriber as onError through RxJava's create.
     */
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val accountManager: AccountManager = ServiceLocator.accountManager()
        val account: Account = accountManager.getAccount()
        val writeHelper: WriteHelper = account.searchCache()
        val updatedRows: Int
        if (isResource) {
            val uri: Uri = NoteContract.ResourceUris.uri
            val values = ContentValues()
            values.put("filename", fileName)
            values.put("dirty", true)
            // SQLite's hex() gives uppercase digits and lower() folds them, so a row matches only
            // when bytesToHex yields the lowercase hex of the same hash bytes.
            updatedRows = writeHelper.update(uri, values, "note_guid =? AND lower(hex(hash)) =?",
                arrayOf(noteGuid, EDAMHashUtil.bytesToHex(attachment!!.mResourceHash)))
        } else {
            val uri: Uri = NoteContract.AttachmentUris.uri
            val values = ContentValues()
            values.put("filename", fileName)
            values.put("dirty", true)
            updatedRows = writeHelper.update(uri, values, "note_guid =? AND lower(hex(hash)) =?",
                arrayOf(noteGuid, EDAMHashUtil.bytesToHex(attachment!!.mResourceHash)))
        }
        // When no row matches, 0 is still emitted before completion.
        emitter.onNext(updatedRows)
        emitter.onComplete()
    }
}
