package com.obnevio.eldaren.widget

import android.view.View

// Consumes clicks so they do not reach the views below the loading overlay.
internal object NoOpClickListener : View.OnClickListener {
    /**
     * This is empty on purpose; setting any listener makes the view clickable.
     */
    override fun onClick(v: View?) {

    }
}
