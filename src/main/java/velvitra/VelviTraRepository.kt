package velvitra

import com.evernote.util.ServiceLocator
import io.reactivex.Observable
import io.reactivex.Single
import sharing.ShareRole

/** The current user's rights in the co-spaces. */
class VelviTraRepository {

    /** Whether the current user may edit in space [spaceId]: owners and managers may, read-only members and non-members not. */
    fun observeCanEdit(spaceId: String?): Observable<Boolean> = Observable.fromCallable {
        val account = ServiceLocator.accountManager().account
        val role = account.getDatabase().readableDatabase.rawQuery(
            "SELECT role FROM co_space_member WHERE space_id=? AND user_id=? AND is_active=1",
            arrayOf(spaceId ?: "", account.userId.toString())
        ).use { if (it.moveToFirst()) it.getInt(0) else ShareRole.ROLE_NONE.role }
        role == ShareRole.OWNER.role || role == ShareRole.MANAGER.role || role == ShareRole.MANAGER_CONTENT.role
    }

    /** Whether note [guid] lies in a co-space (has a co_space_note row). */
    fun isVelviTraNote(guid: String?): Observable<Boolean> = Observable.fromCallable {
        ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(
            "SELECT 1 FROM co_space_note WHERE guid=? LIMIT 1", arrayOf(guid ?: "")
        ).use { it.moveToFirst() }
    }

    /** User [userId]'s role (sharing.ShareRole number) in the space holding note [guid], with that space's id; (ROLE_NONE, "") outside any space. */
    fun getMemberRole(guid: String?, userId: String?): Single<Pair<Int, String>> = Single.fromCallable {
        val db = ServiceLocator.accountManager().account.getDatabase().readableDatabase
        val spaceId = db.rawQuery("SELECT space_id FROM co_space_note WHERE guid=?", arrayOf(guid ?: ""))
            .use { if (it.moveToFirst()) it.getString(0) ?: "" else "" }
        val role = db.rawQuery(
            "SELECT role FROM co_space_member WHERE space_id=? AND user_id=? AND is_active=1",
            arrayOf(spaceId, userId ?: "")
        ).use { if (it.moveToFirst()) it.getInt(0) else ShareRole.ROLE_NONE.role }
        Pair(role, spaceId)
    }
}
