package com.obnevio.velvitra.dbhelperwrapper

import com.evernote.util.ServiceLocator
import io.reactivex.Observable
import sharing.ShareRole

/** Co-space lookups of a single note, from the current account's database (co_space, co_space_note, co_space_member). */
class VelviTraNoteHelper {
    companion object {
        /** The shard id of co-space [spaceId] (co_space.shardId); "" when the space or its shard is unknown. */
        fun getShardId(spaceId: String?): Observable<String> = Observable.fromCallable {
            ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(
                "SELECT shardId FROM co_space WHERE guid=?", arrayOf(spaceId ?: "")
            ).use { if (it.moveToFirst()) it.getString(0) ?: "" else "" }
        }

        /**
         * The current user's role (sharing.ShareRole number) in the space holding note [noteGuid], with that space's id;
         * (ROLE_NONE, "") for a note outside any space.
         */
        fun getRoleAndSpaceId(noteGuid: String?): Observable<Pair<Int, String>> = Observable.fromCallable {
            val account = ServiceLocator.accountManager().account
            val db = account.getDatabase().readableDatabase
            val spaceId = db.rawQuery("SELECT space_id FROM co_space_note WHERE guid=?", arrayOf(noteGuid ?: ""))
                .use { if (it.moveToFirst()) it.getString(0) ?: "" else "" }
            val role = db.rawQuery(
                "SELECT role FROM co_space_member WHERE space_id=? AND user_id=? AND is_active=1",
                arrayOf(spaceId, account.userId.toString())
            ).use { if (it.moveToFirst()) it.getInt(0) else ShareRole.ROLE_NONE.role }
            Pair(role, spaceId)
        }
    }
}
