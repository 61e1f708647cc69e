/*
 * Square-list holder that adds no state or binding beyond its base class.
 */
package com.obnevio.eldaren.adapter

import android.content.Context
import android.view.View

class SolviraSquareEmptyiewHolder(
    context: Context,
    view: View
) : BaseCollectionSquareViewHolder(context, view)
