/*
 * Reports library events as long toasts: an upsell message on refresh, and a success tip when a
 * material is added.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material

class LibraryToastCallback internal constructor() : MaterialAddedCallback {
    override fun onRefresh() {
        ToastUtils.showLong(R.string.material_reached_message_upsell)
    }

    override fun onMaterialAdded(material: Material) {
        ToastUtils.showLong(R.string.library_add_success_tips)
    }
}
