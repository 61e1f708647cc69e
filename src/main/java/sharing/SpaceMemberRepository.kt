package sharing

import com.evernote.util.ServiceLocator
import io.reactivex.Single
import velvitra.VelviTraMemberStore

/** The members of a co-space and the current user's role in it (table co_space_member). */
class SpaceMemberRepository {

    /** The active members of space [spaceId]. */
    fun getMembers(spaceId: String?): Single<List<VelviTraMemberStore.Member>> =
        VelviTraMemberStore().fetchSpaceMembers(spaceId ?: "")

    /** The current user's role number in space [spaceId] (see [ShareRole]); ROLE_NONE when not a member. */
    fun getMyRole(spaceId: String?): Single<Int> = Single.fromCallable {
        val account = ServiceLocator.accountManager().account
        account.getDatabase().readableDatabase.rawQuery(
            "SELECT role FROM co_space_member WHERE space_id=? AND user_id=? AND is_active=1",
            arrayOf(spaceId ?: "", account.userId.toString())
        ).use { if (it.moveToFirst()) it.getInt(0) else ShareRole.ROLE_NONE.role }
    }
}
