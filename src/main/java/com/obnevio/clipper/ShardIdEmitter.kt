/*
 * Resolves a note's shard id when subscribed. For a linked note, the id comes from joining
 * linked_notes to remote_notebooks on the notebook guid; for any other note, it comes from the
 * account info. A found id is emitted once and the stream completes.
 */
package com.obnevio.clipper

import com.evernote.client.AbstractAccount as Account
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits the shard id of the note: its linked notebook's shard for a linked note, otherwise the
 * account's own shard.
 */
internal class ShardIdEmitter(private val noteGuid: String, private val account: Account) :
    ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        val shardId: String? = if (account.noteHelper().isLinkedNote(noteGuid)) {
            // Only the first matching row is read, and use closes the cursor afterwards.
            account.getDatabase().readableDatabase.rawQuery(
                "SELECT l.shard_id FROM linked_notes n INNER JOIN remote_notebooks l " +
                        "ON n.linked_notebook_guid=l.guid WHERE n.guid=?",
                arrayOf(noteGuid)
            ).use { if (it.moveToFirst()) it.getString(0) else null }
        } else {
            account.info().shardId
        }
        // A missing row, a null column or an empty account shard all end in onError, so
        // subscribers never receive an empty id.
        if (shardId.isNullOrEmpty()) {
            emitter.onError(IllegalStateException("no shard id for note $noteGuid"))
        } else {
            emitter.onNext(shardId)
            emitter.onComplete()
        }
    }
}
