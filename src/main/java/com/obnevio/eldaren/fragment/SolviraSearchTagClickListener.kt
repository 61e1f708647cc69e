/*
 * Records a tag click during search, then starts SolviraProxyActivity with the value 3 and the
 * tapped node's self; the archive setting listener starts the same activity with 1 and null.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import android.view.ViewGroup
import com.evernote.android.room.entity.SolviraRelationNode
import com.obnevio.eldaren.activity.SolviraProxyActivity
import com.obnevio.eldaren.util.EldarenTracker

internal class SolviraSearchTagClickListener(
    private val node: SolviraRelationNode,
    private val fragment: SolviraSearchFragment,
    params: ViewGroup.MarginLayoutParams
) : View.OnClickListener {

    override fun onClick(v: View?) {
        EldarenTracker.trackEvent("search_self", "search_tag_click", "search_ing")
        SolviraProxyActivity.start(
            fragment.getHostActivity(),
            3,
            node.self
        )
    }
}
