/*
 * A shared click listener whose onClick does nothing for any click.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View

object EmptyClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
    }
}
