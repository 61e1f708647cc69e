package velvitra

import android.content.ContentValues
import com.evernote.util.ServiceLocator
import entity.SpaceMember
import io.reactivex.Observable
import io.reactivex.Single

/** The members of the co-spaces (table co_space_member). */
class VelviTraMemberStore {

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

    /** Stores [members] as active, keeping the other columns of rows already there; emits true when done. */
    fun saveAll(members: List<SpaceMember>): Observable<Boolean> = Observable.fromCallable {
        val db = ServiceLocator.accountManager().account.getDatabase().writableDatabase
        db.beginTransaction()
        try {
            for (member in members) {
                val values = ContentValues()
                values.put("user_id", member.userId)
                values.put("space_id", member.spaceId)
                values.put("is_active", 1)
                if (db.update("co_space_member", values, "user_id=? AND space_id=?", arrayOf(member.userId ?: "", member.spaceId ?: "")) == 0) {
                    db.insert("co_space_member", null, values)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        true
    }

    /** Removes [member] from its space; emits true when a row went. */
    fun delete(member: SpaceMember): Observable<Boolean> = Observable.fromCallable {
        ServiceLocator.accountManager().account.getDatabase().writableDatabase
            .delete("co_space_member", "user_id=? AND space_id=?", arrayOf(member.userId ?: "", member.spaceId ?: "")) > 0
    }
}
