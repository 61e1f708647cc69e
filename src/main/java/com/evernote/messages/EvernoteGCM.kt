package com.evernote.messages

import android.content.Context
import com.evernote.util.ServiceLocator
import com.obnevio.websocket.service.WebSocketService

/**
 * The app's registration for pushed messages, which arrive over the message socket
 * ([WebSocketService]): kept connected while an account is signed in.
 */
class EvernoteGCM private constructor() {

    /**
     * Connects the message socket, unless it is already, when an account is signed in.
     */
    fun updateRegistration(context: Context) {
        if (ServiceLocator.accountManager().accounts.any { it.isLoggedIn }) {
            WebSocketService.startIfNeeded()
        }
    }

    companion object {
        private val INSTANCE = EvernoteGCM()

        @JvmStatic
        fun getInstance(): EvernoteGCM = INSTANCE
    }
}
