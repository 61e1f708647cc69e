/*
 * A handler called from a coroutine that reports a sort entry's content click by passing its
 * stored position to onContentClick; a null callback does nothing.
 */
package com.obnevio.eldaren.adapter

import android.view.View
import com.obnevio.eldaren.bean.SortBean
import kotlinx.coroutines.CoroutineScope

internal class SortContentClickHandler(
    val sortBean: SortBean,
    val textColorRes: Int,
    val onContentClick: ((Int) -> Unit)?,
    val position: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        onContentClick?.invoke(position)
    }

}
