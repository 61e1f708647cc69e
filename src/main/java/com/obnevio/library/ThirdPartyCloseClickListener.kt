/*
 * On click, finishes the third-party detail activity from a coroutine in the given lifecycle
 * scope, which skips the call once the scope is cancelled.
 */
package com.obnevio.library

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.launch

class ThirdPartyCloseClickListener(private val scope: LifecycleCoroutineScope, private val activity: ThirdPartyMaterialDetailActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        scope.launch {
            activity.finish()
        }
    }

}
