package com.evernote.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.SkittleController
import com.evernote.util.ConnectionHelper
import com.evernote.util.ViewUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.eldaren.R
import logging.TaggedLogger
import overlay.DrawerCallbacks

open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener,
    ConnectionHelper.ConnectionListener, MessageManager.MessageListener,
    HelpChecklistManager.HelpListener, SearchListener,
    ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback,
    FreshmanChecker.FreshmanListener {

    companion object {
        /**
         * Exposes LOG to Java callers as a static field instead of through the companion.
         */
        @JvmField
        protected val LOG = TaggedLogger.forClass(NoteListFragment::class.java)
    }
    protected var emptyView: View? = null
    protected var skittles: SkittleController? = null
    protected var actionModeController: DrawerCallbacks? = null
    protected var actionModeListener: SkittlePrompt? = null
    protected var hasLoggedFle = false

    protected var contentLoaded = false
    protected var emptyListText: TextView? = null
    protected var bottomContainer: ViewGroup? = null
    protected var displayMode = 1
    protected var trashMessageShown = false
    protected var hideHeader = false
    protected var showGroupHeaders = true

    protected var sortOrder = NoteListAdapter2.SortOrder.load("NoteListFragment", NoteListAdapter2.SortOrder.BY_DATE_UPDATED)

    protected open fun hideEmptyView() {
        emptyView?.visibility = View.GONE
    }

    protected open fun dismissSkittles() {
        skittles?.hide()
    }

    private fun isPrimaryAction(action: Int): Boolean {
        return action == 8 || action == 18 || action == 7 || action == 0
    }

    protected open fun isSecondaryAction(p: Int): Boolean {
        return p == 15 || p == 14
    }

    override fun onConnectivityChanged(connected: Boolean) {}

    override fun onSearchDismissed() {}

    override fun isSearchSupported(): Boolean {
        return true
    }

    protected override fun usesCustomActionBar(): Boolean {
        return true
    }

    override fun getTrackingScreenName(): String {
        return "NoteListFragment"
    }

    override fun getDialogId(): Int {
        return 2100
    }

    protected override fun getFragmentName(): String {
        return "NoteListFragment"
    }

    override fun onProgressVisibilityChanged(visible: Boolean) {}

    protected inner class SkittlePrompt(private val prompt: HelpChecklistManager.TutorialStep) :
        DrawerCallbacks.CollectPromptCallback, DrawerCallbacks.HeaderViewCallback {

        private var targetTouched = false
        private var touchRecorded = false
        private var finished = false

        /**
         * Runs at most once per prompt; a repeat dismissal is logged and ignored.
         */
        override fun onDismissed() {
            if (finished) {
                LOG.errorWithThrowable("Prompt already complete", null)
                return
            }
            finished = true
            // Clears the fragment's listener only if it still points at this prompt, so a newer
            // prompt is not dropped.
            if (this@NoteListFragment.actionModeListener == this) {
                this@NoteListFragment.actionModeListener = null
            }
            // With no recorded touch, the step is neither completed nor skipped, and its tutorial
            // state and the controller are kept.
            if (!touchRecorded) {
                return
            }
            this@NoteListFragment.hasLoggedFle = false
            // A touch inside the target counts as doing the step; a touch outside counts as
            // skipping it and brings the bottom container back.
            if (targetTouched == true) {
                this@NoteListFragment.skittles!!.open(true)
                if (prompt.getStepType() === HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_PLUS) {
                    Tracker.trackEvent("nau", "FLE", "fab_tap", null)
                }
                prompt.markCompleted()
            } else {
                prompt.markSkipped()
                if (this@NoteListFragment.bottomContainer != null) {
                    AnimatorCompat.visibility(this@NoteListFragment.bottomContainer!!, android.view.View.VISIBLE)
                }
            }
            this@NoteListFragment.helpTutorialStates.remove(prompt.getStepType())
            this@NoteListFragment.actionModeController = null
        }

        /**
         * Only the last touch-up before dismissal decides whether the step completes.
         */
        override fun onTouchUp(motionEvent: MotionEvent, inside: Boolean) {
            this.targetTouched = inside
            this.touchRecorded = true
        }

        /**
         * Returns null, after logging, when the activity, the skittle_0 view or its icon is
         * missing.
         */
        override fun findTargetView(): View? {

            val info = mActivity ?: run {
                LOG.errorWithThrowable("mActivity is null", null)
                return null
            }

            val targetView = (info as EvernoteFragmentActivity).findViewById<View>(R.id.skittle_0) ?: run {
                LOG.errorWithThrowable("Click skittle target is null", null)
                return null
            }

            val iconView = targetView.findViewById<View>(R.id.msl_icon) ?: run {
                LOG.errorWithThrowable("Click skittle target is null", null)
                return null
            }

            val targetLocation = ViewUtils.getScreenLocation(iconView)
            // A zero screen coordinate is only warned about; the icon is still returned as the
            // target.
            if (0 == targetLocation[0] || 0 == targetLocation[1]) {
                LOG.warnWithThrowable("Click skittle target location is 0", null)
            }

            return iconView
        }
    }

    interface PositionProvider {
        fun getPosition(adapter: NoteListAdapter2?, index: Int, key: String?): Int
    }

}
