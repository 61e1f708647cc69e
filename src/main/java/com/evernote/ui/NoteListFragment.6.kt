package com.evernote.ui

import app.util.AppUtils
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import bits.FlagUtils
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.PreferenceHelper
import com.evernote.android.room.types.ShortcutType
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.helper.ListItemHelper
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleUtils
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.ConnectionHelper
import com.evernote.util.Features
import com.evernote.util.Global
import com.evernote.util.TabletUtils
import com.evernote.util.TextHighlightUtils
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenMainActivity
import com.obnevio.main.activity.MainActivity
import app.config.ConfigManager
import drawer.DrawerCallbacks
import java.util.HashMap
import logging.TaggedLogger
import org.json.JSONException
import org.json.JSONObject
import reminder.FilterMode
import rx.LifecycleTransformers
import tiers.NoteMetadata

open class NoteListFragment : EvernoteFragment(),
        ListSelectionHelper.ListSelectionListener,
        ConnectionHelper.ConnectionListener,
        MessageManager.MessageListener,
        HelpChecklistManager.HelpListener,
        SearchListener,
        ViewOptionsDialogs.ViewOptionsSource,
        ProgressAsyncTask.ProgressCallback,
        FreshmanChecker.FreshmanListener {

    internal var actionModeActive: Boolean = false
    private var messageBadge: MessageNotificationBadge? = null
    protected var canDeleteNotebook = false
    protected var skittles: SkittleController? = null
    protected var launchIntent: Intent? = null
    protected var deferredIntent: Intent? = null
    private var noteStoreUrl: String? = null
    protected var noteListAdapter: NoteListAdapter2? = null
    protected var loaded = false
    protected var reminderCreationInProgress: Boolean = false
    protected var frameLayouts: List<FrameLayout>? = null
    protected var currentKey: String? = null
    protected var businessNotebook: NoteMetadata? = null
    protected var notebookGuid: String? = null
    protected var actionModeController: DrawerCallbacks? = null
    protected var actionModeListener: SkittleClickListener? = null
    protected var hasNotes: Boolean = false
    protected var emailMode = false
    protected var isBusiness: Boolean = false
    protected var linkedFlag = false
    protected var filterActive = false
    protected var notebookGuid3: String? = null
    protected var countLabel: TextView? = null
    protected var viewOptions: Int = 0
    @JvmField
    protected var listView: ListView? = null
    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null
    protected var hideHeader = false
    protected var isSearchPanelVisible = false
    protected var addShortcutMenuItem: MenuItem? = null
    protected var dataHelper: ListItemHelper? = null
    private var footerView: NoteListFooterView? = null
    protected var emptyView2: View? = null
    protected var iconView: ImageView? = null
    protected var selectedGuid: String? = null
    protected var filterHelper: NoteCursorHelper? = null
    protected var emptyViewStub: ViewStub? = null
    protected var isEmpty: Boolean = false
    private var appContext: Context = Evernote.getAppContext()
    protected var noteCount: Int = 0
    protected var subscriptionType: FilterMode = FilterMode.NONE
    protected var accountChanged: Boolean = true
    protected var listAdapter: GroupedListAdapter? = null
    protected var isLinkedNotebook: Boolean = false
    protected var hidePrompt = false
    protected var excludeLinked = false
    protected var selectedPosition2: Int = 0
    protected var scrollOffset: Int = 0
    protected var headerCount: Int = 0
    protected var footerCount: Int = 0
    protected var listPosition: Int = 0
    protected var selectedNoteGuids = HashMap<Int, String>()
    /**
     * Bound to the main looper, so whatever this handler runs executes on the UI thread whichever
     * thread sends to it.
     */
    var uiHandler: Handler = MessageHandler(this@NoteListFragment, Looper.getMainLooper())
    private var allowSearchMenu: Boolean = true

    override fun onPrepareMenu(menu: Menu) {
        run {
            val selectAllItem = menu.findItem(R.id.note_list_share)
            if (null != selectAllItem) {
                selectAllItem.isVisible = true
                selectAllItem.isEnabled = false

                if (account.info().isSharingEnabled()) {
                    // A linked notebook enables sharing only when its metadata is present and
                    // forbids neither sharing notes nor creating shared notebooks. With null
                    // metadata the item stays disabled.
                    if (isLinkedNotebook && isSelectionReady() && (null != notebookGuid)) {
                        businessNotebook?.let {
                            val noShareNotes = it.isNoShareNotes
                            val noCreateSharedNotebooks: Boolean = it.isNoCreateSharedNotebooks
                            if (!noShareNotes && !noCreateSharedNotebooks) {
                                selectAllItem.isEnabled = true
                            }
                        }
                    } else if (isLinkedNotebook) {
                        selectAllItem.isVisible = false
                    } else {
                        if (isSelectionReady()) {
                            selectAllItem.isEnabled = true
                        } else {
                            selectAllItem.isVisible = false
                        }
                    }
                }

                val shareSettings = menu.findItem(R.id.share_settings)
                var keepShare = false
                if (selectAllItem.isEnabled) {
                    // keepShare can only be true when the share item ended up enabled.
                    keepShare = if (isBusiness && linkedFlag) {
                        true
                    } else {
                        hasNotes
                    }
                    // When isBusiness and linkedFlag both hold, this sets hasNotes to true for
                    // good. Otherwise hasNotes keeps its value. loadShareCount and the move-to
                    // rule below both read it.
                    hasNotes = keepShare
                    if (isBusiness && linkedFlag) {
                        keepShare = true
                    }
                }
                // Metadata that forbids creating shared notebooks hides share settings, whatever
                // was decided above.
                businessNotebook?.run {
                    if (keepShare && isNoCreateSharedNotebooks) {
                        keepShare = false
                    }
                }
                shareSettings?.isVisible = keepShare

                // With more than one note, a custom action view shows the count, and the item is
                // enabled even if the rules above disabled it. A count of 150 shows "99+", and 42
                // shows "42".
                if (noteCount > 1) {
                    val inflater = LayoutInflater.from(mActivity)
                    val exActionItem = inflater.inflate(R.layout.menu_share_count, null)
                    val layoutParamsExampleAction = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    layoutParamsExampleAction.gravity = Gravity.CENTER_VERTICAL
                    exActionItem.layoutParams = layoutParamsExampleAction
                    val count = exActionItem.findViewById<TextView>(R.id.count)
                    if (noteCount > 99) {
                        count.text = "99+"
                    } else {
                        count.text = noteCount.toString()
                    }
                    exActionItem.setOnClickListener(LoginClickListener2(this))
                    selectAllItem.actionView = exActionItem
                    selectAllItem.isEnabled = true
                }

                val icon = selectAllItem.icon
                if (null != icon) {
                    val color = if (mActivity is MainActivity) {
                        R.color.redesign_home_bar_icon
                    } else {
                        R.color.redesign_color_green
                    }
                    // Mutate before tinting so the color filter does not spread to other drawables
                    // sharing the same constant state.
                    icon.mutate()
                    icon.setColorFilter(mActivity.resources.getColor(color), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        val listHelper = filterHelper
        // The badge is only considered while selection is not ready and the prompt is not hidden,
        // with the list type 0, 13, 8 or 7 or no helper at all.
        val canGenerateMessage = !isSelectionReady() &&
                (listHelper == null || listHelper.listType == 0 || listHelper.listType == 13 ||
                        listHelper.listType == 8 || listHelper.listType == 7) &&
                !hidePrompt &&
                Pref.MESSAGE_TIPS.value()

        // Created once; later menu preparations reuse the existing badge.
        if (canGenerateMessage && (messageBadge == null) && mActivity != null) {
            messageBadge = MessageNotificationBadge(mActivity)
            messageBadge!!.setOnClickListener(eldarenClickListener)
        }

        run {
            val generateMindmapMenu = menu.findItem(R.id.generate_mindmap)
            generateMindmapMenu?.run {
                val accountManager = Global.accountManager()
                // Only status 3 lets the mind map entry show.
                val status = when {
                    // Checks run in order, so an invalid current account hides the entry even when
                    // service access is available.
                    accountManager.account.isInvalid -> 1
                    accountManager.accounts.any { it.isInvalid } -> 2
                    !accountManager.account.info().hasServiceAccess() -> 4
                    else -> 3
                }
                generateMindmapMenu.isVisible = status == 3 && currentNotebookGuid() != null
            }
        }


        val moveToMenu = menu.findItem(R.id.move_to)
        if (moveToMenu != null) {
            val f = isSelectionReady() && (Global.features().isEnabled(Features.Feature.WORKSPACES, account) ||
                    CooperationSpaceListFragment.isBannerVisible())
            // When there are no notes, visibility depends only on f.
            moveToMenu.isVisible = if (hasNotes && (isLinkedNotebook || !isSelectionReady() || null == notebookGuid3)) {
                false
            } else {
                f
            }
            var canMoveToContainer = false
            businessNotebook?.let {
                canMoveToContainer = AppUtils.canMoveToContainer(it)
            }
            val inMyNotes = TextHighlightUtils.contentEquals(notebookGuid3, account.info().getDefaultNotebookGuid())
            // Enabled outside the default notebook while the banner is visible, or when the
            // notebook metadata allows a container move. Null metadata leaves only the first
            // condition.
            moveToMenu.isEnabled = (CooperationSpaceListFragment.isBannerVisible() && !inMyNotes) || canMoveToContainer
        }

        val deleteNotebookMenu = menu.findItem(R.id.delete_notebook)
        if (null != deleteNotebookMenu) {
            // Shown only for a non-linked notebook with a ready selection and notebookGuid3;
            // enabled only when canDeleteNotebook is set.
            if (isLinkedNotebook || !isSelectionReady() ||
                    null == notebookGuid3) {
                deleteNotebookMenu.isVisible = false
            } else {
                deleteNotebookMenu.isVisible = true
                deleteNotebookMenu.isEnabled = false
                if (canDeleteNotebook) {
                    deleteNotebookMenu.isEnabled = true
                }
            }
        }

        if (!Evernote.isBootFlag()) {
            for (id in intArrayOf(R.id.test_settings, R.id.split_test_settings)) {
                val item = menu.findItem(id)
                if (item != null) {
                    item.isVisible = true
                }
            }
        }

        if (isLinkedNotebook && filterActive) {
            val shortcutItem = menu.findItem(R.id.create_android_shortcut)
            if (null != shortcutItem) {
                shortcutItem.isEnabled = false
            }
        }

        run {
            val notificationItem = menu.findItem(R.id.nb_reminder_notifications)
            if (null != notificationItem) {
                // Shown only for a linked notebook with a guid whose metadata allows in-app
                // reminder notifications; null metadata hides it. The title offers to enable while
                // subscriptionType is NONE.
                notificationItem.isVisible = isLinkedNotebook &&
                        notebookGuid != null &&
                        businessNotebook?.let {
                            !it.isNoSetReminderNotifyInApp
                        } ?: false
                notificationItem.setTitle(if (subscriptionType === FilterMode.NONE) R.string.enable_reminder_notifications
                else R.string.disable_reminder_notifications)
            }
        }

        run {
            val allNotes = menu.findItem(R.id.show_all_notes)
            val allLinkedNotes = menu.findItem(R.id.show_all_linked_notes)
            val allAccountNotes = menu.findItem(R.id.show_all_account_notes)
            // The three items are hidden only when all three are present in this menu.
            if (null != allNotes && null != allLinkedNotes && null != allAccountNotes) {
                allNotes.isVisible = false
                allLinkedNotes.isVisible = false
                allAccountNotes.isVisible = false
            }
        }

        run {
            val addShortcut = menu.findItem(R.id.shortcuts)
            val removeShortcut = menu.findItem(R.id.remove_shortcut)
            if (addShortcut != null && removeShortcut != null) {
                var type: ShortcutType? = null
                val shortcuts = account.notebookCache.entries
                filterHelper?.let {
                    type = getItemType(it.listType)
                }

                // Shortcut keys take the form type value, underscore, filterId. A list type with
                // no shortcut type hides both items.
                if (type != null) {
                    filterHelper?.run {
                        if (shortcuts.containsKey(type!!.value + "_" + filterId)) {
                            addShortcut.isVisible = false
                            removeShortcut.isVisible = true
                        } else {
                            addShortcut.isVisible = true
                            removeShortcut.isVisible = false
                        }
                    }
                } else {
                    addShortcut.isVisible = false
                    removeShortcut.isVisible = false
                }
            }
        }

        run {
            // Tag rename and delete appear only for list type 1 outside linked notebooks and only
            // with a filter id.
            val visible = filterHelper?.listType == 1 && !isLinkedNotebook && filterHelper?.filterId != null
            val item = menu.findItem(R.id.rename_tag)
            item?.isVisible = visible
            val delete = menu.findItem(R.id.delete_tag)
            delete?.isVisible = visible
        }

        if (isSelectionActive()) {
            for (id in intArrayOf(R.id.create_android_shortcut, R.id.search)) {
                val item = menu.findItem(id)
                if (item != null) {
                    item.isVisible = false
                }
            }
            val expungeAll = menu.findItem(R.id.empty_trash)
            expungeAll?.run {
                // Empty trash stays visible unless a linked notebook's metadata forbids expunging;
                // a linked notebook with null metadata still shows it.
                isVisible = !isLinkedNotebook || businessNotebook?.let {
                    !it.isNoExpungeNotes
                } ?: true
            }
        }

        menu.findItem(R.id.select_notes)?.run {
            this.isVisible = true
            // Selecting notes is enabled only while the adapter has at least one item.
            this.isEnabled = getAdapterCount() > 0
        }
        menu.findItem(R.id.rename_notebook)?.run {
            var visibility = true
            businessNotebook?.run {
                if (isNoRenameNotebook) {
                    visibility = false
                }
            }
            this.isVisible = visibility
        }

        // Everything after this point, including the promotion item, is skipped when the menu has
        // no search item or the search item has no icon.
        val searchFeature = menu.findItem(R.id.search) ?: return
        val icon = searchFeature.icon ?: return

        if (isSelectionReady()) {
            val showSearch = (!TextUtils.isEmpty(notebookGuid3) || !TextUtils.isEmpty(notebookGuid))
            // In MainActivity the search item is changed only when allowSearchMenu is false;
            // otherwise it keeps its menu defaults.
            if (getHostActivity() is MainActivity) {
                if (!allowSearchMenu) {
                    icon.mutate()
                    icon.setColorFilter(mActivity.resources.getColor(R.color.icons_primary), PorterDuff.Mode.SRC_ATOP)
                    searchFeature.isVisible = showSearch
                }
            } else {
                icon.mutate()
                icon.setColorFilter(mActivity.resources.getColor(R.color.redesign_color_green), PorterDuff.Mode.SRC_ATOP)
                searchFeature.isVisible = showSearch
            }
        } else {
            if (mActivity !is MainActivity) {
                icon.mutate()
                icon.setColorFilter(mActivity.resources.getColor(R.color.redesign_color_green), PorterDuff.Mode.SRC_ATOP)
                searchFeature.isVisible = true
            }
        }
        menu.findItem(R.id.promotion_activity)?.apply {
            if (com.davemorrissey.labs.subscaleview.c_2.X0() && PromotionPreferenceFragment.isShown()) {
                this.isEnabled = true
                var imageUrl: String = ""
                var deeplink: String? = null
                // Invalid JSON is logged and leaves imageUrl empty, which hides the item below. A
                // missing "icon" key gives an empty string with the same result.
                try {
                    val promoConfig: String = ConfigManager.getInstance().getConfig("promotion_entrance", "")
                    val obj = JSONObject(promoConfig)
                    imageUrl = obj.optString("icon")
                    deeplink = obj.optString("deeplink")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Visible only with an icon URL, for a non-premium account with service access,
                // and when the enable flag is on.
                if (!TextUtils.isEmpty(imageUrl) && !account.info().isPremium() &&
                        account.info().hasServiceAccess() &&
                        ConfigManager.getInstance().getConfig("promotion_entrance_enable", false)) {
                    this.isVisible = true
                    Tracker.trackEvent("2020_double_11_promotion", "show_home_lottery_1", "", null)
                    val actionDeeplink: String? = deeplink
                    // Requires the fragment to be attached; context!! throws otherwise.
                    Glide.with(context!!)
                            .load(imageUrl)
                            .into(object : q1.g_2<Drawable>() {
                                override fun h(resource: Drawable, transition: r1.d_2<in Drawable>?) {
                                    val drawable = resource
                                    val actionView = this@apply.actionView
                                    // If the item has no action view, the loaded image is dropped.
                                    if (actionView != null) {
                                        actionView.findViewById<ImageView>(R.id.promotion_icon).setImageDrawable(drawable)
                                        actionView.setOnClickListener(NoteListPromoClickListener(this))
                                    }
                                }
                            })
                } else {
                    this.isVisible = false
                }

            } else {
                this.isVisible = false
            }
        }
    }

    /**
     * With no notes, noteCount is reset to 0 without a query. Otherwise the count is fetched
     * asynchronously and bound to the activity's lifecycle. resolveWorkspaceAndUpdateOffline runs
     * after success or failure, and a failure keeps the previous noteCount.
     */
    protected open fun loadShareCount() {
        if (!hasNotes) {
            noteCount = 0
            resolveWorkspaceAndUpdateOffline()
            return
        }
        val params = createNotebookParams()
        account.providerCache().getShareCount(params.guid, isLinkedNotebook)
                .C(gp.a_2.c())
                .t(xo.a_2.b())
                .f(LifecycleTransformers.bindToActivity(mActivity))
                .y { count, throwable ->
                    if (null == throwable) {
                        noteCount = count as Int
                    } else {
                        LOG7.errorWithThrowable(throwable, null)
                    }
                    resolveWorkspaceAndUpdateOffline()
                }
    }

    override fun onNextChunk2(c: ListSelectionHelper?) {
        LOG7.debugWithThrowable("onNextChunk()", null)
        val adapter = noteListAdapter
        // Nothing happens once the fragment has exited or detached, or while either adapter or the
        // helper is null.
        if (!mbIsExited && listAdapter != null && adapter != null && c != null && isAttachedToActivity) {
            // Clamps a selection past the end of the shrunken list to the last row; a count of 5
            // and a position of 7 gives 4. A count of 0 gives -1. A position that is already
            // negative is left alone.
            if (selectedPosition2 >= 0 && (selectedPosition2 >= adapter.count)) {
                setNoteFilter(adapter.count - 1, selectedGuid)
            }

            // The chunk is refreshed only when the list has headers or footers.
            if (headerCount + footerCount > 0) {
                adapter.refreshChunk()
            }
            val msg = uiHandler.obtainMessage(100)
            msg.arg1 = 1
            uiHandler.sendMessage(msg)
        }
    }

    protected val isSpecialViewType: Boolean
        get() = filterHelper != null && isSecondaryAction(filterHelper!!.listType)

    override fun syncAndStartTimer() {
        triggerPullToRefreshSync()
        startRefreshTimer()
        MessageManager.getInstance().refresh()
        // Each call starts a new thread for the account refresh, so the call does not wait for
        // that refresh.
        Thread(RefreshAccountRunnable(this)).start()
    }

    override fun onPreRefresh() {
        updateSsoView()
        updateSkittleState()
        onAccountChangedHook()
    }

    // ----------------- Tutorial Stuffs -----------------
    protected open fun createSkittleItem(stepType: HelpChecklistManager.TutorialStepType?, gravity: NoteButtonType?,
                                         showIndex: Int): HelpChecklistManager.TutorialStepImpl? {
        // gravity must not be null. Returns null when that skittle button is absent, so no
        // tutorial step is created.
        val skittleGuideIndex = SkittleUtils.getButtonIndex((gravity)!!)
        if (skittleGuideIndex == -1) {
            LOG7.errorWithThrowable("The skittle button for text note is not present", null)
            return null
        }
        return DelayedDialogCallback(this@NoteListFragment, stepType, showIndex)
    }

    override fun getOptionsFlags(): Int {
        return viewOptions
    }


    override fun onPreferenceChanged(prefs: SharedPreferences, key: String?) {
        if ("SYNC_STATUSE" == key || "SYNC_STATUS_FLAGS" == key) {
            uiHandler.post {
                // Posting defers refreshSyncStatus to the main looper instead of running it inside
                // the preference callback. Only these two keys trigger it.
                refreshSyncStatus()
            }
        }
    }

    fun saveScrollPosition(intent: Intent): Intent {
        // Saves the first visible row and its top offset. A row 12 scrolled 40px off the top saves
        // 12 and -40. With no list both values are 0. The local scrollOffset shadows the field, so
        // the field is not changed.
        val scrollPosition = if (listView != null) listView!!.firstVisiblePosition else 0
        val v = listView?.getChildAt(0)
        val scrollOffset = v?.top ?: 0
        intent.putExtra("SCROLL_POSITION", scrollPosition)
        intent.putExtra("SCROLL_OFFSET_TOP", scrollOffset)
        return intent
    }

    override fun onSkittleChanged(skittles: SkittleController) {
        this.skittles = skittles
        skittles.setClickListener(skittleClickListener)
        updateSkittleState()

        if (actionModeController == null) {
            val tutorialManager = TutorialManager.INSTANCE
            // The fragment registers as tutorial listener only outside action mode and email mode,
            // and only while the current step is SKITTLE_CLICK_PLUS.
            if (tutorialManager.isInTutorial && !emailMode) {
                val currentTutorialStep = tutorialManager.currentTutorialStepImpl
                if (currentTutorialStep != null &&
                        currentTutorialStep.stepType === HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_PLUS) {
                    tutorialManager.currentTutorial.setListener(this)
                }
            }
        }
    }

    protected open fun changeSortCriteria(sortOrder: NoteListAdapter2.SortOrder) {
        // Only the note-size sort touches the stored view options; other sort orders change
        // nothing here.
        if (sortOrder === NoteListAdapter2.SortOrder.BY_NOTE_SIZE) {
            val prefs = PreferenceHelper.getPackagePreferences(mActivity)

            val viewOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6)

            // For a linked notebook this check always counts as off, so the options are written
            // back on every note-size sort.
            val isHideNoteSizeON = viewOptions and 16 == 16 && !isLinkedNotebook

            if (!isHideNoteSizeON) {
                LOG7.debugWithThrowable("changeSortCriteria - sorting by note size so adding note size to view options", null)
                // Only this branch updates the viewOptions field; the local of the same name holds
                // the stored value, which defaults to 6 when unset.
                this.viewOptions = FlagUtils.addFlag(viewOptions, 16)
                prefs.edit().putInt("NoteListFragmentVIEW_OPTIONS", this.viewOptions).apply()
            } else {
                LOG7.debugWithThrowable("changeSortCriteria - sorting by note size and note size is already on for view options", null)
            }
        }
    }

    fun showNoteStoreOnTablet() {
        val adapter = noteListAdapter
        // Does nothing off tablets or before the adapter exists.
        if (null == adapter || !TabletUtils.isTablet2()) {
            return
        }
        if (mActivity is TabletMainActivity) {
            val tabletMain = mActivity as TabletMainActivity
            if (tabletMain.isDetailPaneShown()) {
                val guid = adapter.getGuid(0)
                val intent = Intent(appContext, EldarenMainActivity::class.java).putExtra("FRAGMENT_ID", 300)
                if (!TextUtils.isEmpty(noteStoreUrl)) {
                    intent.putExtra("NOTE_STOREURL", noteStoreUrl)
                }
                // With a first row and a list, that row is selected and opened unless action mode
                // is active. Otherwise Eldaren is launched instead.
                if (null != guid && null != getListView()) {
                    selectedPosition2 = ListView.INVALID_POSITION
                    onSyncVisibilityChanged(true)
                    if (!isActionModeActive()) {
                        setNoteFilter(0, guid)
                        onItemClick(0, listView)
                    }
                } else {
                    launchEldarenFromTablet()
                }
            } else if (tabletMain.getPaneMode() == 1 && tabletMain.isPaneReady()) {
                // In pane mode 1 Eldaren is launched only when the list has no first row.
                if (adapter.getGuid(0) == null) {
                    launchEldarenFromTablet()
                }
            }
            // Runs for every tablet branch, including when nothing was opened.
            tabletMain.updatePanes()
        }
    }

    companion object {
        protected val LOG7: TaggedLogger = TaggedLogger.forClass(NoteListFragment::class.java)

        internal var sDebugFlag: Boolean = false
    }
}
