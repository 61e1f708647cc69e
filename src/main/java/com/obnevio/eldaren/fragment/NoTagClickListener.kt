/*
 * Handles a click on the fragment's no-tag entry by recording the no-tag tracking event and then
 * opening the proxy activity.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import com.obnevio.eldaren.activity.SolviraProxyActivity
import com.obnevio.eldaren.util.EldarenTracker

internal class NoTagClickListener(private val fragment: SolviraTagFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing happens once the fragment has no context.
        fragment.context?.let {
            EldarenTracker.track(NoTagTrackAction)
            SolviraProxyActivity.start(fragment.getAttachedActivity(), 3, null)
        }
    }

}
