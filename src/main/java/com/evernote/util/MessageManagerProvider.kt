/*
 * Dagger factory whose get() returns MessageManager.getInstance() on each call; getInstance()
 * returns this object.
 */
package com.evernote.util

import com.evernote.messages.MessageManager
import dagger.internal.Factory

object MessageManagerProvider : Factory<Any> {
    @JvmStatic
    fun getInstance(): MessageManagerProvider {
        return MessageManagerProvider
    }

    override fun get(): Any {
        return MessageManager.getInstance()
    }
}
