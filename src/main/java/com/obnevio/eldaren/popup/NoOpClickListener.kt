/*
 * Stateless listener that does nothing. Setting it makes a view clickable, so taps on that view
 * are consumed there.
 */
package com.obnevio.eldaren.popup

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
