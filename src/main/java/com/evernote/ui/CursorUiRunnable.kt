/*
 * UI half of a new-cursor refresh. It either shows dialog 2135 when the notebook is missing, or
 * installs the adapter built by CursorRefreshRunnable. Installing means refreshing the selection
 * title, possibly scheduling the joined-notebook toast, and rebinding the list. It then closes the
 * previous adapter, stores the new one, and triggers share count, animation and a toolbar update.
 */
package com.evernote.ui

import android.view.View
import com.evernote.ui.helper.NoteListAdapter

class CursorUiRunnable(private val refresh: CursorRefreshRunnable, private val showError: Boolean, private val adapter: NoteListAdapter?): Runnable {
    override fun run() {
        when (showError) {
            // In this branch nothing else runs; the list keeps its current adapter.
            true -> refresh.handler.fragment.betterShowDialog(2135)
            false -> with(refresh.handler.fragment) {
                val displayName = displayName
                if (displayName != null) {
                    if (isSelectionReady() || isSelectionActive()) {
                        onSelectionChanged(displayName, actionModeActive)
                    }
                    val intent = launchIntent
                    // The joined toast appears 1000 ms later. The extra is removed so that later
                    // refreshes of the same intent do not repeat it.
                    if (intent != null && intent.getBooleanExtra("EXTRA_JUST_JOINED", false) && isSelectionReady()) {
                        uiHandler.postDelayed(NoteListJoinedNotebookToast(this, displayName), 1000L)
                        intent.removeExtra("EXTRA_JUST_JOINED")
                    }
                }
                // The fragment can exit or detach while the helper is being built. The new adapter
                // then has no owner and is closed here; it must be non-null for the !! to pass.
                if (exited || !isAttachedToActivity) {
                    NoteListFragment.LOG7.debugWithThrowable("MSG_REFRESH_CURSOR -- after getting helper, mbExited was true or fragment wasn't attached, so cleaning helper and returning", null)
                    adapter!!.close()
                    return
                }
                mActivity.closeContextMenu()
                // The list is rebuilt from the new adapter before the old one is closed and the
                // field replaced. That way the list never points at a closed adapter.
                createAdapter2(adapter, false)
                if (noteListAdapter != null) {
                    NoteListFragment.LOG7.debugWithThrowable("MSG_REFRESH_CURSOR cleaning existing entity helper", null)
                    noteListAdapter?.close()
                }

                noteListAdapter = adapter
                updateNoteList()
                showNoteStoreOnTablet()

                if (isSelectionReady()) {
                    loadShareCount()
                } else {
                    // Without a ready selection the content area is hidden instead of loading
                    // share counts.
                    contentLayout?.visibility = View.GONE
                }
                NoteListFragment.animateListIn(this, refresh.accountChanged)
                // Message 7 makes MessageHandler refresh the toolbar.
                uiHandler.sendEmptyMessage(7)
            }
        }
    }
}
