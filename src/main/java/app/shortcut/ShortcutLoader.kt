/*
 * Reads the current account's shortcuts through a NoteListCursor and reports them to a listener
 * synchronously, on the calling thread. Each load checks the shortcut count, opens a fresh cursor,
 * turns every cursor item into a ShortcutItem and calls exactly one listener method. The cursor
 * stays held until the next load or destroy releases it.
 */
package app.shortcut

import android.content.Context
import android.text.TextUtils
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.ServiceLocator
import com.evernote.android.room.types.ShortcutType
import com.obnevio.eldaren.R

class ShortcutLoader(private val context: Context, private val listener: ShortcutListener) : Disposable {
    private var helper: NoteListCursor? = null

    /**
     * A second call finds helper null and does nothing.
     */
    override fun destroy() {
        helper?.release()
        helper = null
    }

    /**
     * onNoShortcuts is reported in three cases: a shortcut count of zero or less, a cursor with no
     * first row, or an empty item list. Otherwise onShortcutsLoaded gets one entry per item, in
     * item order.
     */
    fun load() {
        val account = ServiceLocator.accountManager().account
        val accountInfo = account.info()
        if (accountInfo.shortcutCount > 0) {
            // Releases the cursor from any previous load before replacing it, so only one is held
            // at a time.
            helper?.release()
            helper = NoteListCursor(account, if (account.isInvalid) 1 else 0)
            // When the cursor has no first row, no shortcuts are reported.
            if (helper!!.moveToFirst()) {
                val items = helper!!.items()
                if (items.isEmpty()) {
                    listener.onNoShortcuts()
                } else {
                    val shortcuts = ArrayList<ShortcutItem>()
                    for (item in items) {
                        val shortcut = ShortcutItem()
                        shortcut.intent = helper!!.getIntent(item.id)
                        shortcut.spaceId = helper!!.getSpaceId(item.id)
                        shortcut.type = helper!!.getType(item.id)
                        // The cursor is refreshed for this item before its counts, unread number
                        // and subtitle are read.
                        helper!!.refresh(item.id)
                        helper!!.refreshCounts(item.id)
                        shortcut.unreadCount = helper!!.getUnreadCount(item.id)
                        shortcut.subtitle = helper!!.getSubtitle(item.id)
                        // Chooses an icon resource by type; unlisted types and a null type give 0.
                        val imageResId = when (shortcut.type) {
                            ShortcutType.NOTE -> R.drawable.redesign_vd_shortcut_note
                            ShortcutType.STACK -> R.mipmap.ic_notebook_group
                            ShortcutType.NOTEBOOK -> R.drawable.redesign_vd_shortcut_notebook
                            ShortcutType.TAG -> R.drawable.redesign_vd_shortcut_tag
                            ShortcutType.SAVED_SEARCH -> R.drawable.redesign_vd_shortcut_search
                            ShortcutType.TRASH, ShortcutType.BUSINESS_TRASH -> R.drawable.redesign_vd_shortcut_trash
                            else -> 0
                        }
                        // The chosen resource id is the value stored in position.
                        shortcut.position = imageResId
                        helper!!.setFlag(item.id, 12)
                        shortcut.description = helper!!.getText(item.id, 10)
                        helper!!.refresh(item.id)
                        shortcut.notebookGuid = helper!!.getNotebookGuid(item.id)
                        // Label order: trash types take fixed strings, then kind 0 takes the
                        // item's name, and any other kind takes the space id.
                        if (shortcut.type === ShortcutType.TRASH) {
                            shortcut.label = context.getString(R.string.trash)
                        } else if (shortcut.type === ShortcutType.BUSINESS_TRASH) {
                            shortcut.label = context.getString(R.string.business_trash)
                        } else if (item.kind == 0) {
                            shortcut.label = helper!!.getName(item.id)
                        } else {
                            shortcut.label = helper!!.getSpaceId(item.id)
                        }
                        if (shortcut.type === ShortcutType.NOTEBOOK || shortcut.type === ShortcutType.TAG || shortcut.type === ShortcutType.SAVED_SEARCH) {
                        }
                        val linkedNotebookLabel = helper!!.getText(item.id, 9)
                        // Fallback for an empty or null label: only NOTE and TAG shortcuts get
                        // one, made by putting the text read above into a format string, so a
                        // linked label "Team" fills the placeholder with "Team". Other types keep
                        // the empty label.
                        if (TextUtils.isEmpty(shortcut.label)) {
                            var labelFormat: String? = null
                            if (shortcut.type === ShortcutType.NOTE) {
                                labelFormat = context.getString(R.string.shortcut_to_note_from_linked_nb)
                            } else if (shortcut.type === ShortcutType.TAG) {
                                labelFormat = context.getString(R.string.shortcut_to_tag_from_linked_nb)
                            }
                            if (labelFormat != null && linkedNotebookLabel != null) {
                                shortcut.label = String.format(labelFormat, linkedNotebookLabel)
                            }
                        }
                        shortcut.linked = (helper!!.isLinked(item.id))

                        // Only notebook shortcuts touch the provider cache: unlinked ones have
                        // their notebook removed, and linked ones act only when the unread count
                        // is above zero.
                        if (shortcut.type === ShortcutType.NOTEBOOK) {
                            if (shortcut.linked) {
                                if (shortcut.unreadCount > 0) {
                                    ServiceLocator.accountManager().account.providerCache.addNotebookShortcut(shortcut.notebookGuid)
                                    ServiceLocator.accountManager().account.providerCache.removeNotebookShortcut(shortcut.notebookGuid)
                                }
                            } else {
                                ServiceLocator.accountManager().account.providerCache.removeNotebook(shortcut.notebookGuid)
                            }
                        }
                        shortcuts.add(shortcut)
                    }
                    // Called once with the full list, after every item is built.
                    listener.onShortcutsLoaded(shortcuts)
                }
            } else {
                listener.onNoShortcuts()
            }
        } else {
            listener.onNoShortcuts()
        }
    }

}
