/*
 * Click listener whose onClick does nothing on any tap.
 */
package com.obnevio.ai

import android.view.View

/**
 * 无操作
 *
 */
internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
