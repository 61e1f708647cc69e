/*
 * Shows one of two comment lists as a child fragment, chosen by a selection value from the bound
 * SolviraViewModel. The view model must be bound before onViewCreated, which adds a two-button bar
 * to the host activity's toolbar container and starts observing. Clicks only pass the wanted value
 * to the view model; the observer updates showType, syncs the buttons, swaps the child and reloads
 * the list.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import solvira.SortOrder
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.SolviraViewModel
import eldaren.model.ShowFrom
import eldaren.model.SortOrder as SortType

open class EldarenCommentMainFragment : EvernoteFragment() {

    /**
     * Built on first access with whatever viewModel holds at that moment; binding another view
     * model later does not reach an already created child.
     */
    private val byContentFragment by lazy {
        EldarenCommentListFragment.newInstance(viewModel, 0, ShowFrom.FROM_COMMENT, null)
    }
    private val byAnnotationFragment by lazy {
        EldarenCommentListFragment.newInstance(viewModel, 1, ShowFrom.FROM_COMMENT, null)
    }

    private var currentFragment: EvernoteFragment? = null

    /**
     * Stays null until bindViewModel; if still null at onViewCreated, no observer is registered
     * and no child list is ever shown.
     */
    protected var viewModel: SolviraViewModel? = null
        private set
    /**
     * 0 selects the content list and any other value selects annotationFragment; in this class
     * only ShowTypeObserver assigns it.
     */
    protected var showType = 0

    /**
     * Assigned only when the host activity has the toolbar container. The observer reads it on
     * every change once it is assigned.
     */
    protected lateinit var rbByContent: RadioButton

    protected var topBarView: View? = null

    fun bindViewModel(viewModel: SolviraViewModel?) {
        this.viewModel = viewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_kolleciton_comment, container, false)
    }

    override fun onResume() {
        super.onResume()
        EldarenTracker.sendEvent("comment", "show", null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTopBar()
        observeViewModel()
    }

    protected open fun observeViewModel() {
        viewModel?.let {
            it.selectedCountLive.observe(this.viewLifecycleOwner, ShowTypeObserver(it, this))
        }
    }

    protected open val annotationFragment: EldarenCommentListFragment
        get() = byAnnotationFragment

    /**
     * Returns early when the host activity has no fl_tool_bar, leaving rbByContent unassigned,
     * which the observer checks before touching the buttons.
     */
    protected open fun initTopBar() {
        getHostActivity()?.let { activity ->
            val flTopBar = activity.findViewById<ViewGroup>(R.id.fl_tool_bar) ?: return

            flTopBar.visibility = View.VISIBLE
            val contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_collection_annotation_top, flTopBar, false)
            // The bar lives in the activity's container, not this fragment's view, so
            // onDestroyView must remove it or a recreated view adds a second one.
            flTopBar.addView(contentView)
            topBarView = contentView

            rbByContent = contentView.findViewById(R.id.rb_by_content)
            rbByContent.apply {
                isChecked = showType == 0
                setOnClickListener {
                    // Clicking the option already shown does nothing, so no repeated
                    // setSelectedCount call or tracking event is made.
                    if (showType != 0) {
                        viewModel?.setSelectedCount(0)

                        EldarenTracker.sendEvent("comment", "by_content_click", null)
                    }
                }
            }

            contentView.findViewById<RadioButton>(R.id.rb_by_annotation).apply {
                setOnClickListener {
                    if (showType != 1) {
                        viewModel?.setSelectedCount(1)

                        EldarenTracker.sendEvent("comment", "by_comment_click", null)
                    }
                }
            }
        }
    }

    /**
     * Hides the current child and caps it at STARTED so it is paused while hidden, then adds the
     * target to comment_container on first use or shows it again. For 0 then 1, the first call
     * adds the content list; the second hides it and adds the annotation list.
     */
    protected fun switchFragment(targetFragment: EvernoteFragment) {
        try {
            val beginTransaction = childFragmentManager.beginTransaction()
            if (!targetFragment.isAdded) {
                currentFragment?.let {
                    beginTransaction.hide(it)
                    beginTransaction.setMaxLifecycle(it, Lifecycle.State.STARTED)
                }
                val findViewById = requireView().findViewById<FrameLayout>(R.id.comment_container)
                beginTransaction.add(findViewById.id, targetFragment)
            } else {
                currentFragment?.let {
                    beginTransaction.hide(it)
                    beginTransaction.setMaxLifecycle(it, Lifecycle.State.STARTED)
                }
                beginTransaction.show(targetFragment)
            }
            beginTransaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED)
            // Set before the commit because commitAllowingStateLoss runs the transaction later,
            // and the next switch must already hide this target.
            currentFragment = targetFragment
            beginTransaction.commitAllowingStateLoss()
        } catch (th: Throwable) {
            // 切换失败时忽略
        }
    }

    override fun getFragmentName(): String? {
        return "SolviraCommentFragment_"
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        topBarView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        topBarView = null

    }

    private class ShowTypeObserver(private val model: SolviraViewModel,
                                   private val fragment: EldarenCommentMainFragment) : Observer<Int> {

        override fun onChanged(value: Int) {
            with(fragment) {
                showType = value

                // 更新顶部的切换按钮
                if (fragment::rbByContent.isInitialized) {
                    // Setting isChecked from code does not fire the click listeners, so this sync
                    // never calls setSelectedCount again.
                    if (!rbByContent.isChecked && showType == 0) {
                        // The buttons are set from code so they follow the view model's value.
                        rbByContent.isChecked = true
                    } else if (rbByContent.isChecked && showType == 1) {
                        topBarView?.findViewById<RadioButton>(R.id.rb_by_annotation)?.isChecked = true
                    }
                }

                switchFragment(if (showType == 0) byContentFragment else annotationFragment)

                // Reloads on every value, repeated or not; SORT_OLD2NEW gives ASC and any other
                // sort type, or null, gives DESC.
                model.loadKollections(mActivity,
                        screenResultBean = ScreenResultBean(showFrom = ShowFrom.FROM_COMMENT).apply {
                            orderBy = if (model.sortTypeLive.value == SortType.SORT_OLD2NEW) SortOrder.ASC else SortOrder.DESC
                        })
            }
        }

    }


}
