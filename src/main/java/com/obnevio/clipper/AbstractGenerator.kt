/*
 * Drives abstract generation for one account's clipped notes through a single shared instance. It
 * pulls the account's outstanding requests and skips notes already in flight. For each remaining
 * note it fetches the shard id off the main thread, then posts a JSON summary request. The reply
 * flows through AbstractRequestCallback and AbstractGenerationCallback into finishAbstract.
 * pendingNotes, guarded by lock, is the state that stops overlapping calls from requesting the
 * same note twice.
 */
package com.obnevio.clipper

import com.evernote.client.AbstractAccount as Account
import com.evernote.clipper.ClipRequest
import com.evernote.util.ServiceLocator
import network.HttpClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logutil.logError
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.Callable

class AbstractGenerator private constructor() : AnkoLogger {
    /**
     * Guids of notes whose summary request or draft save is still running. Every access in the
     * shown code holds lock.
     */
    internal val pendingNotes: MutableList<String> = ArrayList()
    internal val lock = Any()

    fun generateAbstractsForNotesIfNeeded(account: Account) {

        try {
            val queue = AbstractRequestManager.getInstance()
                .getRequests(account)
            // Each pending guid drops only the first matching request from the queue. Filtering
            // happens under lock so the pending list cannot change mid-scan. Example: pending [a]
            // and queue [a, b] leave [b].
            synchronized(lock) {
                for (guid in pendingNotes) {
                    queue.firstOrNull { it.noteGuid == guid }?.let {
                        info { "${it.noteGuid} is being processed, so no need to process it, remove it from list." }
                        queue.remove(it)
                    }
                }
            }
            if (queue.isEmpty()) {
                info { "no abstract requests, quit abstract generation." }
                return
            }

            info { "abstract generation task requested for account: " + account.userId }
            for (clip in queue) {
                info { "start generating abstract for note ${clip.title}, ${clip.noteGuid}" }
                synchronized(lock) {
                    // The note is marked pending before the async shard lookup, so an overlapping
                    // call skips it. It is unmarked by finishAbstract, AbstractGenerationTask or
                    // the error handler below.
                    pendingNotes += clip.noteGuid
                }
                // ShardIdEmitter runs on the single-thread scheduler, so shard lookups for all
                // queued notes are serialized. Both the success and error handlers run on the main
                // thread.
                Observable.create(ShardIdEmitter(clip.noteGuid, account))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ shardId ->
                        val shareKey: String? = if (clip.linkedNotebookGuid != null) {
                            account.linkedNotebooks().getLinkedNotebook(clip.linkedNotebookGuid)?.shareKey
                        } else {
                            null
                        }
                        info { "generateAbstractForNote ${clip.noteGuid}, shard: $shardId, shareKey: $shareKey" }

                        val noteGuid = clip.noteGuid
                        val callback = AbstractGenerationCallback(
                            this,
                            clip,
                            account
                        )
                        // A logged-out default account goes through the callback's failure path,
                        // so finishAbstract still decides what happens to the pending mark.
                        val defaultAccount = ServiceLocator.defaultAccount()
                        if (!defaultAccount.isLoggedIn) {
                            callback.onFailure("{note_abstract_generator_}account_not_loggedin")
                            return@subscribe
                        }
                        val request = HttpClient.getInstance().newRequest()
                        request.tag("f")
                        // The auth token and the service URL come from the default account, not
                        // from the account whose requests are being processed.
                        request.addHeader("auth", ServiceLocator.defaultAccount().authToken)
                        request.url(ServiceLocator.defaultAccount().info().serviceUrl + "/third/ast/client/summary/generateSummary")
                        request.json(true)
                        val body = JSONObject()
                        body.put("noteGuid", noteGuid)
                        body.put("shardId", shardId)
                        // JSONObject.put with a null value removes the key, so when shareKey is
                        // null the body carries only noteGuid and shardId.
                        body.put("shareKeyOrGlobalId", shareKey)
                        request.setBody(body.toString())
                        request.execute(AbstractRequestCallback(callback, noteGuid))
                    }, {
                        // A shard-id failure is logged and the note unmarked; neither callback method runs.
                        info { "unable to generate abstract for note ${clip.noteGuid} as shard id could not be retrieved." }
                        synchronized(lock) { pendingNotes.remove(clip.noteGuid) }
                    })
            }
        } catch (ex: Exception) {
            logError(this, "generateAbstractsForNotesIfNeeded failed", ex)
        }
    }

    companion object {
        private val INSTANCE = AbstractGenerator()

        @JvmStatic
        fun getInstance(): AbstractGenerator = INSTANCE

        /**
         * Called by AbstractGenerationCallback. With shouldRemove true, the note is just unmarked.
         * With false, AbstractGenerationTask runs on the single-thread scheduler, and that task
         * unmarks the note when its save finishes or fails.
         */
        @JvmStatic
        internal fun finishAbstract(
            generator: AbstractGenerator,
            shouldRemove: Boolean,
            account: Account,
            clipInfo: ClipRequest
        ) {
            if (!shouldRemove) {
                val generationTask: Callable<Any> = AbstractGenerationTask(generator, clipInfo, account)
                Observable.fromCallable(generationTask)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
                return
            }
            synchronized(generator.lock) { generator.pendingNotes.remove(clipInfo.noteGuid) }
        }
    }

}
