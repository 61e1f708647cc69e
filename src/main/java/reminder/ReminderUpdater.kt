package reminder

import com.evernote.client.AbstractAccount
import com.evernote.util.NotificationUtil

/** Steps around changing a note's reminder. */
object ReminderUpdater {

    /**
     * Called before the reminder of note [noteGuid] changes: the notification posted for its old values and
     * its pending actions are cancelled (they are found by the note guid alone, so [linked] does not change the
     * lookup); the next reminder run posts the reminder again from the new values.
     */
    @JvmStatic
    fun prepareUpdate(account: AbstractAccount, noteGuid: String, linked: Boolean) {
        NotificationUtil.cancelReminderNotification(account, noteGuid, null, null)
    }
}
