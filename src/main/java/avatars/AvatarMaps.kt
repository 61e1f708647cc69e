package avatars

import com.evernote.client.AbstractAccount
import com.evernote.ui.avatar.AvatarInfo

/** Turns the user ids the server gives for a note into the avatars the note list shows. */
object AvatarMaps {

    /**
     * Each user id with a stored profile that has a picture, keyed by user id (as the notebook
     * list's avatars skip users without a picture); null when none of them has one.
     */
    @JvmStatic
    fun build(userIds: List<Int>?, account: AbstractAccount): HashMap<Int, AvatarInfo>? {
        if (userIds.isNullOrEmpty()) return null
        val map = HashMap<Int, AvatarInfo>()
        val args = userIds.map { it.toString() }.toTypedArray()
        val placeholders = args.joinToString(",") { "?" }
        account.getDatabase().getReadableDatabase().rawQuery(
            "SELECT user_id, name, photo_url, email FROM user_profile WHERE user_id IN ($placeholders)", args
        ).use { cursor ->
            while (cursor.moveToNext()) {
                val info = AvatarInfo()
                info.userId = cursor.getInt(0)
                info.name = cursor.getString(1)
                info.avatarUrl = cursor.getString(2)
                info.email = cursor.getString(3)
                if (info.avatarUrl != null) {
                    map[info.userId] = info
                }
            }
        }
        return if (map.isEmpty()) null else map
    }
}
