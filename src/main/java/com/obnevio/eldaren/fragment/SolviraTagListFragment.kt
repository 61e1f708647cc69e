/*
 * A fragment that lists Solvira items for one tag and switches between an all-items child and an
 * annotation child. The tag comes from the arguments. Both children are created lazily with that
 * tag. Changes to the selected count pick which child is shown. Later selections and matching
 * screen results reload the list filtered by the tag id.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.lifecycle.Observer
import com.evernote.android.room.entity.SolviraTag
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.viewmodel.SolviraViewModel
import app.util.AppUtils
import eldaren.model.ShowFrom

class SolviraTagListFragment : EldarenCommentMainFragment() {

    /**
     * Stays true until the first selected-count emission is handled, so that first emission skips
     * the reload.
     */
    private var firstLoad: Boolean = true
    var selectedTag: SolviraTag? = null
        private set

    /**
     * Lazy, so selectedTag is read only on first access; touched before onViewCreated sets it, the
     * child would get null.
     */
    private val allFragment by lazy {
        SolviraAllFragment.newInstance(viewModel, ShowFrom.FROM_LABEL, selectedTag)
    }

    private val commentFragment by lazy {
        EldarenCommentListFragment.newInstance(viewModel, 1, ShowFrom.FROM_LABEL, selectedTag?.tagId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the tag parcel under the "solvira_label" key; a missing argument leaves
        // selectedTag null.
        selectedTag = arguments?.getParcelable("solvira_label")
    }

    override fun observeViewModel() {
        viewModel?.run {
            //切换 All和Annotation fragment
            selectedCountLive.observe(viewLifecycleOwner, Observer {
                it?.also { selected ->
                    showType = selected
                    AppUtils.logDebug("current type = $selected")
                    // A showType of 0 picks the all-items child; any other value picks the
                    // annotation child.
                    switchFragment(if (showType == 0) allFragment else annotationFragment)
                    // The first selection only shows the fragment; later ones reload the list
                    if (firstLoad) {
                        firstLoad = false
                    } else {
                        loadSolviraList(
                            mActivity,
                            true,
                            ScreenResultBean(showFrom = ShowFrom.FROM_LABEL),
                            selectedTag?.tagId
                        )
                    }
                }
            })
            //查询和筛选情况
            screenResultLive.observe(viewLifecycleOwner, Observer {
                it?.also { bean ->
                    if (ShowFrom.isTagOrAll((bean as ScreenResultBean).showFrom)) {
                        loadSolviraList(
                            mActivity,
                            true,
                            bean,
                            selectedTag?.tagId
                        )
                    }
                }
            })
            // Resets the selected count after both observers are attached.
            this.selectedCount = 0
        }
    }

    override fun initTopBar() {
        super.initTopBar()
        topBarView?.findViewById<RadioButton>(R.id.rb_by_content)?.text = getString(R.string.eldaren_search_by_collection)
    }

    /**
     * Returns the lazily built comment list, which is tied to the selected tag id.
     */
    override val annotationFragment: EldarenCommentListFragment get() = commentFragment
}
