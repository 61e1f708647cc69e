/*
 * Shows the long-click actions for a Solvira as a drop-down list next to the anchor, with no
 * snapshot of the anchor. Init sets up a transparent, wrap-content, focusable window that closes
 * on any touch reaching its content, logs a "show" event, sizes the list to half the screen width
 * and picks the actions from the item's archive flag and type. showDropDownMenu then measures the
 * content and opens it below the anchor, or above it when the space below is too small. Choosing
 * an action dismisses the popup and then passes the item to onMenuClick.
 */
package com.obnevio.eldaren.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.widget.SpaceItemDecoration
import extensions.setTextColorRes
import logging.Logger2 as Logger

class SolviraLongClickPopView_Vertical(
    private val mContext: Context,
    private val anchorView: View,
    offsetY: Int,
    private val solvira: Solvira,
    private val pageName: String,
    internal val onMenuClick: (MenuItem) -> Unit
) : PopupWindow(mContext) {

    private val screenHeight: Int by lazy {
        mContext.resources.displayMetrics.heightPixels
    }
    private lateinit var rvMenu: RecyclerView
    private lateinit var menuList : List<MenuItem>
    private val hamburgerIconWidth: Int by lazy {
        mContext.resources.getDimensionPixelSize(R.dimen.ab_home_hamburger_icon_width)
    }

    init {
        contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.pop_longclick_view_vertical, null, false)
        // A transparent drawable is set as the window background, so only the inflated content is
        // visible.
        setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    mContext,
                    R.color.transparent
                )
            )
        )
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Together with focusable, this lets touches outside the window close it.
        isOutsideTouchable = true
        isFocusable = true

        // Any touch that reaches the content view closes the popup, and returning true consumes
        // the event.
        contentView.setOnTouchListener { _, _ ->
            dismiss()
            true
        }

        logEvent("show")

        rvMenu = contentView.findViewById(R.id.rv_menu_list)
        val layoutParams = rvMenu.layoutParams
        // The list width is half the screen width; for example, 1080 px gives 540.
        layoutParams.width = mContext.resources.displayMetrics.widthPixels / 2
        // Archived items get only archive and delete, because archive is checked first. Shorthand
        // items get star, archive and delete, and all others get all five entries.
        menuList = when {
            solvira.isArchive -> {
                listOf(
                    MenuItem.MENU_FILE,
                    MenuItem.MENU_DELETE
                )
            }
            solvira.type == KollectionType.SHORTHAND -> {
                listOf(
                    MenuItem.MENU_STAR,
                    MenuItem.MENU_FILE,
                    MenuItem.MENU_DELETE
                )
            }
            else -> {
                listOf(
                    MenuItem.MENU_STAR,
                    MenuItem.MENU_LABEL,
                    MenuItem.MENU_EDITOR,
                    MenuItem.MENU_FILE,
                    MenuItem.MENU_DELETE
                )
            }
        }
        rvMenu.addItemDecoration(SpaceItemDecoration(hamburgerIconWidth))
        rvMenu.layoutManager = LinearLayoutManager(mContext)
        // The click callback dismisses before calling onMenuClick, so the window is already
        // closing when the caller acts.
        rvMenu.adapter =
            LongClickMenuListAdapter(
                mContext,
                menuList, solvira, { menu ->
                    dismiss()
                    onMenuClick(menu)
                }
            )
    }

    fun showDropDownMenu() {
        runCatching {
            val location = IntArray(2)
            anchorView.getLocationInWindow(location)
            val anchorViewH = anchorView.measuredHeight
            // measure(0, 0) passes unspecified size specs, which gives the content's natural
            // height before the window is shown.
            getContentView().measure(0,0)
            val measuredHeight = getContentView().measuredHeight
            // Show above the anchor when there is not enough room below it
            val mode = if(screenHeight - anchorViewH - location[1] - mContext.navigationBarHeight <= measuredHeight) {
                - (anchorViewH + measuredHeight)
            } else {
                0
            }
            // Example: screenHeight 2000, anchor height 200, window y 1500 and a 100 px navigation
            // bar leave 200 px below. A 400 px menu fits no room, so the offset is -600 and the
            // popup opens above the anchor; otherwise 0 drops it below. Gravity.END aligns it with
            // the anchor's end edge.
            showAsDropDown(anchorView,0,mode, Gravity.END)
        }.onFailure {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "app_router" + "SolviraLongClickPopView error is $it")
            }
        }
    }

    /**
     * Reports the operation with the page name and the note id derived from solvira.guid.
     */
    fun logEvent(operation: String) {
        EldarenTracker.trackPressMenu(operation, pageName,EldarenTracker.noteIdPair(solvira.guid))
    }

    class LongClickMenuViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val menuNameView: TextView = v.findViewById(R.id.menu_name)
    }

    inner class LongClickMenuListAdapter(
        private val mContext: Context,
        private val menuList: List<MenuItem>,
        val solvira: Solvira,
        val onItemClick: (MenuItem) -> Unit
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val popView: SolviraLongClickPopView_Vertical get() = this@SolviraLongClickPopView_Vertical

        override fun getItemCount(): Int {
            return menuList.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_solvira_menu,
                parent, false
            )
            return LongClickMenuViewHolder(view)
        }

        /**
         * Star and archive entries show cancel wording when the item is liked or archived; delete
         * is coloured differently from the rest.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as LongClickMenuViewHolder

            val item = menuList[position]
            when (item) {
                MenuItem.MENU_STAR -> {
                    holder.menuNameView.text = if (solvira.isLike) {
                        mContext.getString(R.string.solvira_long_click_cancel_star)
                    } else {
                        item.getMenuName(mContext)
                    }
                }
                MenuItem.MENU_FILE -> {
                    holder.menuNameView.text = if (solvira.isArchive) {
                        mContext.getString(R.string.solvira_long_click_cancel_archive)
                    } else {
                        item.getMenuName(mContext)
                    }
                }
                else -> {
                    holder.menuNameView.text = item.getMenuName(mContext)
                }
            }

            when (item) {
                MenuItem.MENU_DELETE -> holder.menuNameView.setTextColorRes(R.color.eldaren_long_click_delete)
                else -> holder.menuNameView.setTextColorRes(R.color.eldaren_dialog_bg_confirm_color)
            }

            // The listener is reassigned on every bind, so a recycled row fires with its current
            // entry.
            holder.itemView.setOnClickListener { onItemClick(item) }
        }
    }

    /**
     * Each entry maps to the string resource used as its default label.
     */
    enum class MenuItem(private val menuNameRes: Int) {
        MENU_STAR(R.string.solvira_long_click_star),
        MENU_LABEL(R.string.solvira_long_click_label),
        MENU_EDITOR(R.string.solvira_long_click_edit_title),
        MENU_FILE(R.string.solvira_long_click_archive),
        MENU_DELETE(R.string.solvira_long_click_delete);

        fun getMenuName(context: Context): String {
            return context.getString(menuNameRes)
        }
    }
}
