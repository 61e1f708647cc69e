package com.evernote.client

import ip.a_2
import mo.b_2

class WorkspaceDaoProvider(private val accountProvider: a_2<AbstractAccount>) : b_2<Any> {
    override fun get(): Any {
        // Looks up the account on every get() rather than holding it.
        return accountProvider.get().workspaceDao()
    }
}
