/*
 * On click, downloads the activity's current material behind a loading dialog, then passes the
 * returned path to the activity's sendToNote or shows a network-error toast when the path is null.
 */
package com.obnevio.library

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.LoadingDialogHelper
import com.obnevio.eldaren.R
import kotlinx.coroutines.launch

class ThirdPartyDownloadClickListener(
    private val scope: LifecycleCoroutineScope,
    private val activity: ThirdPartyMaterialDetailActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The coroutine belongs to the lifecycle scope, so it is cancelled when that lifecycle is
        // destroyed.
        scope.launch {
            LoadingDialogHelper.show(activity, R.string.ever_hub_saving, true, false)
            try {
            val viewModel = activity.viewModel
            val material = activity.material!!
            val path = viewModel.downloadMaterial(material)
            if (path == null) {
                ToastUtils.showLong(R.string.library_third_party_network_error)
            }
            if (path != null) activity.sendToNote(path)
            } finally {
                LoadingDialogHelper.dismiss()
            }
        }
    }
}
