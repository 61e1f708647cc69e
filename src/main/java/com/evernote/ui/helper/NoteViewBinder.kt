package com.evernote.ui.helper

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.evernote.client.AbstractAccount
import com.evernote.ui.NoteListFragment
import com.evernote.ui.avatar.AvatarInfo
import com.obnevio.eldaren.R

/**
 * The rows of a note list: one header per group (reminder sections, then the notes) and one row
 * per note, with its title and when it was last changed (a reminder's row: when it is due), and a reminder's done box.
 * Selected notes show as activated.
 */
class NoteViewBinder(
    private val activity: Activity,
    private val account: AbstractAccount,
    private val fragment: NoteListFragment,
    private val avatarCache: MutableMap<String, HashMap<Int, AvatarInfo>>,
    private val handler: Handler,
    private var helper: NoteListAdapter?,
    private val linked: Boolean
) : GroupedListDelegate {

    private val selected = HashSet<String>()
    private var selectedItem: Any? = null
    private var selectionMode = false

    override fun clear() {
        helper = null
        selected.clear()
    }

    override fun getAccount(): AbstractAccount = account

    /** The overall index of the child: the rows of the groups before it come first. */
    override fun getChildId(groupIndex: Int, childIndex: Int): Int =
        (helper?.getReminderGroups()?.getOrNull(groupIndex)?.firstChildIndex ?: 0) + childIndex

    override fun getGroup(groupIndex: Int): Any? = helper?.getReminderGroups()?.getOrNull(groupIndex)

    override fun getChild(childIndex: Int): Any? = helper?.getGuid(childIndex)

    override fun getGroupType(groupIndex: Int): Int = 0

    override fun getChildType(groupIndex: Int, childIndex: Int): Int = 2

    override fun getGroupView(groupIndex: Int, expanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView as? TextView
            ?: LayoutInflater.from(activity).inflate(R.layout.note_list_group_header, parent, false) as TextView
        val groups = helper?.getReminderGroups()
        val group = groups?.getOrNull(groupIndex)
        // The last group holds the notes, the ones before it reminders; empty groups show no header.
        view.setText(if (groups != null && groupIndex == groups.size - 1) R.string.notes else R.string.note_list_group_reminders)
        view.visibility = if (group == null || group.childCount == 0 || (groups?.size == 1)) View.GONE else View.VISIBLE
        return view
    }

    override fun getChildView(groupIndex: Int, childIndex: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(activity).inflate(R.layout.note_list_row, parent, false)
        val position = getChildId(groupIndex, childIndex)
        val rows = helper
        view.findViewById<TextView>(R.id.note_title).text = rows?.getTitle(position)
        val reminder = rows?.getReminderGroups()?.getOrNull(groupIndex)?.isReminderGroup == true
        // A reminder's row shows when it is due (task_due_date), any other row when its note last changed (updated).
        val date = rows?.getLong(position, if (reminder) 22 else 5) ?: 0L
        view.findViewById<TextView>(R.id.note_date).text =
            if (date > 0) DateUtils.getRelativeTimeSpanString(date) else null
        view.isActivated = selectionMode && rows?.getGuid(position) in selected
        // A reminder's row has its done box (checked once done), which marks it done or not done.
        val done = view.findViewById<CheckBox>(R.id.reminder_done)
        done.visibility = if (reminder) View.VISIBLE else View.GONE
        done.isChecked = (rows?.getLong(position, 21) ?: 0L) > 0
        done.setOnClickListener { fragment.handleReminderCompletedClick(it, position) }
        return view
    }

    override fun getGroupCount(): Int = helper?.getReminderGroups()?.size ?: 0

    override fun isChildSelectable(position: Int): Boolean = helper?.isSelectable(position) ?: false

    override fun isGroupExpandable(groupIndex: Int): Boolean = false

    /** Nothing is changed in place: the list reloads on note updates. */
    override fun handleIntent(action: String?, intent: Intent?): Boolean = false

    override fun onHostResume() {}

    override fun release() {
        selected.clear()
    }

    override fun onStop() {}

    override fun removeItems(guids: Collection<String>) {
        selected.removeAll(guids.toSet())
    }

    override fun selectItems(guids: Collection<String>) {
        selected.clear()
        selected.addAll(guids)
    }

    override fun setAllGroupsExpanded(expanded: Boolean) {}

    override fun setData(helper: ListSelectionHelper?) {
        this.helper = helper as NoteListAdapter?
    }

    override fun setSelectedItem(item: Any?) {
        selectedItem = item
    }

    override fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        if (!selectionMode) {
            selected.clear()
        }
    }

    /** Group headers carry no names of their own, so a renamed tag changes no row. */
    override fun updateName(oldName: String?, newName: String?) {}

    override fun onItemUpdated(key: String?, position: Int, value: Any?) {}
}
