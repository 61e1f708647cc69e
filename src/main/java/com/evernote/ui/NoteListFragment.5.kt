package com.evernote.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import com.evernote.asynctask.MultiNoteAsyncTask
import com.evernote.asynctask.ProgressAsyncTask.ProgressCallback
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.util.ConnectionHelper
import com.evernote.util.TabletUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import drawer.DrawerCallbacks
import logging.TaggedLogger
import twopane.TwoPaneHelper

open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener, 
        ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener, 
        SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressCallback, FreshmanChecker.FreshmanListener {

    internal var actionModeActive: Boolean = false
    @Volatile
    protected var loadingInProgress: Boolean = false
    protected var contentLayout: RelativeLayout? = null
    protected var noteListAdapter: NoteListAdapter2? = null
    protected var filterHelper: NoteCursorHelper? = null
    protected var listView: ListView? = null
    protected var actionModeController: DrawerCallbacks? = null
    protected var actionModeListener: SkittlePrompt? = null
    protected var actionModeOverlay: View? = null
    protected var listAdapter: GroupedListAdapter? = null
    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null
    protected var isLinkedNotebook: Boolean = false
    protected var tutorialPrompt: SkittleTutorialPrompt? = null
    protected var skittles: SkittleController? = null
    protected var selectedPosition2: Int = 0
    protected var selectedGuid: String? = null
    protected var listPosition: Int = 0
    protected var excludeLinked: Boolean = false
    protected var selectedNoteGuids = HashMap<Int, String>()
    protected var selectedLinkedNotes = HashMap<Int, String>()

    protected fun startTagEditing() {
        val data: Intent
        val activity = mActivity
        val adapter = noteListAdapter
        // Keys are adapter positions, not GUIDs; every adapter lookup below is by position.
        val selectedNoteIds = selectedNoteGuids.keys
        val isOpeningLinkedNote = isLinkedNotebook
        if (adapter == null || selectedNoteIds == null) {
            TagEditActivity.LOG.errorWithThrowable("generateIntentForMultiNoteTagEditing - one or multiple params are null; returning empty intent", null)
            data = Intent(activity, TagEditActivity::class.java)
        } else if (selectedNoteIds.size == 1) {
            val selectedNoteId = selectedNoteIds.iterator().next()
            // A negative position gives an intent with no GUID or tags rather than querying the
            // adapter.
            if (selectedNoteId < 0) {
                TagEditActivity.LOG.errorWithThrowable("generateIntentForSingleNoteTagEditing - one or multiple params are bad; returning empty intent", null)
                data = Intent(activity, TagEditActivity::class.java)
            } else {
                data = Intent(activity, TagEditActivity::class.java)
                data.putExtra("GUID", adapter.getString(selectedNoteId, 0))
                data.putExtra("TAG_LIST", adapter.getTagNames(selectedNoteId))
                data.putExtra("UPDATE_TAGS", true)
                data.putExtra("HAS_SMART_TAG_FEATURE", false)
                if (isOpeningLinkedNote) {
                    data.putExtra("LINKED_NOTEBOOK_GUID", adapter.getLinkedNotebookGuid(selectedNoteId))
                }
            }
        } else {
            data = Intent(activity, TagEditActivity::class.java)
            data.putExtra("NOTE_COUNT", selectedNoteIds.size)
            val noteGuids = ArrayList<String>()
            var prefixIndex = 0
            // Each OLD_TAGS_PREFIX_n index follows the same iteration order as NOTE_GUID_LIST, so
            // tag list n belongs to GUID n.
            for (i in selectedNoteIds) {
                noteGuids.add(adapter.getGuid(i))
                data.putStringArrayListExtra("OLD_TAGS_PREFIX_$prefixIndex", adapter.getTagNames(i))
                ++prefixIndex
            }
            data.putStringArrayListExtra("NOTE_GUID_LIST", noteGuids)
            data.putExtra("UPDATE_TAGS", true)
            data.putExtra("HAS_SMART_TAG_FEATURE", false)
            if (isOpeningLinkedNote) {
                // The linked notebook GUID comes only from the first selected position, so every
                // selected note is assumed to share one linked notebook.
                val guidPos = selectedNoteIds.iterator().next() as Int
                val linkedNotebookGuid = adapter.getLinkedNotebookGuid(guidPos)
                data.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid)
            }
        }

        // Request code 1 identifies this tag-editing result when it comes back to the fragment.
        dispatchFragmentAction(this, data, 1, null)
    }

    override fun onSyncStateChanged(isSyncing: Boolean) {
        if (contentLayout != null) {
            // The content layout is shown only while a sync is running.
            if (!isSyncing) {
                contentLayout!!.visibility = View.GONE
            } else {
                contentLayout!!.visibility = View.VISIBLE
            }

        }
    }

    override fun onAsyncResult(nothing: Any?, closedPrematurely: Boolean) {
        val activity = mActivity
        if (nothing !is MultiNoteAsyncTask.Result) {
            return
        }
        // Even when detached, multiselect still ends and the list is refreshed, so the selection
        // does not outlive the task.
        if (!isAttachedToActivity || activity == null) {
            LOG7.warnWithThrowable("onResult(), not attached to activity", null)
            endMultiSelectMode(true)
            val list = listAdapter
            if (list != null) {
                list.updateHelper(noteListAdapter)
                getAdapterCount()
            }
        } else {
            val result = nothing as MultiNoteAsyncTask.Result
            // A task closed early only leaves multiselect, with no result bar and no list refresh.
            if (closedPrematurely) {
                endMultiSelectMode(true)
                return
            }
            when (result.action()) {
                MultiNoteAsyncTask.Action.DELETE,
                MultiNoteAsyncTask.Action.RESTORE,
                MultiNoteAsyncTask.Action.DUPLICATE,
                MultiNoteAsyncTask.Action.EXPUNGE,
                MultiNoteAsyncTask.Action.COPY_NOTE_LINKS,
                MultiNoteAsyncTask.Action.CREATE_SHORTCUTS,
                MultiNoteAsyncTask.Action.REMOVE_SHORTCUTS -> {
                    showAsyncTaskBar(result)
                    LOG7.debugWithThrowable("${result.action()} - result.successes = ${result.successCount()}; result.attempts = ${result.attemptCount()}", null)
                    if (result.action() == MultiNoteAsyncTask.Action.DUPLICATE) {
                        // One copy event is tracked per attempt, not per success; 3 attempts with
                        // 1 failure still log 3 events.
                        var i = 0
                        while (i < result.attemptCount()) {
                            Tracker.trackEvent("SPACE", "copy_note", "copy_note_success", null)
                            i++
                        }
                    }
                    endMultiSelectMode(true)
                    val list = listAdapter
                    if (list != null) {
                        list.updateHelper(noteListAdapter)
                        getAdapterCount()
                    }
                }
                MultiNoteAsyncTask.Action.MOVE -> {
                    showAsyncTaskBar(result)
                    endMultiSelectMode(true)
                    val list = listAdapter
                    if (list != null) {
                        list.updateHelper(noteListAdapter)
                        getAdapterCount()
                    }
                }
                // Undoing a move refreshes the list but leaves multiselect mode as it is.
                MultiNoteAsyncTask.Action.UNDO_MOVE -> {
                    val list = listAdapter
                    if (list != null) {
                        list.updateHelper(noteListAdapter)
                        getAdapterCount()
                    }
                }
                MultiNoteAsyncTask.Action.CREATE_HOME_SHORTCUTS -> {
                    LOG7.debugWithThrowable("${result.action()} - result.successes = ${result.successCount()}; result.attempts = ${result.attemptCount()}", null)
                    endMultiSelectMode(true)
                }
                else -> {
                }
            }
            // On a two-pane tablet the note pane is told how many notes were expunged.
            if (result.action() == MultiNoteAsyncTask.Action.EXPUNGE && TwoPaneHelper.shouldShowTwoPane(activity) && TabletUtils.isTablet2()) {
                val singleNoteFragment = activity.mainFragment
                if (singleNoteFragment is SingleNoteFragment) {
                    singleNoteFragment.onNotesExpunged(result.successCount(), false)
                }
            }
            // Runs for every Result action, including those the when ignores.
            onAccountChangedHook()
        }
    }

    override fun onKeyPressed(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes action mode first, then the tutorial prompt; either one consumes the key and
        // stops the skittles from seeing it.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            val controller = actionModeController
            if (controller != null) {
                val listener = actionModeListener
                if (listener != null) {
                    listener.onClosed(null, false)
                }
                controller.close(true)
                return true
            }
            val skittleTutorial = tutorialPrompt
            if (skittleTutorial != null) {
                skittleTutorial.dismiss(false, false)
                return true
            }
        }
        return skittles != null && skittles!!.onKeyDown(keyCode, event)
    }

    protected val isSelectionActive: Boolean
        get() = filterHelper != null && filterHelper!!.isActive()

    protected val isSelectionReady: Boolean
        get() = filterHelper != null && filterHelper!!.state() == 2

    protected fun trackMultiselectAction(action: String) {
        Tracker.trackEvent("internal_android_multiselect_action", action, null, null)
    }

    protected fun updateActionModeOverlayPosition(animate: Boolean) {
        if (!isActionModeActive) {
            return
        }
        val view = actionModeOverlay ?: return
        val listView = listView!!
        val groupedListAdapter = listAdapter
        // Subtracting header views makes positions line up with the grouped adapter; list header
        // views come out negative and are skipped.
        val firstVisiblePosition = listView.firstVisiblePosition - listView.headerViewsCount
        var lastGuidIndex = -1
        // Finds the last visible child that is a header or section row. The overlay covers
        // everything above the child after it. Example: a section row at child 1 makes child 2 the
        // edge, so the overlay height equals child 2's y.
        for (i in 0 until listView.childCount) {
            val position = firstVisiblePosition + i
            if (position < 0) {
                continue
            }
            val mappedPosition = groupedListAdapter!!.mapPosition(position)
            if (groupedListAdapter.isHeaderItem(mappedPosition) || groupedListAdapter.isSectionItem(mappedPosition)) {
                lastGuidIndex = i
            }
        }
        // If no header or section is visible, lastGuidIndex stays -1 and the edge is child 0.
        if (lastGuidIndex + 1 < listView.childCount) {
            val guidView = listView.getChildAt(lastGuidIndex + 1)
            if (excludeLinked) {
                view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Here the overlay keeps full size and is shifted down instead, clamped so it
                // never starts above the list top.
                view.translationY = Math.max(0.0f, guidView.y)
            } else if (guidView != null && guidView.y >= 0.0f) {
                view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, guidView.y.toInt())
                view.translationY = 0.0f
                view.visibility = View.VISIBLE
                setListAdapterFlag(true)
            } else {
                // A row scrolled above the top has negative y, so the overlay hides and the
                // fade-in is skipped.
                view.visibility = View.GONE
                setListAdapterFlag(false)
                return
            }
        } else {
            // When the last visible child is a header or section, the overlay is pushed to the
            // list's bottom edge.
            if (excludeLinked) {
                view.translationY = listView.height.toFloat()
            }
        }
        if (animate) {
            // A failed fade-in is logged and swallowed so the overlay position already set is
            // kept.
            try {
                val anim = AlphaAnimation(0.0f, 1.0f)
                anim.duration = 200L
                view.startAnimation(anim)
            } catch (e: Exception) {
                LOG7.errorWithThrowable("updateActionModeOverlayPosition - exception thrown in animation block", null)
            }
        }
    }

    protected fun updateNoteList() {
        try {
            if (selectedNoteGuids.size > 0) {
                // Iterates a copy because onNoteListUpdated may change the selection map;
                // containsKey skips entries removed meanwhile.
                val snapshot = HashMap<Int, String>(selectedNoteGuids)
                for ((key, value) in snapshot.entries) {
                    if (!selectedNoteGuids.containsKey(key)) {
                        LOG7.warnWithThrowable("updateNoteList - skipping because updated contains position = $key", null)
                    } else {
                        onNoteListUpdated(this.noteListAdapter, key!!, value)
                    }
                }
            } else if (selectedLinkedNotes.size > 0) {
                val snapshot = HashMap<Int, String>(selectedLinkedNotes)
                for ((key, value) in snapshot.entries) {
                    if (!selectedLinkedNotes.containsKey(key)) {
                        LOG7.warnWithThrowable("updateNoteList - skipping because updated contains position = $key", null)
                    } else {
                        onNoteListUpdated(this.noteListAdapter, key!!, value)
                    }
                }
            } else {
                // With no multiselect entries, the single selected position and GUID are used.
                onNoteListUpdated(this.noteListAdapter, selectedPosition2, selectedGuid)
            }
        } catch (e: Exception) {
            LOG7.errorWithThrowable("updateNoteList - exception thrown updating while in multiselect mode: ", e)
            // Any failure while updating drops out of multiselect so no stale selection remains.
            endMultiSelectMode(true)
        }
    }

    companion object {
        @JvmField
        protected val LOG7: TaggedLogger = TaggedLogger.forClass(com.evernote.ui.NoteListFragment::class.java)
    }
}
