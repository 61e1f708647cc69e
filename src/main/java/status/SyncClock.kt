package status

import clock.Clock
import com.evernote.client.AbstractAccount

/** The clock an account's sync times are read from. */
class SyncClock private constructor(private val account: AbstractAccount, val clock: Clock) {

    companion object {
        @JvmStatic
        fun create(account: AbstractAccount, clock: Clock): SyncClock = SyncClock(account, clock)
    }
}
