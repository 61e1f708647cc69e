/*
 * Shows the note graph with a search bar, a notebook switcher and a note count, and opens a link
 * dialog when a graph node is tapped. onViewCreated binds the views, sends every click to onClick,
 * connects the view model's LiveData to observer classes, loads the graph editor and registers on
 * the event bus. A sticky HomeRxBusBean replayed on registration reaches switchNotebook, which
 * sets notebookGuid, filters the graph and re-observes the count. notebookGuid and searchPending
 * are shared by the search path (doSearch, then cancel in onClick) and the notebook path.
 */
package com.obnevio.jalnolix.ui

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.ShowLinkInfo
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.dialog.RelatedNoteLinkDetailDialog
import com.evernote.ui.widget.SimpleTextWatcher
import com.evernote.util.KeyboardUtils
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.eldaren.R
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import com.obnevio.rxbus.RxBusSubscribe
import bus.RxBus as EventBus
import app.session.SessionStore
import logging.Logger2
import callback.DismissCallback
import notelink.LinkFromType

class GraphNodeFragment : BaseNodeGraphFragment() {
    lateinit var layoutSearch: LinearLayout
    lateinit var layoutDismiss: LinearLayout
    lateinit var ivClearnSearch: ImageView
    lateinit var etSearchContent: EditText
    lateinit var tvCancle: TextView
    /**
     * Set by doSearch once a query is sent; cancel reloads the editor only while this is true,
     * then clears it.
     */
    private var searchPending = false
    lateinit var ivMore: ImageView
    lateinit var ivSearch: ImageView
    lateinit var changeNoteList: ConstraintLayout

    /**
     * An empty value means all notes. It picks the count source in observeNoteCount and limits
     * searchGraph in doSearch.
     */
    private var notebookGuid = ""

    /**
     * Kept so observeNoteCount can detach the previous source before it observes a new one.
     * Without this, the count text would take updates from both the old notebook and the new one.
     */
    private var noteCountLiveData: LiveData<*>? = null

