/*
 * Opens the image license web page when the view is clicked: a coroutine in the given lifecycle
 * scope builds a WebActivity intent for a fixed address and starts it from the detail activity.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.evernote.ui.WebActivity
import kotlinx.coroutines.launch

/**
 * handle click image license event
 */
class ImageLicenseClickListener constructor(private val scope: LifecycleCoroutineScope,
    private val activity: ThirdPartyMaterialDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        scope.launch {
            val intent: Intent = WebActivity.createIntent(activity, Uri.parse("https://www.company.example/legal/image-license/"))
            activity.startActivity(intent)
        }
    }
}
