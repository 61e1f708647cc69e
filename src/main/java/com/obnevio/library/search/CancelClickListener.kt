/*
 * Cancel button handler: reports a cancelled result with no data through the search fragment, then
 * finishes its activity.
 */
package com.obnevio.library.search

import android.app.Activity
import android.view.View

class CancelClickListener(private val fragment: LibrarySearchFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.apply { 
            callSetResult(Activity.RESULT_CANCELED, null)
            callFinishActivity()
        }
    }


}
