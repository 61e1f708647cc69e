/*
 * Dispatches the note list's UI-thread messages by their what code. Most refresh work runs in two
 * hops. A runnable on a new thread builds the data and then posts a UI runnable back to the
 * fragment's uiHandler, which swaps it into the list. While the fragment has exited or is
 * detached, every message is dropped except code 5, whose requested position is kept in
 * pendingNoteIndex. Cursor and reminder refreshes and reminder sync are deferred while the list is
 * being dragged or scrollOffset is positive.
 */
package com.evernote.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.NoteListAdapter
import com.evernote.util.ServiceLocator
import sync.SyncStarter

class MessageHandler(val fragment: NoteListFragment, looper: Looper): Handler(looper) {
    override fun handleMessage(msg: Message) {
        if (fragment.exited || !fragment.isAttachedToActivity) {
            // while detached, only remember the earliest requested refresh position
            when (msg.what) {
                5 -> {
                    // -1 means no pending position. For example, pending -1 with arg1 4 gives 4;
                    // pending 4 with arg1 -1 keeps 4; pending 4 with arg1 2 gives 2.
                    // interceptTouch takes the latest message's arg2.
                    fragment.pendingNoteIndex = if (fragment.pendingNoteIndex == -1) msg.arg1 else if (msg.arg1 == -1) fragment.pendingNoteIndex else Math.min(fragment.pendingNoteIndex, msg.arg1)
                    fragment.interceptTouch = msg.arg2 == 1
                }
            }
            return
        }
        when (msg.what) {
            // change sort criteria
            2 -> {
                NoteListFragment.LOG7.infoWithThrowable("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=" + fragment.sortOrder, null)
                // The progress indicator is switched off again by SortCriteriaUiRunnable.
                fragment.setWindowFocusProgress(true)
                fragment.contentLoaded = false
                // SortCriteriaRunnable builds the re-sorted helper under fragment.lock and posts
                // it back for installation.
                Thread(SortCriteriaRunnable(this)).start()
                Tracker.trackEvent("internal_android_view_opts", "NoteListFragment",
                        "changeListSort" + fragment.sortOrder, 0L)
            }
            // change view options
            3 -> {
                NoteListFragment.LOG7.infoWithThrowable("MSG_CHANGE_VIEW_OPTIONS::mCurrentViewOptions=" + fragment.viewOptions, null)
                fragment.contentLoaded = false
                // ViewOptionsRunnable rebuilds nothing; it only schedules the rebinding on the UI
                // thread.
                Thread(ViewOptionsRunnable(this)).start()
                Tracker.trackEvent("internal_android_view_opts", "NoteListFragment",
                        "changeListViewOptions" + fragment.viewOptions, 0L)
            }
            // refresh cursor; 8 first drops all pending refresh messages
            5, 8 -> {
                // The message being handled is already dequeued, so clearing code 8 removes only
                // other queued full refreshes.
                if (msg.what == 8) {
                    fragment.uiHandler.removeMessages(5)
                    fragment.uiHandler.removeMessages(100)
                    fragment.uiHandler.removeMessages(101)
                    fragment.uiHandler.removeMessages(8)
                    fragment.contentLoaded = false
                }
                NoteListFragment.LOG7.infoWithThrowable("MSG_REFRESH_CURSOR::mbExited=" + fragment.exited
                        + " arg1" + msg.arg1, null)
                // A logged-out user stops the refresh here, after any code 8 purge has already
                // happened.
                if (!ServiceLocator.accountManager().isLoggedIn()) {
                    NoteListFragment.LOG7.debugWithThrowable("MSG_REFRESH_CURSOR: user not logged in", null)
                    return
                }
                // Even a plain code 5 drops queued list refreshes and page fetches.
                // pendingNoteIndex resets because this refresh supersedes the remembered position.
                fragment.uiHandler.removeMessages(100)
                fragment.uiHandler.removeMessages(101)
                fragment.pendingNoteIndex = -1
                val arg1 = msg.arg1

                // arg1 chooses the mode. 0 builds a new cursor on a background thread, 1 rebinds
                // the current adapter, and 2 rebinds with the flag set to true and animates. Any
                // other value only clears contentLoaded.
                if (!fragment.isNoteListDragging && fragment.scrollOffset <= 0) {
                    fragment.contentLoaded = false
                    val accountChanged = msg.arg2 == 1

                    when {
                        arg1 == 0 -> {
                            NoteListFragment.LOG7.debugWithThrowable("MSG_REFRESH_CURSOR: NEW_CURSOR", null)
                            Thread(CursorRefreshRunnable(this, accountChanged)).start()
                        }
                        arg1 == 1 -> {
                            with(fragment) {
                                createAdapter2(noteListAdapter, false)
                                fragment.showNoteStoreOnTablet()
                            }
                        }
                        arg1 == 2 -> {
                            fragment.createAdapter2(fragment.noteListAdapter, true)
                            NoteListFragment.animateListIn(fragment, accountChanged)
                            fragment.showNoteStoreOnTablet()
                        }
                    }
                } else {
                    NoteListFragment.LOG7.debugWithThrowable("MSG_REFRESH_CURSOR: delaying refresh because "
                            + (if (fragment.isNoteListDragging) "drag in progress" else "")
                            + " - writes pending: " + fragment.scrollOffset, null)
                    // While dragging or with scrollOffset above zero, the refresh is handed back
                    // to requestRefresh with a 500 ms delay.
                    NoteListFragment.requestRefresh(fragment, 0, 500L)
                }
            }
            // clear cursor
            6 -> {
                if (!fragment.exited) {
                    val listAdapter = fragment.listAdapter
                    if (listAdapter != null) {
                        try {
                            // The list is emptied, recounted and hidden; 8 is the value of
                            // View.GONE. A NullPointerException here is logged, not rethrown.
                            listAdapter.setData(null)
                            fragment.getAdapterCount()
                            fragment.setListVisibility(8)
                        } catch (e: NullPointerException) {
                            NoteListFragment.LOG7.errorWithThrowable("MSG_CLEAR_CURSOR::", e)
                        }
                    }
                }
            }
            // refresh
            100 -> {
                NoteListFragment.LOG7.infoWithThrowable("MSG_REFRESH::mbExited=" + fragment.exited + " mbPaused=" + fragment.hasFooterSpace, null)
                if (fragment.listAdapter == null) {
                    return
                }
                // In this state only fast scroll is turned on and the refresh is skipped;
                // otherwise fast scroll is off while the list refreshes.
                if (fragment.hasFooterSpace) {
                    fragment.fastScrollEnabled = true
                    return
                }

                fragment.fastScrollEnabled = false
                with(fragment) {
                    // Other queued 100 messages are dropped, so several pending refresh requests
                    // collapse into this one.
                    uiHandler.removeMessages(100)
                    // arg1 1 rebuilds through createAdapter2; any other value just notifies the
                    // existing list adapter and recounts.
                    if (msg.arg1 == 1) {
                        createAdapter2(noteListAdapter, false)
                    } else {
                        listAdapter?.notifyDataSetChanged()
                        getAdapterCount()
                    }
                    updateNoteList()
                    // Selections are re-applied to the updated list. Multi-selected notes come
                    // first, then linked notes, and otherwise the single selected position and
                    // guid.
                    if (selectedNoteGuids.size > 0) {
                        for (entry in selectedNoteGuids) onNoteListUpdated(noteListAdapter, entry.key.toInt(), entry.value)
                    } else if (selectedLinkedNotes.size > 0) {
                        for (entry in selectedLinkedNotes) onNoteListUpdated(noteListAdapter, entry.key.toInt(), entry.value)
                    } else {
                        onNoteListUpdated(noteListAdapter, selectedPosition2, selectedGuid)
                    }
                    if (isSelectionReady()) loadShareCount()
                }
            }
            // fetch next page
            101 -> {
                NoteListFragment.LOG7.debugWithThrowable("FETCH_NEXT::mbExited=" + fragment.exited
                        + " arg1" + msg.arg1, null)

                // msg.obj must be a NoteListAdapter or null; any other type throws
                // ClassCastException.
                FetchNextThread(this, msg.obj as NoteListAdapter?).start()
            }
            // toolbar
            7 -> {
                fragment.refreshToolbarWithMenu(true)
            }
            // sync reminders
            10 -> {
                // Queued sync requests collapse into one. During a drag or pending scroll offset
                // the sync retries after 1000 ms.
                removeMessages(10)
                if (fragment.isNoteListDragging || fragment.scrollOffset > 0) {
                    sendEmptyMessageDelayed(10, 1000L)
                    return
                }
                SyncStarter.requestSync(MessageHandler::class.java, StringBuilder("Sync reminders,"), Evernote.getAppContext(), null)
            }
            // reminders refresh
            9 -> {
                fragment.uiHandler.removeMessages(9)
                // Here an account change is signalled by arg1 equal to 2, not by arg2 as in code
                // 5.
                val accountChanged = msg.arg1 == 2
                if (fragment.isNoteListDragging || fragment.scrollOffset > 0) {
                    // featureEnabled gates only the log line; the 500 ms retry happens either way.
                    if (NoteListFragment.featureEnabled) NoteListFragment.LOG7.debugWithThrowable("delaying reminders refresh because "
                            + (if (fragment.isNoteListDragging) "drag in progress" else "")
                            + " - writes pending: " + fragment.scrollOffset, null)
                    fragment.uiHandler.sendEmptyMessageDelayed(9, 500L)
                    return
                }
                Thread(RemindersRefreshRunnable(this, accountChanged)).start()
            }
        }
    }
}
