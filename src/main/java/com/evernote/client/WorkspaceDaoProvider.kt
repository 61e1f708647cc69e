/*
 * Factory whose get() returns workspaceDao() of whichever account the provider currently supplies.
 */
package com.evernote.client

import javax.inject.Provider
import dagger.internal.Factory

class WorkspaceDaoProvider(private val accountProvider: Provider<AbstractAccount>) : Factory<Any> {
    override fun get(): Any {
        return accountProvider.get().workspaceDao()
    }
}
