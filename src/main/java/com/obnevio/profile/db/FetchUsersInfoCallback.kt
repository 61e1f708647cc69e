package com.obnevio.profile.db

import android.content.ContentValues
import android.text.TextUtils
import app.download.ResponseCallback
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info

/**
 * Reply of fetchUsersInfoById (sent by [ProfileDbManager.syncUserInfo]): writes each user's
 * nickname into the identities rows that had no name.
 */
class FetchUsersInfoCallback : ResponseCallback(), AnkoLogger {

    /** The reply body, in the shape of the sibling profile replies: a code and the users. */
    class FetchUsersInfo {
        var code: Int = 0
        var data: List<UserInfo>? = null

        class UserInfo {
            var userId: String? = null
            var nickName: String? = null
        }
    }

    override fun onSuccess(code: Int, body: String?) {
        val users = try {
            Gson().fromJson(body, FetchUsersInfo::class.java)?.data
        } catch (e: Exception) {
            info { e.toString() }
            null
        } ?: return
        doAsync {
            try {
                val database = ServiceLocator.accountManager().account.getDatabase().writableDatabase
                // syncUserInfo reads the identities table by position (column 2 the name, column 6
                // the user id); the same two columns are written here, by the names they carry.
                val columns = database.rawQuery("SELECT * FROM identities LIMIT 0", null).use { it.columnNames }
                for (user in users) {
                    if (TextUtils.isEmpty(user.userId) || TextUtils.isEmpty(user.nickName)) continue
                    val values = ContentValues()
                    values.put(columns[2], user.nickName)
                    database.update("identities", values, "${columns[6]} = ?", arrayOf(user.userId))
                }
            } catch (e: Exception) {
                info { e.toString() }
            }
        }
    }

    override fun onFailure(code: Int, msg: String?) {
        info { "fetchUsersInfoById failed: $code $msg" }
    }
}
