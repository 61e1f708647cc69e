/*
 * Shows a static college layout with no setup beyond inflation. The view is not attached to the
 * container, because the fragment manager attaches the returned view.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnevio.base.BaseFragment
import com.obnevio.eldaren.R

class EverHubCollegeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ever_hub_college_fragment, container, false)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
