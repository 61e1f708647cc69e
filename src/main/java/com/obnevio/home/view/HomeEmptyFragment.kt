/*
 * Shows only the static fragment_home_empty layout; onFragmentReady and onDestroyView add no work
 * of their own.
 */
package com.obnevio.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obnevio.base.BaseFragment
import com.obnevio.eldaren.R

class HomeEmptyFragment : BaseFragment() {
    override fun onFragmentReady() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_empty, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
