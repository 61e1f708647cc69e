package com.evernote.messages

import android.content.Context
import com.evernote.client.AbstractAccount
import com.obnevio.websocket.service.WebSocketService

/**
 * Keeps the message socket ([WebSocketService]) in step with the accounts: reconnected while one
 * of them is signed in, disconnected otherwise.
 */
object EvernoteWebSocketService {

    @JvmStatic
    fun refresh(context: Context, accounts: List<AbstractAccount>) {
        WebSocketService.stop(context)
        if (accounts.any { it.isLoggedIn }) {
            WebSocketService.start(context)
        }
    }
}
