package com.obnevio.eldaren.mine.activity

import android.view.View

/**
 * Same as EmptyClickListener: clicks are consumed and nothing happens.
 */
object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
