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
        // Compared with true because makeExtractsSourceDeleted can be null. Null counts as not deleted and
        // opens the source page.
        if (fragment.mSolvira.attributes.makeExtractsSourceDeleted == true) {
            Toast.makeText(
                fragment.requireActivity(),
                R.string.eldaren_extract_collection_delete,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // A source that is not marked deleted must carry its guid. The tracking event is sent
            // only after the page launch.
            // Reading chosen: the source is the note this was extracted from, opened by its guid.
            val sourceGuid = fragment.mSolvira.attributes.makeExtractsGuid!!
            SolviraWebPageDetailActivity.start(fragment.mActivity, sourceGuid)
            EldarenTracker.sendEvent(
                "extract_detail",
                "original_click",
                null,
                EldarenTracker.noteIdPair(fragment.mSolvira.guid)
            )
        }
    }

}