    /**
     * Trimming makes a query of only spaces count as empty, so doSearch returns without searching.
     */
    private fun getSearchText() = etSearchContent.text.toString().trim()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = activity?.intent
        intent?.let {
            // Defaults to 1 when the extra is absent. If there is no activity, fragmentType keeps
            // its inherited value. It is later passed to the link dialog.
            fragmentType = intent.getIntExtra("from_graph_type", 1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.note_graph_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        reportAction("graph_view", "close")
        // Removing the sticky bean stops a later registration from replaying this notebook choice.
        // The session value set in switchNotebook is cleared next.
        EventBus.getDefault().removeSticky(HomeRxBusBean::class.java)
        SessionStore.clearUserName()
    }

    override fun onDestroyView() {
        // Unregistering here, before the view goes, matters because switchNotebook uses
        // requireView and observeNoteCount uses viewLifecycleOwner.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * 处理事件
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun switchNotebook(bean: HomeRxBusBean) {
        // Beans of any other type are ignored.
        if (bean.type == 1) {
            // A replay of the same bean does nothing. On the first delivery a null guid still
            // passes, because "" does not equal null.
            if (this.notebookGuid == bean.notebookGuid) {
                return
            }
            reportAction("graph_view", "click_notebook")
            this.notebookGuid = bean.notebookGuid ?: ""
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "GraphNodeFragment_" + "choose list note id is " + bean.notebookGuid)
            }
            // A null or empty guid shows the all-notes title. Otherwise the notebook name is
            // looked up and the guid is stored in SessionStore until onDestroy.
            if (bean.notebookGuid.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.notebook_note_list_title).text = mActivity.getString(R.string.all_notes)
            } else {
                val notebookRow = account.notebookHelper().getNotebookMeta(this.notebookGuid)
                requireView().findViewById<TextView>(R.id.notebook_note_list_title).text = notebookRow.mNotebookName.trim()
                SessionStore.setUserName(notebookGuid)
            }

            // notebookGuid must be assigned before this point, because observeNoteCount chooses
            // its source from it.
            viewModel.filterGraph(this.notebookGuid)

            observeNoteCount()
        }
    }

    override fun handleGraphReady(ready: NodeGraphReady) {
        // Loading the graph waits until the graph view reports that it is ready.
        viewModel.loadGraph()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutSearch = view.findViewById(R.id.layout_search)
        layoutDismiss = view.findViewById(R.id.dialog_cancle_click)
        ivClearnSearch = view.findViewById(R.id.iv_search_clear)
        etSearchContent = view.findViewById(R.id.search_content)
        tvCancle = view.findViewById(R.id.cancle)
        ivMore = view.findViewById(R.id.iv_more)
        ivSearch = view.findViewById(R.id.iv_search)
        changeNoteList = view.findViewById(R.id.btn_change_note_list)
        val noteListTitle = view.findViewById<TextView>(R.id.notebook_note_list_title)
        val noteListCount = view.findViewById<TextView>(R.id.notebook_note_num_text)

        ivMore.setOnClickListener(this)
        ivSearch.setOnClickListener(this)
        changeNoteList.setOnClickListener(this)
        tvCancle.setOnClickListener(this)
        ivClearnSearch.setOnClickListener(this)
        layoutDismiss.setOnClickListener(this)
        etSearchContent.setOnClickListener(this)

        etSearchContent.setOnEditorActionListener(GraphNodeEditorActionListener(this))

        viewModel.graphLiveData.observe(viewLifecycleOwner, GraphDataObserver<Any?>(this))
        viewModel.stringLiveData.observe(viewLifecycleOwner, UpdateRelationObserver<String>(this))
        viewModel.tagsLoadedLiveData.observe(viewLifecycleOwner, GraphVisibilityObserver<Any?>(this))

        // The event interface is bound before loadEditor, so the editor's callbacks have a
        // receiver.
        graphView.bindGraphEventInterface(this)
        graphView.loadEditor()

        // This first call sees the current notebookGuid, which is still empty on a new instance,
        // so it shows the total count.
        observeNoteCount()

        // Registered here and unregistered in onDestroyView; because the subscription is sticky,
        // the last posted bean is replayed on registration.
        EventBus.getDefault().register(this)

    }

    /**
     * Both the search icon and a tap on the field open the input. The text watcher attached here
     * is detached again on cancel.
     */
    private fun showSearchInput() {
        layoutSearch.visibility = View.VISIBLE
        ivClearnSearch.visibility = View.VISIBLE
        layoutDismiss.visibility = View.VISIBLE
        etSearchContent.isFocusable = true
        etSearchContent.isFocusableInTouchMode = true
        KeyboardUtils.showKeyboard(mActivity, etSearchContent)
        etSearchContent.requestFocus()
        etSearchContent.addTextChangedListener(searchTextWatcher)
    }

    /**
     * Only focus and the keyboard change here. Callers decide which views to hide: cancel hides
     * the whole bar, and doSearch keeps it visible.
     */
    private fun hideSearchInput() {
        etSearchContent.isFocusable = false
        etSearchContent.isFocusableInTouchMode = false
        KeyboardUtils.hideKeyboardWithToken(mActivity, etSearchContent.applicationWindowToken, 0)
    }

    /**
     * The clear icon shows only while the field has text.
     */
    private val searchTextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(text: Editable) {
            if (text.isNotEmpty()) {
                ivClearnSearch.visibility = View.VISIBLE
            } else {
                ivClearnSearch.visibility = View.GONE
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Shows the count as "(n)", for example "(12)". The total count is used when no notebook is
     * chosen, and the notebook's count otherwise.
     */
    fun observeNoteCount() {
        noteCountLiveData?.removeObservers(viewLifecycleOwner)
        if (notebookGuid.isEmpty()) {
            val liveData = viewModel.getTotalCount()
            noteCountLiveData = liveData
            liveData.observe(viewLifecycleOwner, Observer {
                val noteCount = requireView().findViewById<TextView>(R.id.notebook_note_num_text)

                noteCount.text = "($it)"

            })
        } else {
            val liveData = viewModel.countNotesInNoteBook(notebookGuid)
            noteCountLiveData = liveData
            liveData.observe(viewLifecycleOwner, Observer {
                val noteCount = requireView().findViewById<TextView>(R.id.notebook_note_num_text)

                noteCount.text = "($it)"
            })
        }
    }

    override fun onClick(v: View) {
        when (v?.id) {
            R.id.cancle, R.id.dialog_cancle_click -> {
                // Reloading only after a search means that cancelling a box where no query was
                // sent leaves the graph as it is.
                if (searchPending) {
                    graphView.loadEditor()
                    searchPending = false
                }
                layoutSearch.visibility = View.GONE
                etSearchContent.removeTextChangedListener(searchTextWatcher)
                // The field is cleared after the watcher is removed, so the watcher does not react
                // to this change.
                etSearchContent.setText("")
                hideSearchInput()
            }
            R.id.iv_search_clear -> {
                if (getSearchText().isNotEmpty()) etSearchContent.setText("")
                // 清除
            }
            R.id.iv_search -> {
                reportAction("graph_view", "click_search")
                showSearchInput()
            }
            R.id.iv_close -> {
                mActivity.finish()
            }
            R.id.search_content -> {
                showSearchInput()
            }
            R.id.btn_change_note_list -> {
                reportAction("graph_view", "click_notebook_list")
                NotebookActivity.launch(mActivity, true)
            }
            R.id.iv_more -> {
                showMenuPopup(1)
                reportAction("graph_view", "click_more")
            }
        }
    }

    override fun onShowLinkInfo(info: ShowLinkInfo) {
        // Only links that pass this check open the dialog. Any other link is ignored.
        if (EldarenUtil.isSpaceNoteAccessible(Uri.parse(info.href).normalizeScheme())) {
            val dismissCallback = object : DismissCallback {
                override fun onDismiss() {
                    // When the dialog closes, the graph is sent a clear instruction with an empty
                    // argument.
                    execGraphCommand(GraphJavaScriptCommand.GraphCommand.CLEAAR_INSTRUCTION, "")
                }
            }
            val dialogFragment = RelatedNoteLinkDetailDialog(
                    null,
                    info.href,
                    LinkFromType.GRAPH_CICKL_NODE,
                    fragmentType,
                    dismissCallback,
                    null)

            dialogFragment.show((mActivity as EvernoteFragmentActivity).supportFragmentManager, GraphNodeFragment::class.simpleName)
            reportAction("graph_view", "show_note_info")
        }
    }

    companion object {
        /**
         * An empty query leaves the input open and does nothing. Otherwise the keyboard, the
         * dismiss layer and the clear icon are hidden while the bar stays visible. The search is
         * limited to the current notebook, and searchPending is set so that cancel can reload the
         * editor.
         */
        fun doSearch(it: GraphNodeFragment) {
            val searchText = it.getSearchText()
            if (searchText.isEmpty()) {
                return
            }
            it.hideSearchInput()
            it.layoutDismiss.visibility = View.GONE
            it.ivClearnSearch.visibility = View.GONE
            it.viewModel.searchGraph(searchText, it.notebookGuid)
            it.searchPending = true

        }
    }

}
