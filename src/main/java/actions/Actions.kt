package actions

import com.evernote.client.AbstractAccount
import presence.PresenceManager

/** The business actions of one account. */
class Actions private constructor(val account: AbstractAccount) {

    /** Who views the account's notes; see [registerViewersListener]. */
    val presenceManager = PresenceManager()

    /** Tells [listener] whenever the viewers of the note change. */
    fun registerViewersListener(noteGuid: String?, isLinked: Boolean, isBusiness: Boolean, listener: PresenceManager.ViewersListener) {
        presenceManager.registerViewersListener(noteGuid, isLinked, isBusiness, listener)
    }

    companion object {
        @JvmStatic
        fun create(account: AbstractAccount): Actions = Actions(account)
    }
}
