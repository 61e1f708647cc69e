package app.notification.channel

import android.content.Context
import com.evernote.client.AbstractAccount

/**
 * Notification Channel abstraction
 */
interface ChannelHandler {

    /**
     * Create the global Notification Channels
     */
    fun createGlobalChannels(context: Context)

    /**
     * Delete Notification Channels for the given [account]
     */
    fun deleteAccountChannels(context: Context, account: AbstractAccount)

    /**
     * Create Notification Channels for the given [account]
     */
    fun createAccountChannels(context: Context, account: AbstractAccount)
}
