/*
 * Acts as the Rx source for saving a version as a note. It first copies the editor's ENML and
 * inline resources into the shared holders. For each resource it then builds a per-user content
 * URI from the display title, the hex resource hash and tempGuid, opens and closes a stream on it
 * so the provider fetches the data, and points the resource at that URI. After the loop it emits a
 * single true.
 */
package com.evernote.ui.note.history

import com.evernote.Evernote
import com.evernote.android.edam.EDAMUtil
import com.evernote.note.composer.draft.DraftResource
import com.evernote.publicinterface.ContentUriHelper
import com.evernote.util.ServiceLocator
import kotlin.jvm.internal.Ref
import logging.Logger2 as Logger
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.FileNotFoundException

internal class ResourceDownloader(
    private val fragment: VersionDetailFragment,
    private val enmlRef: Ref.ObjectRef<String>,
    private val resourcesRef: Ref.ObjectRef<List<DraftResource>>,
    private val tempGuid: String
) : ObservableOnSubscribe<Boolean> {

    /**
     * A missing resource makes openInputStream throw FileNotFoundException. The exception leaves
     * subscribe, so the Rx chain gets an error instead of the true value.
     */
    @Throws(FileNotFoundException::class)
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        enmlRef.element = VersionDetailFragment.getEditTextContent(fragment).getContent(false).enml
        resourcesRef.element =
            VersionDetailFragment.getEditTextContent(fragment).getInlineResources()
        if (Logger.recover.isLoggable(3, null)) {
            Logger.recover.log(3, null, null, "##### VersionDetailFragment saveNote start")
        }
        // The account lookup runs again for each resource, so every resource URI uses the account
        // that is current when that resource is handled.
        for (resource in resourcesRef.element) {
            val userId = ServiceLocator.accountManager().getAccount().userId
            val resourceHash = EDAMUtil.bytesToHex(resource.mResourceHash)
            val resourceUri = ContentUriHelper.userUriBuilder(userId).appendPath("notes")
                .appendPath(fragment.getDisplayTitle()).appendPath("hash").appendPath(resourceHash)
                .appendPath("resources").appendPath(tempGuid).build()
            // opening the stream makes the provider fetch the resource
            Evernote.getEvernoteApplicationContext().contentResolver.openInputStream(resourceUri)?.close()
            if (Logger.recover.isLoggable(3, null)) {
                Logger.recover.log(
                    3, null, null,
                    "##### VersionDetailFragment downloadResource resourceUri: " + resourceUri.path
                )
            }
            // setUri runs only after the stream was opened without throwing, so a resource only
            // gets a URI the provider has already resolved.
            resource.setUri(resourceUri)
        }
        // This is the only signal sent; no onComplete follows it.
        emitter.onNext(true)
    }
}
