/*
 * Loads the account's shortcuts through a ShortcutLoader on every resume and copies them into
 * shortcutList. The nested adapter reads shortcutList, isEditing and selectedShortcuts straight
 * from the fragment. The edit button toggles edit mode; in edit mode a row tap adds or removes its
 * shortcut from the selection instead of opening it. Delete starts one ShortcutDeletionTask per
 * selected shortcut, and the batch ends in onAllDeleted. The loader lives from onViewCreated to
 * onDestroyView.
 */
package com.obnevio.shortcut

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shortcut.ShortcutItem
import app.shortcut.ShortcutListener
import app.shortcut.ShortcutLoader
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.obnevio.base.BaseFragment
import com.obnevio.eldaren.R
import kotlin.jvm.internal.Ref

/**
 * The main screen's shortcut tab: lists the account's shortcuts; in edit mode shortcuts can be
 * selected and deleted.
 */
class ShortcutListFragment : BaseFragment(), ShortcutListener {

    /**
     * The adapter's only data source for both row count and rows; each load replaces its whole
     * contents.
     */
    val shortcutList = ArrayList<ShortcutItem>()
    /**
     * Selection is tested with contains and remove, so ShortcutItem equality decides whether a row
     * counts as selected.
     */
    val selectedShortcuts = ArrayList<ShortcutItem>()
    var isEditing = false
    val adapter = ShortcutListAdapter(this)

    private var loader: ShortcutLoader? = null
    private var editButton: TextView? = null
    private var deleteButton: TextView? = null
    private var emptyView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_shortcut_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById(R.id.toolbar))
        val list = view.findViewById<RecyclerView>(R.id.shortcut_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        emptyView = view.findViewById(R.id.shortcut_empty)
        editButton = view.findViewById(R.id.shortcut_edit)
        editButton?.setOnClickListener {
            isEditing = !isEditing
            // Leaving edit mode drops the selection, so the next edit session starts with nothing
            // checked.
            if (!isEditing) selectedShortcuts.clear()
            adapter.updateEditMode(isEditing)
        }
        deleteButton = view.findViewById(R.id.shortcut_delete)
        deleteButton?.setOnClickListener { deleteSelected() }
        view.setOnClickListener(ShortcutToggleListener(this))
        // Only created here; the first load comes from onResume, which runs after this, so results
        // always find the views in place.
        loader = ShortcutLoader(view.context, this)
    }

    override fun getTitleText(): String = getString(R.string.shortcuts)

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up shortcuts changed while the screen was away.
        loader?.load()
    }

    override fun onDestroyView() {
        // The loader goes with the view and is created again in the next onViewCreated.
        loader?.destroy()
        loader = null
        super.onDestroyView()
    }

    /**
     * The list is cleared before adding, so repeated loads replace the rows rather than appending
     * duplicates.
     */
    override fun onShortcutsLoaded(array: ArrayList<ShortcutItem>) {
        shortcutList.clear()
        shortcutList.addAll(array)
        refresh()
    }

    /**
     * With no shortcuts, emptying the list makes refresh show the empty view.
     */
    override fun onNoShortcuts() {
        shortcutList.clear()
        refresh()
    }

    /** Deletes the selected shortcuts; [ShortcutDeleteCallback] counts them and calls [onAllDeleted]. */
    private fun deleteSelected() {
        // The selection is copied, and that copy is the list each callback gets. An empty
        // selection returns here without starting any task.
        val shortcuts = ArrayList(selectedShortcuts)
        if (shortcuts.isEmpty()) return
        // A single counter is shared by every callback in this batch.
        val count = Ref.IntRef()
        for (shortcut in shortcuts) {
            // A shortcut without a type gets no deletion task.
            val type = shortcut.type ?: continue
            // Linked shortcuts pass notebookGuid as the linked-notebook argument as well; other
            // shortcuts pass null there.
            ShortcutDeletionTask(requireContext(), account, type, shortcut.spaceId,
                    if (shortcut.linked) shortcut.notebookGuid else null, shortcut.notebookGuid,
                    ShortcutDeleteCallback(this, shortcut, count, shortcuts)).execute()
        }
    }

    /** Called once every selected shortcut is deleted: leaves edit mode and shows the rest. */
    fun onAllDeleted() {
        selectedShortcuts.clear()
        isEditing = false
        adapter.updateEditMode(false)
        refresh()
    }

    private fun refresh() {
        adapter.notifyDataSetChanged()
        // The empty view shows only for an empty list, and the delete button shows only in edit
        // mode.
        emptyView?.visibility = if (shortcutList.isEmpty()) View.VISIBLE else View.GONE
        deleteButton?.visibility = if (isEditing) View.VISIBLE else View.GONE
    }

    /** The shortcut rows; a click opens the shortcut, or selects it in edit mode. */
    class ShortcutListAdapter(private val fragment: ShortcutListFragment) :
            RecyclerView.Adapter<ShortcutListAdapter.Holder>() {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: android.widget.ImageView = view.findViewById(R.id.shortcut_icon)
            val label: TextView = view.findViewById(R.id.shortcut_label)
            val check: android.widget.CheckBox = view.findViewById(R.id.shortcut_check)
        }

        /**
         * Sets the delete button's visibility and switches the edit button's text between done and
         * edit. It rebinds every row so the checkboxes appear or disappear.
         */
        fun updateEditMode(editing: Boolean) {
            fragment.deleteButton?.visibility = if (editing) View.VISIBLE else View.GONE
            fragment.editButton?.setText(if (editing) R.string.done else R.string.edit)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_shortcut_list, parent, false))

        override fun getItemCount() = fragment.shortcutList.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = fragment.shortcutList[position]
            // item.position is used as a drawable id; 0 leaves the icon untouched.
            if (item.position != 0) holder.icon.setImageResource(item.position)
            holder.label.text = item.label
            holder.check.visibility = if (fragment.isEditing) View.VISIBLE else View.GONE
            holder.check.isChecked = fragment.selectedShortcuts.contains(item)
            holder.itemView.setOnClickListener {
                if (fragment.isEditing) {
                    // remove returns false when the item was not selected, so one tap selects it
                    // and a second tap unselects it.
                    if (!fragment.selectedShortcuts.remove(item)) fragment.selectedShortcuts.add(item)
                    // adapterPosition is read at click time, so the row refreshed is where the
                    // item sits now.
                    notifyItemChanged(holder.adapterPosition)
                } else if (item.intent != null) {
                    fragment.startActivity(item.intent)
                }
            }
        }
    }
}
