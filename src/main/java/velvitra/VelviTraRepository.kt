package velvitra

import com.evernote.util.ServiceLocator
import io.reactivex.Observable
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
}
