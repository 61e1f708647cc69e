/*
 * Shows the binding's container for true and hides it for false or null; does nothing while
 * binding is null.
 */
package com.obnevio.eldaren.mine.activity

import androidx.core.view.isVisible
import androidx.lifecycle.Observer

class PublishVisibilityObserver(private val activity: PublishSettingsActivity) : Observer<Boolean> {

    override fun onChanged(visibility: Boolean?) {
        activity.binding?.container?.isVisible = visibility == true
    }
}
