/*
 * Bottom bar with three checkable tabs that reports taps to a TabListener. The constructor
 * inflates the layout and wires the three tabs through findCachedView. onClick maps the tapped
 * view id to a CollectionTab, notifies the listener, then moves the check mark through
 * updateChecked. setSelectedTab also uses updateChecked but notifies no one.
 */
package com.obnevio.eldaren.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.obnevio.eldaren.R

import java.util.HashMap

class BottomTabView :ConstraintLayout, View.OnClickListener {
    private var listener: TabListener? = null
    private lateinit var tabIds: Array<Int?>

    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_bar, this, true)
        findCachedView<CheckedTextView>(R.id.tab_home)!!.setOnClickListener(this)
        findCachedView<CheckedTextView>(R.id.tab_star)!!.setOnClickListener(this)
        findCachedView<CheckedTextView>(R.id.tab_label)!!.setOnClickListener(this)
        // updateChecked walks this array. Although the element type is nullable, all three entries
        // set here are non-null.
        tabIds = arrayOf(R.id.tab_home, R.id.tab_star, R.id.tab_label)
    }

    /**
     * Unchecks every tab, then rechecks the one whose id equals tabId, so an id not in tabIds
     * leaves all tabs unchecked. Views are looked up with findViewById, not through the cache.
     */
    private fun updateChecked(@IdRes tabId: Int) {
        tabIds.forEach { tId ->
            if (tId != null) {
                findViewById<CheckedTextView>(tId).apply {
                    isChecked = false
                    if (tabId == tId) {
                        isChecked = true
                    }
                }
            }
        }
    }

    fun setSelectedTab(tab: CollectionTab) {
        // The check state is updated only once the home tab view can be found, while invalidate
        // runs either way. Selecting here does not call the listener.
        if (findCachedView<CheckedTextView>(R.id.tab_home) != null) {
            val tabId = when (tab) {
                CollectionTab.TAB_HOME -> R.id.tab_home
                CollectionTab.TAB_STAR -> R.id.tab_star
                CollectionTab.TAB_LABEL -> R.id.tab_label
                else -> R.id.tab_home
            }
            updateChecked(tabId)
        }
        invalidate()
    }


    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        val clickTabId = view.id
        when {
            // Ids other than the three tabs are ignored. The listener hears the new tab before the
            // check marks change, so during the call the previously tapped tab is still checked.
            clickTabId == R.id.tab_home || clickTabId == R.id.tab_star || clickTabId == R.id.tab_label -> {
                listener?.onTabSelected(
                    when (clickTabId) {
                        R.id.tab_home -> CollectionTab.TAB_HOME
                        R.id.tab_star -> CollectionTab.TAB_STAR
                        R.id.tab_label -> CollectionTab.TAB_LABEL
                        else -> CollectionTab.TAB_HOME
                    }
                )
                updateChecked(clickTabId)
            }
        }
    }

    fun setOnTabItemClickListener(listener: TabListener) {
        this.listener = listener
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(@IdRes id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (null == view) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T?
    }

}
