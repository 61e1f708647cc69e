/*
 * Registers Android 8.0+ notification channels: four app-wide channels, plus per-account reminder,
 * message and quick-note channels placed in an account group. buildAccountChannels is the single
 * source of the account channel ids, each a fixed prefix joined to AccountUtils.getAccountKey, so
 * createAccountChannels and deleteAccountChannels address the same channels. Each method fetches
 * NotificationManager from the given context.
 */
package app.notification.channel

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountUtils
import com.obnevio.eldaren.R

/**
 * Notification Channel creation implementation for Android 8.0+
 */
@RequiresApi(Build.VERSION_CODES.O)
internal class NotificationChannelSetup : ChannelHandler {

    /**
     * Builds the notification channels of the given [account], all in the account's group
     */
    private fun buildAccountChannels(context: Context, account: AbstractAccount): List<NotificationChannel> {

        // This id must match the one built in createAccountChannels, because that method creates
        // the group these channels point to.
        val groupId = "groupId_${AccountUtils.getAccountKey(account)}"

        // For an account key k the ids are remindersIdk, messagesIdk and quickNoteIdk; the
        // quick-note channel has low importance and shows no badge.
        return arrayOf(
            NotificationChannel(
                "remindersId" + AccountUtils.getAccountKey(account),
                context.getString(R.string.reminders_channel_title),
                NotificationManager.IMPORTANCE_DEFAULT
            ),
            NotificationChannel(
                "messagesId" + AccountUtils.getAccountKey(account),
                context.getString(R.string.messages_channel_title),
                NotificationManager.IMPORTANCE_DEFAULT
            ),
            NotificationChannel(
                "quickNoteId" + AccountUtils.getAccountKey(account),
                context.getString(R.string.quick_note_channel_title),
                NotificationManager.IMPORTANCE_LOW
            ).apply { setShowBadge(false) }
        ).asList().onEach { it.group = groupId }
    }

    /**
     * Create Global Notification Channels
     */
    override fun createGlobalChannels(context: Context) {

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(
            NotificationChannel(
                "miscId",
                context.getString(R.string.misc_channel_title),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )

        notificationManager.createNotificationChannel(
            NotificationChannel(
                "errorId",
                context.getString(R.string.error_channel_title),
                NotificationManager.IMPORTANCE_HIGH
            )
        )

        notificationManager.createNotificationChannel(
            NotificationChannel(
                "audioId",
                context.getString(R.string.audio_channel_title),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                // Inside apply, audioAttributes is the channel's own value, so the sound is
                // removed while its attributes are kept.
                setSound(null, audioAttributes)
            }
        )

        notificationManager.createNotificationChannel(
            NotificationChannel(
                "collectId",
                context.getString(R.string.collect_channel_title),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
    }

    /**
     * Deletes the account specific Notification Channels
     */
    override fun deleteAccountChannels(context: Context, account: AbstractAccount) {

        // Channel objects are built only to recover their ids; their titles and importance play no
        // part in deletion, and the account group itself is not deleted here.
        buildAccountChannels(context, account).forEach { channel: NotificationChannel ->
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.deleteNotificationChannel(channel.id)
        }
    }

    /**
     * Creates a Notification Channel Group for the account and the account specific Notification Channels in it
     */
    override fun createAccountChannels(context: Context, account: AbstractAccount) {

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val groupId = "groupId_${AccountUtils.getAccountKey(account)}"
        // An invalid account's group label joins user name and email with a dash; a valid account
        // shows only its user name, or an empty label when that is null.
        val accountName = if (account.isInvalid) {
            "${account.info().userName} - ${account.info().email}"
        } else {
            account.info().userName ?: ""
        }

        // The group is registered before the channels that name it by groupId.
        notificationManager.createNotificationChannelGroup(
            NotificationChannelGroup(
                groupId,
                accountName
            )
        )

        // Go through all account Notification Channels and create them
        buildAccountChannels(context, account)
            .forEach { channel: NotificationChannel ->
                notificationManager.createNotificationChannel(channel)
            }
    }
}
