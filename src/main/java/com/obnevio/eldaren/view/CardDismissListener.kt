/*
 * Click listener that hides the given color card completely when clicked.
 */
package com.obnevio.eldaren.view

import android.view.View

internal class CardDismissListener(private val cardView: EldarenColorCardView) : View.OnClickListener {

    override fun onClick(v: View) {
        cardView.visibility = View.GONE
    }
}
