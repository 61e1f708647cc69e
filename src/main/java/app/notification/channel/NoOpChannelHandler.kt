package app.notification.channel

import android.content.Context
import com.evernote.client.AbstractAccount

/**
 * Notification Channel creation non-op implementation
 */
internal object NoOpChannelHandler : ChannelHandler {

    /**
     * Every method ignores its arguments and returns at once, so no channel or group is touched.
     */
    override fun createGlobalChannels(context: Context) {
        // Do nothing
    }

    override fun deleteAccountChannels(context: Context, account: AbstractAccount) {
        // Do nothing
    }

    override fun createAccountChannels(context: Context, account: AbstractAccount) {
        // Do nothing
    }
}
