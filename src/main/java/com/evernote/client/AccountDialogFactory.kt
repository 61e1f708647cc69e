package com.evernote.client

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import com.evernote.client.gtm.tests.GtmCoreTests
import com.evernote.client.gtm.tests.GtmTestSettings
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R

/** The account's plain dialogs of the notebook screens. */
class AccountDialogFactory(private val account: AbstractAccount) {

    /**
     * Asks whether to delete notebook [notebookGuid] ([name]); OK sends the delete command for the account
     * (EvernoteService marks the notebook deleted and syncs).
     */
    fun createNotebookDialog(notebookGuid: String?, name: String?, fragment: EvernoteFragment, activity: Activity): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.menu_title_delete_notebook)
            .setMessage(activity.getString(R.string.notebook_delete_confirmation, name ?: ""))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.delete) { _, _ ->
                val intent = Intent("com.obnevio.action.DELETE_NOTEBOOK").putExtra("guid", notebookGuid)
                ServiceLocator.accountManager().putAccountInIntent(intent, account)
                EvernoteService.start(intent)
            }
            .create()

    /** Tells that keeping notebooks offline is a premium feature (the offline upsell of split test [tag]). */
    fun createOfflineToggleDialog(activity: Activity, tag: String, test: GtmCoreTests?, settings: GtmTestSettings?): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.offline_notebooks_dialog_title)
            .setMessage(R.string.offline_notebooks_dialog_upsell)
            .setPositiveButton(R.string.ok, null)
            .create()

    /** The dialog shown after a notebook was created ([tag] names it: the notebook-after-creation one). */
    fun createDialog(activity: Activity, tag: String, test: GtmCoreTests?, settings: GtmTestSettings?): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(R.string.notebook_created)
            .setPositiveButton(R.string.ok, null)
            .create()
}
