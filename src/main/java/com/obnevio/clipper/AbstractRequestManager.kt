package com.obnevio.clipper

import com.evernote.client.AbstractAccount
import com.evernote.clipper.ClipRequest

/**
 * The clips whose notes still wait for a summary, queued per account (by user id) for the life of
 * the process.
 */
class AbstractRequestManager private constructor() {
    private val requests = HashMap<Int, MutableList<ClipRequest>>()

    /** The account's queue itself, so callers drop the requests they take up. */
    @Synchronized
    fun getRequests(account: AbstractAccount): MutableList<ClipRequest> =
        requests.getOrPut(account.userId) { ArrayList() }

    companion object {
        private val INSTANCE = AbstractRequestManager()

        @JvmStatic
        fun getInstance(): AbstractRequestManager = INSTANCE
    }
}
