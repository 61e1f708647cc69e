/*
 * A shared click listener that ignores every click and holds no state.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View

internal object DummyClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
