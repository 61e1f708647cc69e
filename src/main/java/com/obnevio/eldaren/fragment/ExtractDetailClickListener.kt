package com.obnevio.eldaren.fragment

import android.view.View
import android.widget.Toast
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraWebPageDetailActivity
import com.obnevio.eldaren.util.EldarenTracker

internal class ExtractDetailClickListener(
    private val fragment: QuickNoteDetailFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Compared with true because isSourceDeleted() can be null. Null counts as not deleted and
        // opens the source page.
        if (fragment.solvira.attributes.isSourceDeleted() == true) {
            Toast.makeText(
                fragment.requireActivity(),
                R.string.eldaren_extract_collection_delete,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // A source that is not marked deleted must carry a URL. The tracking event is sent
            // only after the page launch.
            val url = fragment.solvira.attributes.sourceUrl()!!
            SolviraWebPageDetailActivity.start(fragment.mActivity, url)
            EldarenTracker.sendEvent(
                "extract_detail",
                "original_click",
                null,
                extraBuilder = EldarenTracker.noteIdPair(fragment.solvira.guid)
            )
        }
    }

}
