package com.evernote.ui

import android.os.Build
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import androidx.core.view.isVisible
import com.evernote.PreferenceHelper
import com.evernote.android.experiment.firebase.FirebaseExperiments
import com.evernote.android.room.types.ShortcutType
import com.evernote.asynctask.CopyNoteLinksAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.RestoreNoteAsyncTask
import com.evernote.help.HelpChecklistManager
import com.evernote.help.HelpTask
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteInfoUtils
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.util.ConnectionHelper
import com.evernote.util.Global
import com.evernote.util.SendLogWithNoteTask
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeNoteListSelectMenuView
import com.obnevio.eldaren.R
import com.obnevio.main.activity.MainActivity
import app.util.ConvertUtils
import logging.Logger
import share.NoteType
import java.util.Objects

open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener, ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener, SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback, FreshmanChecker.FreshmanListener {
    internal var stateFlag: Boolean = false
    internal var firebaseExperiments: FirebaseExperiments? = null
    protected var helpTask: HelpTask<Void>? = null
    protected var noteListAdapter: NoteListAdapter2? = null
    protected var viewOptions: ViewOptionsDialogs.ViewOptions? = null
    protected var displayFlag: Boolean = false
    protected var editMenuItem: MenuItem? = null
    protected var menuItem: MenuItem? = null
    protected var addShortcutMenuItem: MenuItem? = null
    protected var removeShortcutMenuItem: MenuItem? = null
    protected lateinit var filterHelper: NoteCursorHelper
    protected var viewStub: ViewStub? = null
    protected var modeFlag: Boolean = false
    protected var listAdapter: GroupedListAdapter? = null
    protected var isLinkedNotebook: Boolean = false
    protected var optionFlag: Boolean = false
    protected var countValue: Int = 0
    /**
     * Set to -1 when no long-pressed row is recorded. onCreateActionMode then falls back to row 0
     * in the trash menu.
     */
    protected var lastLongPressPosition: Int = -1
    protected var indexValue: Int = 0
    /**
     * Selected note guids keyed by Int. The action handlers read only the values.
     */
    protected var selectedNoteGuids: HashMap<Int, String> = HashMap()

    /**
     * Starts multi-select on the toolbar's action mode. It does nothing if a mode is already
     * active or there is no toolbar. It always begins with an empty selection, so earlier picks
     * never carry over.
     */
    protected open fun startMultiSelectNoteActionMode(inTrash: Boolean, showSelectTitle: Boolean) {
        if (isActionModeActive) {
            LOG.warnWithThrowable("startMultiSelectNoteActionMode - action mode is already started; aborting", null)
            return
        }
        val toolbarView = toolbar
        if (toolbarView == null) {
            LOG.warnWithThrowable("startMultiSelectNoteActionMode - getToolbar() returned null; aborting", null)
            return
        }
        // Pull-to-refresh stays off for the whole selection session.
        refreshLayout?.isEnabled = false
        prepareForMultiSelect()
        selectedNoteGuids.clear()
        val actionModeCallback = object : ActionMode.Callback {

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                var result = false
                val addToHomescreenMenuItem = menu.findItem(R.id.add_to_homescreen)
                val isSingularSelection = selectedNoteGuids?.size == 1
                if (addToHomescreenMenuItem != null) {
                    // Below Android O, add-to-homescreen shows for any selection size. From O on
                    // it shows only for exactly one note.
                    val shouldBeVisible = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || isSingularSelection)
                    // The item is only touched, and true only returned, when visibility really
                    // changes. The return value tells the framework whether the menu was updated.
                    if (shouldBeVisible != addToHomescreenMenuItem.isVisible) {
                        addToHomescreenMenuItem.isVisible = shouldBeVisible
                        result = true
                    }
                }
                // export_enml is only managed while the send_note_specific_log preference is on.
                // It is then visible for exactly one selected note.
                if (PreferenceHelper.getBoolean2("send_note_specific_log", false)) {
                    val exportEnmlMenuItem = menu.findItem(R.id.export_enml)
                    if (exportEnmlMenuItem != null && exportEnmlMenuItem.isVisible != isSingularSelection) {
                        exportEnmlMenuItem.isVisible = isSingularSelection
                        result = true
                    }
                }
                return result
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // With nothing selected, every action is consumed here and none runs. Earlier
                // toasts are cancelled so repeated taps don't queue them.
                if (selectedNoteGuids?.size == 0) {
                    ToastUtils.cancelAll()
                    ToastUtils.showLong(R.string.select_at_least_one_note)
                    return true
                }

                when (item.itemId) {
                    R.id.expunge_note -> {
                        trackMultiselectAction("expunge_notes")
                        if (NoteInfoUtils.canExpungeNotes(mActivity.account, selectedNoteGuids.values)) {
                            // A new list is built from the guids, so the dialog works on the
                            // selection as it stands at this moment.
                            NoteListDialogHelper.confirmExpunge(this@NoteListFragment, ArrayList<String>(selectedNoteGuids.values), isLinkedNotebook)
                        } else {
                            ToastUtils.showLong(R.string.no_permission_delete)
                        }
                        return true
                    }
                    R.id.restore_notes -> {
                        trackMultiselectAction("restore_notes")
                        // Tells the restore task whether the list is filtered with type 15.
                        val isFromTrash = filterHelper.filterType == 15
                        val localGuids = ArrayList<String>()
                        localGuids.addAll(selectedNoteGuids.values)
                        RestoreNoteAsyncTask(this@NoteListFragment, account, localGuids, isFromTrash).executeMultiNoteTask()
                        return true
                    }
                    R.id.delete_notes -> {
                        this@NoteListFragment.trackMultiselectAction("delete_notes")
                        if (NoteInfoUtils.canDeleteNotes(mActivity.account, selectedNoteGuids.values)) {
                            betterShowDialog(2103)
                        } else {
                            ToastUtils.showLong(R.string.no_permission_delete)
                        }
                        return true
                    }
                    R.id.move_notes -> {
                        trackMultiselectAction("change_notebook")
                        if (NoteInfoUtils.canMoveNotes(mActivity.account, selectedNoteGuids.values)) {
                            moveNotesToNotebook()
                        } else {
                            ToastUtils.showLong(R.string.no_permission_move)
                        }
                        return true
                    }
                    R.id.duplicate_notes -> {
                        trackMultiselectAction("duplicate_notes")
                        openNotebookPicker()
                        return true
                    }
                    R.id.tag_notes -> {
                        trackMultiselectAction("add_tag")
                        if (NoteInfoUtils.canTagNotes(mActivity.account, selectedNoteGuids.values)) {
                            startTagEditing()
                        } else {
                            ToastUtils.showLong(R.string.no_permission_tag)
                        }
                        return true
                    }
                    R.id.share_notes -> {
                        trackMultiselectAction("share_notes")
                        if (NoteInfoUtils.canShareNotes(mActivity.account, selectedNoteGuids.values)) {
                            shareSelectedNotes()
                            // Sharing ends multi-select right away. Move and tag leave the mode
                            // open for their own flows.
                            endMultiSelectMode(true)
                        } else {
                            ToastUtils.showLong(R.string.no_permission_share)
                        }
                        return true
                    }
                    R.id.add_note_shortcuts -> {
                        trackMultiselectAction("add_note_shortcuts")
                        addShortcutsToNotes()
                        return true
                    }
                    R.id.remove_note_shortcuts -> {
                        trackMultiselectAction("remove_note_shortcuts")
                        removeShortcuts()
                        return true
                    }
                    R.id.add_to_homescreen -> {
                        trackMultiselectAction("add_android_homescreen")
                        createHomeShortcuts()
                        return true
                    }
                    R.id.export_enml -> {
                        // Export runs only for a single selection, so the loop runs exactly once.
                        if (selectedNoteGuids != null && selectedNoteGuids.size == 1) {
                            for (noteGuid in selectedNoteGuids.values) {
                                SendLogWithNoteTask(account, mActivity, noteGuid, isLinkedNotebook).execute()
                            }
                        }
                        return true
                    }
                    R.id.copy_note_links -> {
                        trackMultiselectAction("copy_note_links")
                        CopyNoteLinksAsyncTask(this@NoteListFragment, account, getSelectedGuidList(), isLinkedNotebook).executeMultiNoteTask()
                        return true
                    }
                    else -> return false
                }
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                val inflater = mode.menuInflater
                // In trash, the expunge item's visibility comes from the permissions of one note
                // only. That note is the long-pressed row, or the first row if none was recorded.
                if (inTrash) {
                    inflater.inflate(R.menu.multiselect_note_action_trash, menu)
                    val position = if (lastLongPressPosition >= 0) {
                        lastLongPressPosition
                    } else if (noteListAdapter!!.count > 0) {
                        0
                    } else {
                        lastLongPressPosition
                    }
                    val noteItem = noteListAdapter!!.getNoteItem(position)
                    // The linked notebook guid is passed only when the list shows a linked
                    // notebook; otherwise it is null.
                    val notePermissions = NoteInfoUtils.getNotePermissions(noteItem, if (isLinkedNotebook) ConvertUtils.getLinkedNotebookGuid(noteListAdapter!!.getLinkedNotebook(position)) else null, isLinkedNotebook)
                    menu.findItem(R.id.expunge_note).isVisible = !notePermissions.isExpungeBlocked
                } else {
                    // In MainActivity the selection actions live in a custom bottom view, not an
                    // inflated menu. This branch returns true early, so the export_enml setup,
                    // menu item fields, icon tint, setActionMode, hideMenuItems and the title
                    // below never run for it.
                    if (activity is MainActivity) {
                        val menuView = HomeNoteListSelectMenuView(getContext())
                        val mindmapView = menuView.findViewById<View>(R.id.generate_mindmap)
                        // The mind map entry is only shown in state 3: no account is restricted and the current one has it enabled
                        val currentAccount = Global.accountManager().account
                        val mindmapState: Int
                        if (currentAccount.isMindmapRestricted()) {
                            mindmapState = 1
                        } else {
                            var anyAccountRestricted = false
                            // The loop does not stop at the first match; the result is the same
                            // either way.
                            for (otherAccount in Global.accountManager().accounts) {
                                if (otherAccount.isMindmapRestricted()) {
                                    anyAccountRestricted = true
                                }
                            }
                            if (anyAccountRestricted) {
                                mindmapState = 2
                            } else {
                                val accountInfo = Global.accountManager().account.info()
                                mindmapState = if (!accountInfo.isMindmapEnabled()) 4 else 3
                            }
                        }
                        mindmapView.isVisible = mindmapState == 3
                        mindmapView.setOnClickListener(GenerateMindmapClickListener(this, menuView, mode))
                        // Each bottom-view action repeats the empty-selection guard. On empty the
                        // view stays open so notes can still be picked. After acting, or after a
                        // permission refusal, the view is dismissed.
                        menuView.setDeleteOnClickListener {
                            this@NoteListFragment.trackMultiselectAction("delete_notes")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setDeleteOnClickListener
                            }

                            if (NoteInfoUtils.canDeleteNotes(mActivity.account, selectedNoteGuids.values)) {
                                betterShowDialog(2103)
                            } else {
                                ToastUtils.showLong(R.string.no_permission_delete)
                            }
                            menuView.dismiss()
                        }
                        menuView.setMoveOnClickListener {
                            this@NoteListFragment.trackMultiselectAction("change_notebook")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setMoveOnClickListener
                            }

                            if (NoteInfoUtils.canMoveNotes(mActivity.account, selectedNoteGuids.values)) {
                                moveNotesToNotebook()
                            } else {
                                ToastUtils.showLong(R.string.no_permission_move)
                            }
                            menuView.dismiss()
                        }
                        menuView.setNoteTagOnClickListener {
                            this@NoteListFragment.trackMultiselectAction("add_tag")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteTagOnClickListener
                            }
                            if (NoteInfoUtils.canTagNotes(mActivity.account, selectedNoteGuids.values)) {
                                startTagEditing()
                            } else {
                                ToastUtils.showLong(R.string.no_permission_tag)
                            }
                            menuView.dismiss()
                        }

                        menuView.setNoteQuickClickListener {
                            this@NoteListFragment.trackMultiselectAction("add_note_shortcuts")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteQuickClickListener
                            }
                            addShortcutsToNotes()
                            menuView.dismiss()
                        }

                        menuView.setRemoveShortCutClickListener {
                            this@NoteListFragment.trackMultiselectAction("remove_note_shortcuts")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setRemoveShortCutClickListener
                            }
                            removeShortcuts()
                            menuView.dismiss()
                        }

                        menuView.setNoteAddToLauncherClickListener {
                            this@NoteListFragment.trackMultiselectAction("add_android_homescreen")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteAddToLauncherClickListener
                            }
                            createHomeShortcuts()
                            menuView.dismiss()
                        }

                        menuView.setNoteCopyClickListener {
                            this@NoteListFragment.trackMultiselectAction("duplicate_notes")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteCopyClickListener
                            }
                            openNotebookPicker()
                        }
                        menuView.setNoteCopyLinkClickListener {
                            this@NoteListFragment.trackMultiselectAction("copy_note_links")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteCopyLinkClickListener
                            }
                            CopyNoteLinksAsyncTask(this@NoteListFragment, account, getSelectedGuidList(), isLinkedNotebook).executeMultiNoteTask()
                            menuView.dismiss()
                        }

                        menuView.setNoteShareClickListener {
                            this@NoteListFragment.trackMultiselectAction("share_notes")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteShareClickListener
                            }
                            if (NoteInfoUtils.canShareNotes(mActivity.account, selectedNoteGuids.values)) {
                                shareSelectedNotes()
                                endMultiSelectMode(true)
                            } else {
                                ToastUtils.showLong(R.string.no_permission_share)
                            }
                            menuView.dismiss()
                        }

                        menuView.setMenuInterface(object: HomeNoteListSelectMenuView.MenuInterface {
                            override fun isSingleNoteSelected(): Boolean {
                                return selectedNoteGuids?.size == 1
                            }

                            // True if any selected note's shortcut value starts with the SHARED
                            // prefix. Any exception also counts as shared.
                            override fun hasSharedNote(): Boolean {
                                try {
                                    selectedNoteGuids.values.forEach {
                                        val shortcutValue = account.helperSet.getNoteShortcutValue(it, account.helperSet.getShortcutKey(it))
                                        if (!TextUtils.isEmpty(shortcutValue) && shortcutValue.startsWith(NoteType.SHARED.prefix)) {
                                            return true
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return true
                                }
                                return false
                            }

                            // Returns 0 when there is no shortcut key set and the selection can't
                            // be moved. Returns 2 as soon as any selected note has a shortcut.
                            // Returns 1 otherwise, including when the key set is null but the
                            // notes can be moved.
                            override fun getSelectionState(): Int {
                                var shortcutKeys: Set<String>? = null
                                val state: Int
                                // The key set is captured through also() so it can be reused in
                                // the loop.
                                if (account.notebookCache.shortcutKeys.also { shortcutKeys = it } != null || this@NoteListFragment.canMoveSelectedNotes()) {
                                    val iterator: MutableIterator<Map.Entry<Int, String>> = selectedNoteGuids.entries.iterator()

                                    while (true) {
                                        if (!iterator.hasNext()) {
                                            state = 1
                                            break
                                        }

                                        val entry = iterator.next() as Map.Entry<*, *>
                                        val guid = entry.value as String
                                        // Note shortcut keys have the form "<NOTE value>_<guid>",
                                        // e.g. guid "abc" gives NOTE.value + "_abc".
                                        if (shortcutKeys != null && shortcutKeys!!.contains(ShortcutType.NOTE.value.toString() + "_" + guid)) {
                                            state = 2
                                            break
                                        }
                                    }
                                } else {
                                    state = 0
                                }

                                return state
                            }
                        })
                        (activity as MainActivity).showCustomBottomView(menuView)
                        return true
                    }
                    inflater.inflate(R.menu.multiselect_note_action, menu)
                }
                // The preference forces export_enml visible here; onPrepareActionMode then limits
                // it to single selections.
                val exportEnmlMenuItem: MenuItem? = menu.findItem(R.id.export_enml)
                if (exportEnmlMenuItem != null && PreferenceHelper.getBoolean2("send_note_specific_log", false)) {
                    exportEnmlMenuItem.isVisible = true
                    exportEnmlMenuItem.isEnabled = true
                }
                // Share, move and shortcut items are kept in fields for later visibility updates.
                // These stay as they were from any earlier session when the MainActivity branch
                // returns early.
                editMenuItem = menu.findItem(R.id.share_notes)
                menuItem = menu.findItem(R.id.move_notes)
                addShortcutMenuItem = menu.findItem(R.id.add_note_shortcuts)
                removeShortcutMenuItem = menu.findItem(R.id.remove_note_shortcuts)
                tintMenuIcons(this@NoteListFragment, menu, intArrayOf(R.id.move_notes, R.id.delete_notes, R.id.tag_notes))
                // Registers the mode with the activity.
                mActivity.setActionMode(mode)
                hideMenuItems()
                // showSelectTitle starts with a "select notes" title. Otherwise the mode opens
                // with one note already counted. Shortcut items are refreshed for the long-pressed
                // row, which must then be a valid position.
                if (showSelectTitle) {
                    mode.setTitle(R.string.select_notes)
                } else {
                    mode.setTitle(getString(R.string.selected_n, 1))
                    noteListAdapter?.apply {
                        refreshShortcutMenuItems(listOf(getGuidAt(lastLongPressPosition)))
                    }
                }
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Any way the mode closes, such as back or done, ends multi-select.
                endMultiSelectMode(true)
            }
        }
        // This call runs onCreateActionMode and onPrepareActionMode on the callback above.
        toolbarView.startActionMode(actionModeCallback)
        setActionModeStyle(true, false)
        val groupedAdapter = listAdapter
        if (groupedAdapter != null) {
            // All groups are expanded while selecting, and the adapter is told to redraw.
            groupedAdapter.setAllGroupsExpanded(true)
            listAdapter!!.notifyDataSetChanged()
            getAdapterCount()
            if (context is MainActivity) {
                // Throws NullPointerException if MainActivity has no home fragment at this point.
                Objects.requireNonNull((context as MainActivity).homeFragment)
            }
        }
    }

    companion object{
        protected val LOG: Logger = Logger.forClass(NoteListFragment::class.java)
        internal var sStateFlag: Boolean = false
    }
}
