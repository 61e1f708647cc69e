/*
 * Builds the fragment's view once and holds back data loading until the fragment first resumes.
 * onCreateView keeps the root from createLazyView and returns it on later calls. onResume runs
 * loadLazyData once per instance, and onDestroyView calls the clearViews hook.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.AppUtils
import com.evernote.ui.EvernoteFragment

abstract class BaseLazyFragment : EvernoteFragment() {
    private var rootView: View? = null
    private var isFirstResume: Boolean = true
    abstract fun createLazyView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    abstract fun loadLazyData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views created after onDestroyView reuse this same root, so createLazyView runs once.
        if (rootView == null) {
            rootView = createLazyView(inflater, container, savedInstanceState)
        }
        return rootView
    }


    override fun onResume() {
        super.onResume()
        AppUtils.logDebug("BaseLazyFragment isFirst${isFirstResume}")
        if (isFirstResume) {
            AppUtils.logDebug("BaseLazyFragment 显示")
            loadLazyData()
            // The flag isn't saved, so a recreated instance loads again.
            isFirstResume = false
        }
    }


    override fun getDialogId(): Int {
        return 0
    }
    
    override fun getFragmentName(): String {
        return "BaseLazyFragment"
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    open fun clearViews() {}

}
