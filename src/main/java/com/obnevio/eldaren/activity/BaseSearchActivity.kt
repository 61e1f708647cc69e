/*
 * Base screen for search pages. onCreate applies the gray status bar, attaches cancel,
 * text-change, clear and editor-action listeners (each built with this activity), and then calls
 * initView, which sets the hint and focuses the search field. Subclasses supply the two search
 * callbacks and may override shouldSearch and the hint resource.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R

/**
 * 描述: 搜索页基类
 */
abstract class BaseSearchActivity : EvernoteFragmentActivity() {
    /**
     * Each access calls findViewById again, and the !! throws if the id is absent from the current
     * layout, so these views may be read only after the content view is set.
     */
    private val tv_cancel get() = findViewById<android.widget.TextView>(R.id.tv_cancel)!!
    private val et_search get() = findViewById<android.widget.EditText>(R.id.et_search)!!
    private val iv_clear get() = findViewById<android.widget.ImageView>(R.id.iv_clear)!!

    /**
     * Resolved on first access without locking, so it is meant for the main thread. It is null if
     * the service is not an InputMethodManager.
     */
    val inputMethodManager: InputMethodManager? by lazy(LazyThreadSafetyMode.NONE) {
        getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()

        tv_cancel.setOnClickListener(FinishClickListener(this))

        et_search.addTextChangedListener(SearchTextWatcher(this))
        iv_clear.setOnClickListener(SearchClearClickListener(this))
        et_search.setOnEditorActionListener(SearchEditorActionListener(this))

        // initView runs after every listener is attached, so overrides that call super see a fully
        // wired search field.
        initView()
    }

    @CallSuper
    open fun initView() {
        // The hint comes from getHintResId, so subclasses change it by overriding that method
        // rather than initView.
        et_search.setHint(getString(getHintResId()))
        et_search.requestFocus()
    }

    override fun getLayoutId() = R.layout.activity_collection_search

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, ContextCompat.getColor(this, R.color.collector_search_page_bg_color))
    }

    @StringRes
    open fun getHintResId(): Int {
        return R.string.eldaren_search_collection_hint
    }

    /**
     * 执行搜索回调，例如点击键盘enter键
     */
    abstract fun onSearchTextChanged(text: String)

    /**
     * 搜索文本变化回调
     */
    abstract fun onSearchQuery(text: String?)

    /**
     * Returns true for any text unless a subclass overrides it.
     */
    open fun shouldSearch(text: String): Boolean = true

    override fun isPinLockable(): Boolean = true

}
