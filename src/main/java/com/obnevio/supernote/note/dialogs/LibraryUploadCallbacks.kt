/*
 * Callbacks for a library save that each show a long toast: one string on refresh, and a success
 * tip when a material is added.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.library.MaterialAddedCallback
import com.obnevio.library.bean.Material

/**
 * 收藏添加完成后的回调。
 */
class LibraryUploadCallbacks : MaterialAddedCallback {
    override fun onRefresh() {
        ToastUtils.showLong(R.string.material_reached_message_upsell)
    }

    override fun onMaterialAdded(material: Material) {
        ToastUtils.showLong(R.string.library_add_success_tips)
    }
}
