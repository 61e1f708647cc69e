package com.obnevio.eldaren.adapter

import android.view.View

/**
 * Declares nothing beyond SolviraBaseViewHolder.
 */
class SolviraEmptyiewHolder(view: View) : SolviraBaseViewHolder(view)
