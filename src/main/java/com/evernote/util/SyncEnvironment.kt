package com.evernote.util

import com.evernote.client.AbstractAccount

/** What a sync engine runs against: the account and its stored info. */
class SyncEnvironment(val account: AbstractAccount)
