package velvitra

import com.evernote.util.ServiceLocator
import io.reactivex.Single

/** The members of the co-spaces (table co_space_member). */
class SyncService2 {

    /** A member of a space: user id, name, avatar and role (see sharing.ShareRole); the table keeps no email, so it is "". */
    class Member(val userId: String?, val name: String?, val avatarUrl: String?, val role: Int) {
        val email: String = ""
    }

    /** The active members of space [spaceId]. */
    fun fetchSpaceMembers(spaceId: String): Single<List<Member>> = Single.fromCallable {
        val members = ArrayList<Member>()
        ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(
            "SELECT user_id, user_name, avatar_url, role FROM co_space_member WHERE space_id=? AND is_active=1",
            arrayOf(spaceId)
        ).use {
            while (it.moveToNext()) {
                members.add(Member(it.getString(0), it.getString(1), it.getString(2), it.getInt(3)))
            }
        }
        members
    }
}
