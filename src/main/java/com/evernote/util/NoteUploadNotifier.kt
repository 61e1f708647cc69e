package com.evernote.util

import android.content.Context
import android.content.Intent
import com.evernote.client.AbstractAccount
import com.evernote.notifications.ENNotificationsBuilder
import eldaren.nav.EldarenIntents
import io.reactivex.functions.Consumer

/**
 * Posts the notice that a note failed to upload, with the label as its text; tapping it opens the
 * note in its account.
 */
internal class NoteUploadNotifier(
    private val account: AbstractAccount,
    private val noteGuid: String,
    private val linkedNotebookGuid: String?,
    private val notificationId: Int,
    private val context: Context,
    private val title: String?
) : Consumer<String> {
    override fun accept(label: String) {
        val intent = Intent(context, EldarenIntents.NoteRouter.getNoteActivity())
        intent.putExtra("GUID", noteGuid)
        intent.putExtra("LINKED_NB", linkedNotebookGuid)
        ServiceLocator.accountManager().putAccountInIntent(intent, account)
        val b = ENNotificationsBuilder(context)
        b.setIntent(intent)
        NotificationUtil.postNotification(context, account, notificationId,
            b.setContentTitle(title).setContentText(label).build())
    }
}
