/*
 * Background half of a new-cursor refresh. It builds the new entity helper and recomputes whether
 * a notebook may be deleted. Under the entity lock it checks that the current notebook still
 * exists. It then posts CursorUiRunnable, asking for the error dialog when the notebook is gone.
 */
package com.evernote.ui

import com.evernote.util.EntityLockManager

class CursorRefreshRunnable(val handler: MessageHandler, val accountChanged: Boolean): Runnable {
    override fun run() {
        with(handler.fragment) {
            // An exited fragment gets no helper, so nothing needs closing.
            if (exited) {
                NoteListFragment.LOG7.debugWithThrowable("MSG_REFRESH_CURSOR: NEW_CURSOR -- mbExited so exit out", null)
                return
            }

            // The flag passed is true only when the fragment has no adapter yet.
            val itemsEntityHelper = buildEntityHelper(noteListAdapter == null)

            val n = account.notebookHelper().notebookCount()
            // Unlike AccountCountTask, this also clears the flag: one notebook gives false and two
            // give true.
            canDeleteNotebook = n > 1
            val guid = notebookGuid
            val notebookExists = try {
                // The guid stays locked while it is resolved and looked up. The finally block
                // unlocks it even if the lookup throws, and any exception from unlock itself is
                // discarded.
                EntityLockManager.getInstance().lock(guid)
                val resolvedGuid = EntityLockManager.getInstance().resolveGuid(account, guid)
                // A guid that does not resolve counts as existing, so no error is shown for it.
                if (resolvedGuid != null) {
                    if (isLinkedNotebook) {
                        account.notebookHelper().hasLinkedNotebook(resolvedGuid)
                    } else {
                        account.notebookHelper().hasNotebook(resolvedGuid, false)
                    }
                } else true
            } finally {
                try {
                    EntityLockManager.getInstance().unlock(guid)
                } catch (e: Exception) {}
            }
            // notebookExists false becomes showError true.
            uiHandler.post(CursorUiRunnable(this@CursorRefreshRunnable, !notebookExists, itemsEntityHelper))
        }
    }
}
