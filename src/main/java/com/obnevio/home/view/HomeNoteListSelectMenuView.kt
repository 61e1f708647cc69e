package com.obnevio.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.obnevio.eldaren.R
import com.obnevio.main.activity.MainActivity

/**
 * The bottom bar of the home note list while notes are selected: delete, move, tag, quick note,
 * shortcut, launcher, copy, copy link, share and mind map actions. Which actions show follows the
 * selection, asked through [MenuInterface] each time the bar is shown.
 */
class HomeNoteListSelectMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    /** Tells the bar about the current selection. */
    interface MenuInterface {
        fun isSingleNoteSelected(): Boolean

        fun hasSharedNote(): Boolean

        /** 0: the notes can't be moved and have no shortcut; 1: none has a shortcut; 2: some have one. */
        fun getSelectionState(): Int
    }

    private var menuInterface: MenuInterface? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.home_note_list_select_menu_view, this, true)
    }

    fun setMenuInterface(menuInterface: MenuInterface) {
        this.menuInterface = menuInterface
        refreshItems()
    }

    private fun refreshItems() {
        val menu = menuInterface ?: return
        val single = menu.isSingleNoteSelected()
        val state = menu.getSelectionState()
        findViewById<View>(R.id.select_menu_move).isEnabled = state != 0
        findViewById<View>(R.id.select_menu_remove_shortcut).visibility = if (state == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.select_menu_add_to_launcher).visibility = if (single) View.VISIBLE else View.GONE
        findViewById<View>(R.id.select_menu_copy_link).visibility = if (single && menu.hasSharedNote()) View.VISIBLE else View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshItems()
    }

    private fun setAction(id: Int, action: () -> Unit) {
        findViewById<View>(id).setOnClickListener { action() }
    }

    fun setDeleteOnClickListener(action: () -> Unit) = setAction(R.id.select_menu_delete, action)

    fun setMoveOnClickListener(action: () -> Unit) = setAction(R.id.select_menu_move, action)

    fun setNoteTagOnClickListener(action: () -> Unit) = setAction(R.id.select_menu_tag, action)

    fun setNoteQuickClickListener(action: () -> Unit) = setAction(R.id.select_menu_quick, action)

    fun setRemoveShortCutClickListener(action: () -> Unit) = setAction(R.id.select_menu_remove_shortcut, action)

    fun setNoteAddToLauncherClickListener(action: () -> Unit) = setAction(R.id.select_menu_add_to_launcher, action)

    fun setNoteCopyClickListener(action: () -> Unit) = setAction(R.id.select_menu_copy, action)

    fun setNoteCopyLinkClickListener(action: () -> Unit) = setAction(R.id.select_menu_copy_link, action)

    fun setNoteShareClickListener(action: () -> Unit) = setAction(R.id.select_menu_share, action)

    /** Takes the bar off the main screen and shows its tab bar again. */
    fun dismiss() {
        (context as? MainActivity)?.hideCustomBottomView()
    }
}
