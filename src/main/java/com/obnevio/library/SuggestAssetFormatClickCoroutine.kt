/*
 * Suspend handler that opens the suggest fragment's asset-format filter through its static helper.
 */
package com.obnevio.library

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal suspend fun SuggestAssetFormatClickCoroutine(fragment: SuggestLibraryFragment, scope: CoroutineScope, view: View) {
    SuggestLibraryFragment.showAssetFormatFilter(fragment)
}
