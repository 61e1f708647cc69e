/*
 * Search screen that reads an initial query from its arguments, runs a search through
 * MaterialSearchPresenter when the keyboard's search action fires, and hands the outcome back to
 * the calling activity. A search shows dialog 452 when the trimmed query is non-empty. The
 * onMaterialsLoaded callback removes that dialog and finishes with RESULT_OK, the query text and
 * the result list. The cancel button finishes with RESULT_CANCELED instead. The text watcher keeps
 * the clear icon visible only while the field holds text.
 */
package com.obnevio.library.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.eldaren.R
import com.obnevio.library.bean.MaterialInfoBean
import material.MaterialSearch
import material.MaterialSearchListener
import material.MaterialSearchPresenter

open class LibrarySearchFragment : EvernoteFragment() , MaterialSearchListener, TextWatcher, TextView.OnEditorActionListener {

    /**
     * Chooses which tracker event a search logs; set from the "from_new_note" argument.
     */
    private var fromNewNote = false
    private var initialSearchText: String? = null
    private var searchPresenter: MaterialSearch? = null

    internal var searchEditText: EditText? = null
    private var clearButton: ImageView? = null
    private var cancelButton: TextView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.library_search_fragment, container, false)
        arguments?.run {
            // Without arguments, initialSearchText stays null and the field is not prefilled.
            initialSearchText = getString("search_content", "")
            fromNewNote = getBoolean("from_new_note",false)
        }
        searchPresenter = MaterialSearchPresenter(this)

        rootView?.run {
            searchEditText = findViewById(R.id.et_search)
            clearButton = findViewById(R.id.iv_clear)
            cancelButton = findViewById(R.id.tv_cancel)
        }

        searchEditText?.run { 
            // The watcher is attached before the prefill below, so setting the initial text also
            // runs afterTextChanged and shows the clear icon for non-empty text.
            addTextChangedListener(this@LibrarySearchFragment)
            setOnEditorActionListener(this@LibrarySearchFragment)
            initialSearchText?.run { 
                setText(this)
                setSelection(this.length)
            }
        }

        clearButton?.setOnClickListener(ClearClickListener(this))

        cancelButton?.run { 
            visibility = View.VISIBLE
            setOnClickListener(CancelClickListener(this@LibrarySearchFragment))
        }

        return rootView
    }

    // Lets the click listeners reach the inherited protected members.
    internal fun callFinishActivity() {
        finishActivity()
    }

    internal fun callSetResult(resultCode: Int, data: Intent?) {
        setResultAndFinish(resultCode, data)
    }

    override fun getFragmentName(): String {
        return "javaClass"
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    /**
     * Empty hook run from onDestroyView; subclasses override it to release what they hold.
     */
    open fun releaseResources() {}

    override fun onMaterialsLoaded(result: ArrayList<MaterialInfoBean>) {
        (mActivity as EvernoteFragmentActivity?)?.betterRemoveDialog(452)
        val intent = Intent().apply {
            // This stores the field text untrimmed, while onEditorAction searched with the trimmed
            // text.
            putExtra("search_content", searchEditText?.text.toString())
            putParcelableArrayListExtra("search_result", result)
        }
        setResultAndFinish(Activity.RESULT_OK, intent)
        finishActivity()
    }

    /**
     * 监听搜索框的文字变化
     */
    override fun afterTextChanged(s: Editable?) {
        clearButton?.run {
            if ((s?.length ?: 0) > 0) visibility = View.VISIBLE else visibility = View.GONE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (fromNewNote) {
                Tracker.trackEvent("note", "note_editor_action", "start_search", null)
            } else {
                Tracker.trackEvent("Library", "start_search", " ", null)
            }
            // Example: "  tea " becomes "tea". An all-space query becomes empty, so no dialog is
            // shown, but search is still called.
            val searchContent = searchEditText?.text?.trim().toString()
            if(!TextUtils.isEmpty(searchContent)){
                (mActivity as EvernoteFragmentActivity?)?.betterShowDialog(452)
            }
            searchPresenter?.search(searchContent)

            // Returning true consumes the search action; any other action returns false and keeps
            // its default handling.
            true
        } else false
    }
    

    override fun onResume() {
        super.onResume()
        searchEditText?.requestFocus()
    }
}
