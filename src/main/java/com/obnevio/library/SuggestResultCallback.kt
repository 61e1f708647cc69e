/*
 * On an activity result, shows the suggest fragment's toolbar first, then passes the result code
 * and data intent to onSearchInputResult.
 */
package com.obnevio.library

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

private class SuggestResultCallback<O>(
        private val fragment: SuggestLibraryFragment
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        fragment.showToolbar()
        fragment.onSearchInputResult(result.resultCode, result.data)
    }
}
