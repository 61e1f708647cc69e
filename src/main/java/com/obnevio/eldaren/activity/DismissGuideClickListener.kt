/*
 * Stateless shared click listener whose onClick does nothing.
 */
package com.obnevio.eldaren.activity

import android.view.View

internal object DismissGuideClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
