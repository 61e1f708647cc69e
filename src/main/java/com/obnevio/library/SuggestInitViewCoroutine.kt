/*
 * Suspend handler that opens the suggest fragment's orientation filter through its static helper.
 */
package com.obnevio.library

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal suspend fun SuggestInitViewCoroutine(fragment: SuggestLibraryFragment, scope: CoroutineScope, view: View) {
    SuggestLibraryFragment.showOrientationFilter(fragment)
}
