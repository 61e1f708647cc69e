/*
 * Builds a long-click popup for a Solvira that shows a bitmap snapshot of the pressed anchor view
 * beside a list of actions. Construction inflates the layout, configures the window through
 * setupPopup and logs a "show" event. It then picks the left or right container from the anchor's
 * left edge, chooses the actions from the item's archive flag and type, and draws the anchor into
 * a bitmap for the cover image. showPopup must be called afterwards: it sets the cover's top
 * margin so the snapshot lines up with the anchor, then shows the window. Choosing an action
 * dismisses the popup before the item is passed to onMenuClick.
 */
package com.obnevio.eldaren.popup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.widget.SpaceItemDecoration
import extensions.setTextColorRes
import logging.Logger2 as Logger

class SolviraLongClickPopView(
    private val mContext: Context,
    private val anchorView: View,
    private val parentHeight: Int,
    private val solvira: Solvira,
    private val pageName: String,
    private val showAbove: Boolean,
    internal val onMenuClick: (MenuItem) -> Unit
) : PopupWindow(mContext) {


    /**
     * Pixel threshold compared with anchorView.left to decide which side of the layout is used.
     */
    private val anchorOffset = 100
    private val screenHeight: Int by lazy {
        mContext.resources.displayMetrics.heightPixels
    }

    // The menu goes on the right of the anchor when the anchor sits near the left edge
    private val isLeftAnchor : Boolean by lazy {
        // Evaluated once, on first use in init. For example, left = 40 gives true and left = 100
        // gives false, so later moves of the anchor do not change the side.
        anchorView.left < anchorOffset
    }

    /**
     * These lateinit views are all assigned in init from whichever container isLeftAnchor selects,
     * before anything reads them.
     */
    private lateinit var viewLeft : ConstraintLayout
    private lateinit var viewRight : ConstraintLayout
    private lateinit var ivCover : ImageView
    private lateinit var rvMenu: RecyclerView
    private lateinit var menuList : List<MenuItem>
    private val hamburgerIconWidth: Int by lazy {
        mContext.resources.getDimensionPixelSize(R.dimen.ab_home_hamburger_icon_width)
    }

    init {
        // contentView must be set first, because setupPopup and every findViewById below work on
        // it.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_solvira_long_click,null,false)

        setupPopup(this)
        logEvent("show")

        viewLeft = contentView.findViewById(R.id.view_left)
        viewRight = contentView.findViewById(R.id.view_right)

        // Only the chosen container is made visible here, and only its cover and list are bound.
        if(isLeftAnchor) {
            viewLeft.visibility = View.VISIBLE
            ivCover = contentView.findViewById(R.id.iv_left_anchor)
            rvMenu = contentView.findViewById(R.id.rv_left_menu_list)
        }else {
            viewRight.visibility = View.VISIBLE
            ivCover = contentView.findViewById(R.id.iv_right_anchor)
            rvMenu = contentView.findViewById(R.id.rv_right_menu_list)
        }

        // Archive is checked before type, so an archived shorthand item gets only the archive and
        // delete entries. A shorthand item gets three entries and any other item gets all five.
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
        // The spacing between rows is the hamburger icon width dimension, resolved lazily in
        // pixels.
        rvMenu.addItemDecoration(SpaceItemDecoration(hamburgerIconWidth))
        rvMenu.layoutManager = LinearLayoutManager(mContext)

        // The adapter's click callback closes the popup before forwarding the chosen entry to
        // onMenuClick.
        rvMenu.adapter =
            LongClickMenuListAdapter(
                mContext,
                menuList, solvira, { menu ->
                    dismiss()
                    onMenuClick(menu)
                }
            )

        // Snapshot of the anchor view shown as the cover next to the menu
        val bitmap = Bitmap.createBitmap(anchorView.measuredWidth,anchorView.measuredHeight,Bitmap.Config.ARGB_8888)
        // The anchor must already have a nonzero measured size, because Bitmap.createBitmap
        // rejects a width or height of zero and this code runs in init, outside any runCatching.
        val canvas = Canvas(bitmap)
        anchorView.draw(canvas)
        canvas.save()
        ivCover.setImageBitmap(bitmap)
    }

    /**
     * Any exception thrown while placing or showing the popup is caught and logged at level 4, and
     * the popup then stays hidden.
     */
    fun showPopup() {
        runCatching {
            val location = IntArray(2)
            anchorView.getLocationInWindow(location)
            val anchorViewH = anchorView.measuredHeight
            // Top margin that places the cover over the anchor's position on screen
            var marginTop = if(anchorView.top < 0) {
                // If the anchor is scrolled past the parent's top, the cover is pinned 70 px below
                // the status bar. If its bottom reaches parentHeight, the cover is pinned near the
                // screen bottom: with screenHeight 2000, anchor height 300 and a 100 px navigation
                // bar, the margin is 1700 when showAbove is set and 1530 otherwise.
                mContext.statusBarHeight + 70
            } else if(anchorView.bottom >= parentHeight) {
                if(showAbove) {
                    screenHeight - anchorViewH
                } else {
                    screenHeight - anchorViewH - mContext.navigationBarHeight - 70
                }
            } else {
                // For a fully visible anchor, the margin is its window y minus the status bar
                // height. For example, y = 600 with a 60 px status bar gives 540.
                location[1] - mContext.statusBarHeight
            }

            val coverImageParams = ivCover.layoutParams as ViewGroup.MarginLayoutParams
            coverImageParams.apply {
                // The margin is applied only when the anchor is shorter than the parent; a taller
                // anchor keeps the layout's own margin.
                if(anchorView.height < parentHeight) {
                    topMargin = marginTop
                    ivCover.layoutParams = this
                }
            }
            // The window is placed at the origin with no gravity, so the cover's position comes
            // only from the layout and the margin set above.
            showAtLocation(anchorView,Gravity.NO_GRAVITY,0,0)
        }.onFailure {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "app_router" + "SolviraLongClickPopView error is $it")
            }
        }
    }

    /**
     * Reports the operation together with the page name and the note id built from solvira.guid;
     * init calls this with "show".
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

        val popView: SolviraLongClickPopView get() = this@SolviraLongClickPopView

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
         * Star and archive entries switch to their cancel wording when the item is already liked
         * or archived. Delete gets its own text colour, and every other entry shares one colour.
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

            // The listener is set again on each bind, so a recycled row reports the entry it
            // currently shows.
            holder.itemView.setOnClickListener { onItemClick(item) }
        }
    }

    /**
     * Each entry holds the string resource for its default label, which the adapter may override
     * for star and archive.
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
