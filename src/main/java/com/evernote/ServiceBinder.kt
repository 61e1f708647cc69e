package com.evernote

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection

/**
 * Binds services for the app, so callers can be given another binder in tests.
 */
interface ServiceBinder {

    /** Binds [intent]'s service as Context.bindService does, and returns its result. */
    fun bindService(context: Context, intent: Intent, connection: ServiceConnection, flags: Int): Boolean
}
