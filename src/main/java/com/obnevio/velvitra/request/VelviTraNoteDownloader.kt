/*
 * Queues co-space notes for background download through one shared instance. enqueueCoSpaces drops
 * invalid, owned and non-downloadable notes and records each guid so that it is queued once. It
 * pushes new notes into a PublishSubject whose subscriber, VelviTraNoteUpdater, runs on the io
 * scheduler. ensureAccountIsCurrent rebuilds the account state when another user is logged in.
 */
package com.obnevio.velvitra.request

import android.content.Context
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.client.NoteStoreClient
import com.evernote.util.ServiceLocator
import helper.CoSpaceHelper
import io.reactivex.subjects.PublishSubject
import model.CoSpaceNote
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.util.concurrent.ConcurrentHashMap

class VelviTraNoteDownloader : AnkoLogger {

    internal lateinit var session: NoteStoreClient
    internal lateinit var account: AbstractAccount
    private lateinit var velviTraHelper: CoSpaceHelper

    internal val TAG = VelviTraNoteDownloader::class.java.simpleName
    internal val requestedSpaces = ConcurrentHashMap<String, String>() // guids of notes already queued for download
    /**
     * Replaced by a new subject once it has completed or failed, since a terminated subject
     * ignores further onNext calls.
     */
    private var publishSubject: PublishSubject<CoSpaceNote> = PublishSubject.create()
    private lateinit var downloadVelviTraNote: (CoSpaceNote) -> Unit

    companion object {
        private val sharedInstance: VelviTraNoteDownloader = VelviTraNoteDownloader()

        fun getInstance(): VelviTraNoteDownloader {
            return sharedInstance
        }
    }

    /**
     * Order matters: downloadVelviTraNote must be assigned before subscribing, because the
     * subscription wraps that function.
     */
    init {
        initAccountState()
        downloadVelviTraNote = VelviTraNoteUpdater(this)
        subscribeToPublishSubject()
    }

    internal fun ensureAccountIsCurrent() {
        if (account.userId != ServiceLocator.accountManager().account.userId) {
            info { "$TAG:: ensureAccountIsCurrent different user logged in app." }
            // Completing the subject ends the old subscription; the next enqueueCoSpaces call
            // creates and subscribes a fresh one.
            publishSubject.onComplete()
            initAccountState()
        }

    }

    private fun initAccountState() {
        account = ServiceLocator.accountManager().account
        val context: Context = Evernote.getAppContext()
        session = EvernoteService.getSession(context, account.accountInfo)
        velviTraHelper = CoSpaceHelper()
        requestedSpaces.clear()
    }

    private fun subscribeToPublishSubject() {
        publishSubject.observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(FunctionConsumer(downloadVelviTraNote))
    }

    fun enqueueCoSpaces(velviTraNotes: List<CoSpaceNote?>?) {
        velviTraNotes?.toMutableList()?.forEach {
            if (it != null && !TextUtils.isEmpty(it.guid) && !TextUtils.isEmpty(it.spaceId)) {

                // Blocks the calling thread until the ownership check emits; an empty result
                // counts as not owner.
                val owner = velviTraHelper.isSpaceOwner(it.spaceId).blockingFirst(false)
                if (owner || it.isDownloadable == false) {
                    return@forEach
                }

                // put returns null only for a guid not seen before, so repeats are skipped until
                // initAccountState clears the map.
                if (requestedSpaces.put(it.guid!!, "") == null) {
                    if (publishSubject.hasComplete() || publishSubject.hasThrowable()) {
                        publishSubject = PublishSubject.create()
                    }
                    if (!publishSubject.hasObservers()) {
                        subscribeToPublishSubject()
                    }
                    publishSubject.onNext(it)
                }
            }
        }

    }

}
