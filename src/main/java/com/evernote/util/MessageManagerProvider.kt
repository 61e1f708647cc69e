package com.evernote.util

import com.evernote.messages.MessageManager
import provider.ObjectProvider

/**
 * Each get() asks MessageManager.getInstance(); nothing is cached here.
 */
object MessageManagerProvider : ObjectProvider {
    @JvmStatic
    fun getInstance(): MessageManagerProvider {
        return MessageManagerProvider
    }

    override fun get(): Any {
        return MessageManager.getInstance()
    }
}
