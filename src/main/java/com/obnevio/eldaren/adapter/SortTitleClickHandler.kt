/*
 * A handler called from a coroutine that reports a sort entry's title click by passing its stored
 * position to onTitleClick; a null callback does nothing.
 */
package com.obnevio.eldaren.adapter

import android.view.View
import com.obnevio.eldaren.bean.SortBean
import kotlinx.coroutines.CoroutineScope

internal class SortTitleClickHandler(
    val sortBean: SortBean,
    val textColorRes: Int,
    val onTitleClick: ((Int) -> Unit)?,
    val position: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        onTitleClick?.invoke(position)
    }

}
