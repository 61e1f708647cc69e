/*
 * A header bar with a search field and three icon entrances, one each for shortcuts, tags and
 * reminders; each click starts the matching activity, and the search is tied to a notebook when
 * SessionStore.authToken is non-empty. The search hint defaults to the personal label and becomes
 * the business-name label when the current account's isInvalid is true and its business name is
 * non-empty; every constructor, refreshForAccount and setNoteBookName repeat this check. The
 * reminder icon is hidden when reminders are disabled and isInvalid holds. Callers set bundle and
 * linked before a reminder click, because they are read only at that point.
 */
package com.obnevio.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evernote.client.AbstractAccount
import com.evernote.client.tracker.Tracker
import com.evernote.ui.SearchActivity
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.reminder.ReminderListActivity
import com.obnevio.shortcut.ShortcutListActivity
import com.obnevio.tags.TagsListActivity

import app.session.SessionStore

class HomeHeaderSelectBarView : RelativeLayout, View.OnClickListener {

    /**
     * Sent as the extras of ReminderListActivity; the same instance is reused on every click, so
     * keys written into it stay between clicks.
     */
    var bundle: Bundle = Bundle()
    /**
     * Copied into bundle as IS_LINKED on each reminder click.
     */
    var linked = false

    /**
     * Inflates the layout into this view, wires all four click targets and sets the hint, reading
     * the account from ServiceLocator rather than from a parameter.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.home_header_select_bar_view, this, true)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.shortcut_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.tags_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.reminder_entrance).setOnClickListener(this)

        updateReminderEntrance(ServiceLocator.accountManager().account)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_personal))
        // The business label replaces the personal one only when both conditions hold; an empty
        // business name keeps the personal label.
        if (ServiceLocator.accountManager().account.isInvalid) {
            val localeInfo = ServiceLocator.accountManager().account.accountInfo
            val bizName = localeInfo.businessName
            if (!TextUtils.isEmpty(bizName)) {
                findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_business, bizName))
            }
        }
    }

    /**
     * Same setup as the one-argument constructor; this is the form layout inflation calls with XML
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.home_header_select_bar_view, this, true)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.shortcut_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.tags_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.reminder_entrance).setOnClickListener(this)

        updateReminderEntrance(ServiceLocator.accountManager().account)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_personal))
        if (ServiceLocator.accountManager().account.isInvalid) {
            val localeInfo = ServiceLocator.accountManager().account.accountInfo
            val bizName = localeInfo.businessName
            if (!TextUtils.isEmpty(bizName)) {
                findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_business, bizName))
            }
        }
    }

    /**
     * Same setup again, with a default style attribute passed to RelativeLayout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.home_header_select_bar_view, this, true)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.shortcut_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.tags_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.reminder_entrance).setOnClickListener(this)

        updateReminderEntrance(ServiceLocator.accountManager().account)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_personal))
        if (ServiceLocator.accountManager().account.isInvalid) {
            val localeInfo = ServiceLocator.accountManager().account.accountInfo
            val bizName = localeInfo.businessName
            if (!TextUtils.isEmpty(bizName)) {
                findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_business, bizName))
            }
        }
    }

    /**
     * Hidden only when both flags are true; with reminders disabled but isInvalid false the icon
     * stays visible. GONE also frees its layout space.
     */
    private fun updateReminderEntrance(account: AbstractAccount) {
        val info = account.accountInfo
        val hideReminder = info.isRemindersDisabled && account.isInvalid
        val reminderView = findViewById<ImageView>(R.id.reminder_entrance)
        reminderView.visibility = if (hideReminder) View.GONE else View.VISIBLE
    }

    /**
     * The reminder icon follows the account argument, while the hint follows the account from
     * ServiceLocator.
     */
    fun refreshForAccount(account: AbstractAccount) {
        updateReminderEntrance(account)
        // Resets to the personal label first, so a business label from an earlier call does not
        // remain once the condition fails.
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_personal))

        if (ServiceLocator.accountManager().account.isInvalid) {
            val info = ServiceLocator.accountManager().account.accountInfo
            val bizName = info.businessName
            if (!TextUtils.isEmpty(bizName)) {
                findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_business, bizName))
            }
        }
    }

    /**
     * A null view is ignored, and ids other than the four entrances fall through to the empty
     * branch.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                R.id.home_header_select_bar_view_search -> {
                    val intent = Intent()
                    // CLEAR_TOP means that if a SearchActivity is already in the task, the
                    // activities above it are closed rather than a new copy being stacked.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.setClass(context, SearchActivity::class.java)
                    // Stays -1 when authToken is empty; otherwise it is overwritten with 1 below.
                    intent.putExtra("SEARCH_CONTEXT", -1)
                    if (!TextUtils.isEmpty(SessionStore.authToken)) {
                        intent.putExtra("SEARCH_CONTEXT", 1)
                        // The authToken value is used as the notebook identifier here; the linked
                        // result decides whether it is sent as LINKED_NB or NB_GUID and shapes the
                        // query.
                        val linkedNb = ServiceLocator.accountManager().account.providerCache.isLinkedNotebook(SessionStore.authToken)
                        val nameWithGuild = ServiceLocator.accountManager().account.providerCache.getNotebookSearchQuery(SessionStore.authToken, linkedNb)
                        intent.putExtra("SEARCH_CONTEXT_QUERY", nameWithGuild)
                        if (linkedNb) {
                            intent.putExtra("LINKED_NB", SessionStore.authToken)
                        } else {
                            intent.putExtra("NB_GUID", SessionStore.authToken)
                        }
                    }
                    context.startActivity(intent)
                }

                R.id.shortcut_entrance -> {
                    val intent = Intent()
                    intent.setClass(context, ShortcutListActivity::class.java)
                    context.startActivity(intent)
                    // The event is recorded after startActivity returns, not after the list opens.
                    Tracker.trackEvent("redesign", "homepage", "shortcut_list_click", null)
                }

                R.id.tags_entrance -> {
                    val intent = Intent()
                    intent.setClass(context, TagsListActivity::class.java)
                    context.startActivity(intent)
                    Tracker.trackEvent("internal_android_click", "HomeDrawerFragment", "TagsList", (0).toLong())
                }

                R.id.reminder_entrance -> {
                    // extras is the same object as the bundle field, so putBoolean changes the
                    // field itself.
                    val extras = bundle
                    extras.putBoolean("IS_LINKED", linked)
                    val intent = Intent()
                    intent.putExtras(extras)
                    intent.setClass(context, ReminderListActivity::class.java)
                    context.startActivity(intent)
                    Tracker.trackEvent("reminder", "reminder_organization", "collapse_header", (0).toLong())
                }

                else -> {
                }
            }
        }
    }

    /**
     * An empty name, or one equal to the localized all_notes string, falls back to the
     * account-based hint; any other name fills the business format, for example "Travel" becomes
     * that format's argument.
     */
    fun setNoteBookName(noteBookName: String) {
        if (TextUtils.isEmpty(noteBookName) || noteBookName == resources.getString(R.string.all_notes)) {
            findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_personal))
            if (ServiceLocator.accountManager().account.isInvalid) {
                val localeInfo = ServiceLocator.accountManager().account.accountInfo
                val bizName = localeInfo.businessName
                if (!TextUtils.isEmpty(bizName)) {
                    findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_business, bizName))
                }
            }
        } else {
            findViewById<TextView>(R.id.home_header_select_bar_view_search).setText(context.getString(R.string.search_business, noteBookName))
        }
    }

}
