package com.obnevio.eldaren.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import app.util.AppUtils
import com.evernote.android.room.entity.Solvira
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.repository.SolviraDetailViewModel
import com.obnevio.eldaren.repository.PublishSolviraDetailVM

abstract class BaseSolviraDetailFragment : EvernoteFragment() {

    private var lastWindowHeight = 0

    open fun isPublishMode(): Boolean {
        return false
    }
    open fun onSolviraLoaded(solvira: Solvira) {}
    open fun onKeyboardShown() {}
    open fun onKeyboardHidden() {}
    /**
     * Assigned only when the observed ViewModel emits, so reading it before onSolviraLoaded
     * throws.
     */
    lateinit var mSolvira: Solvira

    // 集藏ViewModel（只在非发布模式使用）
    private val solviraViewModel: SolviraDetailViewModel by activityViewModels()

    // 发布集藏ViewModel（只在发布模式使用）
    private val publishViewModel: PublishSolviraDetailVM by activityViewModels()

    override fun getFragmentName(): String {
        return this::class.java.simpleName
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }
    
    @LayoutRes
    abstract fun getLayoutId(): Int
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    /**
     * Compares the window's visible frame height with the last recorded one; only a change of more
     * than 200px counts as the keyboard showing or hiding.
     */
    fun checkKeyboardVisibility(view: View) {
        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        val heightDiff = rect.height()

        // 第一次调用，初始化高度
        if (lastWindowHeight == 0) {
            // The first call only records a baseline and fires no callback. A stored height of 0
            // makes the next call record a new baseline.
            lastWindowHeight = heightDiff
            return
        }

        // 高度变化了
        if (lastWindowHeight != heightDiff) {
            val diff = lastWindowHeight - heightDiff
            // Example: 2000 to 1200 gives diff 800, so the keyboard counts as shown. Changes of
            // 200px or less leave the baseline unchanged, so they are measured against the old
            // baseline on later calls.
            if (diff > 200) { // 高度减少超过200px，说明键盘弹起了
                AppUtils.logDebug("软键盘弹出")
                onKeyboardShown()
                lastWindowHeight = heightDiff
            } else if (heightDiff - lastWindowHeight > 200) {
                // 高度增加超过200px，说明键盘收起了
                AppUtils.logDebug("软键盘收起")
                onKeyboardHidden()
                lastWindowHeight = heightDiff
            }
        }
    }

    /**
     * Overrides must call super, or mSolvira is never assigned and onSolviraLoaded never
     * fires.
     */
    @CallSuper
    open fun observeViewModel() {
        // Only one of the two activity-scoped ViewModels is observed, chosen by isPublishMode.
        if (isPublishMode()) {
            // 发布模式：观察发布集藏数据
            publishViewModel.solviraItem.observe(viewLifecycleOwner) { item ->
                mSolvira = item.item
                onSolviraLoaded(item.item) // 通知子类数据已加载
            }
        } else {
            // 非发布模式：观察本地集藏数据
            solviraViewModel.solviraLiveData.observe(viewLifecycleOwner) { item ->
                mSolvira = item
                onSolviraLoaded(item) // 通知子类数据已加载
            }
        }
    }
    
    override fun getDialogId(): Int {
        return 0
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Views are looked up once per id and cached until the view is destroyed. Returns null while
     * the fragment has no view; a lookup that found nothing is retried on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![id]
        if (view == null) {
            val parent = this.view ?: return null
            view = parent.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view tree.
        viewCache?.clear()
        clearViews()
    }

    open fun clearViews() {}
}
