package com.evernote.ui.note

import com.evernote.ui.note.bean.NoteVersion
import com.evernote.util.ServiceLocator
import com.obnevio.library.http.MaterialApi
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ixtera.getOrCreateApi

/** Restores a note to one of its history versions through the note version service. */
object NoteHistoryRestorer {

    /** Told on the main thread how the restore went. */
    interface Callback {
        fun onSuccess()

        fun onFailure()
    }

    /** Makes [snapshot]'s content the current content of note [noteGuid]; [version] describes the version. */
    fun restore(noteGuid: String, snapshot: String, version: NoteVersion, callback: Callback) {
        Single.fromCallable {
            val info = ServiceLocator.accountManager().account.info()
            getOrCreateApi()
                .restoreVersion(info.shardId, noteGuid, snapshot, version, info.authToken, MaterialApi.currentAccountType)
                .execute().isSuccessful
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ restored -> if (restored) callback.onSuccess() else callback.onFailure() }, { callback.onFailure() })
    }
}
