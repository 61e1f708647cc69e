/*
 * Suspend handler that opens the suggest fragment's color filter through its static helper.
 */
package com.obnevio.library

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal suspend fun SuggestColorClickCoroutine(fragment: SuggestLibraryFragment, scope: CoroutineScope, view: View) {
    SuggestLibraryFragment.showColorFilter(fragment)
}
