/*
 * Handles a click that saves the shown material from the detail activity. Inside the lifecycle
 * scope it shows a loading indicator, downloads the file through the activity's view model, then
 * hands it to MaterialManager.saveMaterials as a single share entry. The indicator is dismissed
 * whether or not a file came back.
 */
package com.obnevio.library

import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import androidx.lifecycle.LifecycleCoroutineScope
import com.evernote.client.tracker.Tracker
import com.evernote.util.ShareUriExtractor
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.ImageUtils
import com.obnevio.eldaren.R
import logging.Logger2
import java.util.ArrayList
import kotlinx.coroutines.launch

class SaveToFootageClickListener constructor(private val scope: LifecycleCoroutineScope,
    private val activity: ThirdPartyMaterialDetailActivity) : View.OnClickListener {


    override fun onClick(v: View) {

        scope.launch {
            ImageUtils.showLoading(activity, R.string.ever_hub_saving , true, listener = null)

            var vm = activity.viewModel
            // Throws NullPointerException if the activity holds no material.
            var material = activity.material!!
            val file = vm.downloadMaterial(material)
            // A null file only shows the network error toast, and the save step below is skipped.
            if (file == null) {
                ToastUtils.showLong(R.string.library_third_party_network_error)
            }
            if (file != null) {
                // The material is read from the activity again after the download.
                material = activity.material!!
                Tracker.trackEvent("Library", "click_save_to_my_footage", "preview_window", null)
                val fileUri = Uri.fromFile(file)
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "fileUri = $fileUri")
                }
                val uriAndMimes: ArrayList<ShareUriExtractor.ShareItem> = ArrayList()
                val entry: ShareUriExtractor.ShareItem = ShareUriExtractor.ShareItem()

                entry.uri = fileUri
                // getMimeTypeFromExtension returns null for an unknown assetFormat, so the entry
                // may carry no MIME type.
                entry.mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(material.assetFormat)
                uriAndMimes.add(entry)
                MaterialManager.getInstance()
                    .saveMaterials(uriAndMimes, activity.account, LibraryToastCallback())
            }
            ImageUtils.dismissLoading()
        }

    }



}
