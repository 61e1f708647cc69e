package com.evernote.database.dao

import com.evernote.client.AbstractAccount

/** The note DAOs of one account. */
interface NoteDaoCache {
    val account: AbstractAccount
}
