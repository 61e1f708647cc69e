package com.evernote.ui.cooperation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * A screen with a pull-to-refresh list: header items (banners), a sort header, then the loaded
 * items, or the subclass's empty state in place of the list. Subclasses register the binders,
 * load the items and fill [items], then show them with [setListState].
 */
abstract class RefreshableListFragment : EvernoteFragment() {

    /** The order the subclass sorts its items in. */
    var sortType = 0

    var recyclerView: RecyclerView? = null
    var swipeRefreshLayout: CustomSwipeRefreshLayout? = null

    /** Shown above the sort header. */
    val headerItems = Items()

    /** The loaded items, below the sort header. */
    val items = Items()

    private val sortHeaderItems = Items()
    private val adapter = MultiTypeAdapter()
    private var emptyView: View? = null

    /** The hosting activity; null once detached. */
    protected val hostActivity get() = mActivity

    abstract fun getTitle(): String

    abstract fun getMenuRes(): Int

    abstract fun getEmptyLayoutRes(): Int

    protected abstract fun registerBinders(adapter: MultiTypeAdapter)

    /** Loads the items; the subclass fills them with populateList. */
    protected abstract fun loadItems(items: Items)

    protected abstract fun populateList(items: Items)

    /** Wires the empty state each time it is shown. */
    protected abstract fun setupEmptyView(view: View)

    /** Adds the sort header, once, when the list is built. */
    protected abstract fun addSortHeader(items: Items)

    /** A view shown in the toolbar; none by default. */
    open fun getHeaderView(): View? = null

    open fun createLayoutParams(): Toolbar.LayoutParams = Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
            Toolbar.LayoutParams.WRAP_CONTENT)

    /** Puts the refresh spinner back where it ends by default, once a refresh has ended. */
    open fun resetRefreshPosition() {}

    open fun getRefreshTriggerOffset(): Int = 0

    override fun getTitleText(): String? = getTitle()

    override fun getMenuResId(): Int = getMenuRes()

    @Deprecated("Deprecated in Java")
    override fun getCustomToolbarView(): View? = getHeaderView()

    override fun createToolbarLayoutParams(): Toolbar.LayoutParams = createLayoutParams()

    override fun getProgressEndOffset(): Int = getRefreshTriggerOffset()

    override fun onRefreshEnded() {
        resetRefreshPosition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val context = inflater.context
        val root = FrameLayout(context)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        registerBinders(adapter)
        list.adapter = adapter
        val refresh = CustomSwipeRefreshLayout(context)
        refresh.addView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(refresh, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val empty = inflater.inflate(getEmptyLayoutRes(), root, false)
        empty.visibility = View.GONE
        root.addView(empty)
        recyclerView = list
        swipeRefreshLayout = refresh
        emptyView = empty
        setupRefreshLayout(refresh, this)
        sortHeaderItems.clear()
        addSortHeader(sortHeaderItems)
        // The screen's own toolbar above the list: the title, the header view and the list's menu.
        val screen = android.widget.LinearLayout(context)
        screen.orientation = android.widget.LinearLayout.VERTICAL
        val toolbar = Toolbar(context)
        val typed = context.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.actionBarSize))
        screen.addView(toolbar, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, typed.getDimensionPixelSize(0, 0)))
        typed.recycle()
        screen.addView(root, android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        initToolbar(toolbar)
        return screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshToolbar()
        loadItems(items)
    }

    /** 0 shows the empty state; 1 shows the list (header items, sort header, items), even if empty. */
    protected fun setListState(state: Int) {
        val showList = state == 1
        if (showList) {
            val all = Items()
            all.addAll(headerItems)
            all.addAll(sortHeaderItems)
            all.addAll(items)
            adapter.items = all
            adapter.notifyDataSetChanged()
        } else {
            emptyView?.let { setupEmptyView(it) }
        }
        swipeRefreshLayout?.visibility = if (showList) View.VISIBLE else View.GONE
        emptyView?.visibility = if (showList) View.GONE else View.VISIBLE
    }
}
