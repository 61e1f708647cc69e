package com.obnevio.supernote.views

import androidx.lifecycle.Observer
import com.obnevio.material.vip.common.bean.GroupInfo

/**
 * Hands each emitted group list to the dialog for rebinding.
 */
internal class FontListObserver(private val dialog: CloudFontBottomDialog) : Observer<ArrayList<GroupInfo>> {
    override fun onChanged(datas: ArrayList<GroupInfo>) {
        CloudFontBottomDialog.bindGroups(dialog, datas)
    }
}
