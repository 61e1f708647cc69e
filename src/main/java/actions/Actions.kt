package actions

import com.evernote.client.AbstractAccount

/** The business actions of one account. */
class Actions private constructor(val account: AbstractAccount) {

    companion object {
        @JvmStatic
        fun create(account: AbstractAccount): Actions = Actions(account)
    }
}
