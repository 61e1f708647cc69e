package com.obnevio.eldaren.fragment

import com.google.android.exoplayer2.util.UiUtils
import com.google.android.material.appbar.AppBarLayout

/**
 * Dismisses the tag popup once the app bar moves far enough.
 */
class TagAppBarOffsetListener internal constructor(private val tagFragment: SolviraTagFragment) : AppBarLayout.OnOffsetChangedListener {
    private var lastOffset: Int = 0;
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Moves within UiUtils.dpToPx(3) of the last handled offset are ignored; lastOffset is updated
        // only after a dismissal.
        if(Math.abs(lastOffset - Math.abs(verticalOffset)) <= UiUtils.dpToPx(3)) {
            return;
        }
        tagFragment.dismissPopupWindow()
        lastOffset = Math.abs(verticalOffset)
    }

}
