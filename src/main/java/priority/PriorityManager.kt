package priority

import com.evernote.client.AbstractAccount

/** The work priorities of one account. */
class PriorityManager private constructor(val account: AbstractAccount) {

    companion object {
        @JvmStatic
        fun create(account: AbstractAccount): PriorityManager = PriorityManager(account)
    }
}
