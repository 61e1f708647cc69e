/*
 * A stateless shared click listener that ignores every click.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
