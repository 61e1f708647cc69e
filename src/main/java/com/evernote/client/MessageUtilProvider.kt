/*
 * Factory whose get() returns the supplied account's getMessageUtil() result, fetched anew on each
 * call.
 */
package com.evernote.client

import javax.inject.Provider
import dagger.internal.Factory

class MessageUtilProvider(private val accountProvider: Provider<AbstractAccount>) : Factory<Any> {
    override fun get(): Any {
        return accountProvider.get().getMessageUtil()
    }
}
