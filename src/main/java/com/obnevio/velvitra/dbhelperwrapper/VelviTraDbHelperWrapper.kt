package com.obnevio.velvitra.dbhelperwrapper

import com.evernote.util.ServiceLocator
import io.reactivex.Observable

/** Co-space facts about a selection of notes, read from the current account's database (co_space_note). */
object VelviTraDbHelperWrapper {

    /** The co-space id of each note of [guids] that lies in a co-space. */
    private fun spaceIds(guids: List<String>): Map<String, String> {
        val db = ServiceLocator.accountManager().account.getDatabase().readableDatabase
        val result = HashMap<String, String>()
        for (guid in guids) {
            db.rawQuery("SELECT space_id FROM co_space_note WHERE guid=?", arrayOf(guid)).use {
                if (it.moveToFirst() && !it.getString(0).isNullOrEmpty()) result[guid] = it.getString(0)
            }
        }
        return result
    }

    /**
     * Whether every note of [guids] lies in one and the same co-space, with that space's id;
     * (false, null) otherwise.
     */
    @JvmStatic
    fun getVelviTraInfo(guids: List<String>): Observable<Pair<Boolean, String?>> = Observable.fromCallable {
        val ids = spaceIds(guids)
        val distinct = ids.values.toSet()
        if (guids.isNotEmpty() && ids.size == guids.size && distinct.size == 1) Pair(true, distinct.first())
        else Pair(false, null)
    }

    /** Whether the selection holds a co-space note, so the picker may not switch to another account. */
    @JvmStatic
    fun isAccountSwitchDisabled(guids: List<String>): Observable<Boolean> = Observable.fromCallable {
        spaceIds(guids).isNotEmpty()
    }
}
