package com.obnevio.clipper

import android.content.ContentValues
import com.evernote.util.ServiceLocator
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Keeps the generated summary as the note's snippet (the text note lists show for it) and emits
 * whether the note's snippet row was updated.
 */
internal class SnippetUpdateSubscriber(private val noteGuid: String, private val summary: String) :
    ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val values = ContentValues()
        values.put("snippet", summary)
        val rows = ServiceLocator.defaultAccount().getDatabase().writableDatabase
            .update("snippets_table", values, "note_guid=?", arrayOf(noteGuid))
        emitter.onNext(rows > 0)
        emitter.onComplete()
    }
}
