package com.evernote.database.dao

import com.evernote.client.AbstractAccount

/** The note DAOs of one account, read from that account's database. */
class NoteDaoCacheImpl(override val account: AbstractAccount) : NoteDaoCache
