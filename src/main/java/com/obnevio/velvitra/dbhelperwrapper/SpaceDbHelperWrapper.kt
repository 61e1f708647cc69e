package com.obnevio.velvitra.dbhelperwrapper

import com.evernote.util.ServiceLocator
import io.reactivex.Observable
import spacebody.DeleteSpaceBody
import spacestore.SpaceDeleter

/** Removes whole co-spaces from the current account's database. */
object SpaceDbHelperWrapper {

    /** Deletes each space of [spaceIds] with its notes, notebooks and members; emits true once all are gone. */
    @JvmStatic
    fun deleteSpaceData(spaceIds: List<String>): Observable<Boolean> = Observable.fromCallable {
        val db = ServiceLocator.accountManager().account.getDatabase().writableDatabase
        val deleter = SpaceDeleter()
        for (spaceId in spaceIds) {
            deleter.delete(DeleteSpaceBody(spaceId)).blockingFirst()
            db.delete("co_space", "guid=?", arrayOf(spaceId))
        }
        true
    }
}
